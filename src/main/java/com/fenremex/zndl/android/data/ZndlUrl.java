/*
 * Server endpoints for version data, banners, downloads, statistics and the svc-based data
 * service. The svc value picks the service, and some URLs hold %s placeholders that must be
 * substituted before a request: CITY_DATA has one and HAINAN_SCENE_DATA has two.
 */
package com.fenremex.zndl.android.data;

public class ZndlUrl {

	public static final String URL_APP_ZYET_TOURISM = "http://www.tour-server.example:8081/version/version-zh.json";
	
	//test server for download btns
	public static final String BASE_DOWNLOAD_URL = "http://bcs.duapp.com/example-bucket";

	
	public static final String CHINA_DATA = "http://203.0.113.10:8081/index.php?svc=1000";
	
	public static final String PROVINCE_DATA = "http://203.0.113.10:8081/index.php?svc=1001";
	
	/**
	 * The single %s takes the city id.
	 */
	public static final String CITY_DATA = "http://203.0.113.10:8081/index.php?svc=1002&city_id=%s";
	
	public static final String HAINAN_DATA = "http://203.0.113.10:8081/index.php?svc=1001&province_code=460000";
	// svc=1002&city_id=%s&isCity=%s  第三个参数充当参孙是否是城市，或者处理分页信息
	public static final String HAINAN_SCENE_DATA = "http://203.0.113.10:8081/index.php?svc=1002&city_id=%s&isCity=%s";
	
	public static final String SERVER_BASE_URL = "http://www.tour-server.example:8081/version/";
	
	public static final String URL_APP_DESP_TEST = SERVER_BASE_URL + "guider_version_zh.json";
	
	public static final String BANNER_URL = SERVER_BASE_URL + "guider_banner_url.json";
	
	public static final String DOWNLOAD_URL_APK = "http://www.guide-app.example";
	
	public static final String URL_STATISTICS = "http://stats.example/YOUR_APP_ID/?action=activate";
	

	/**
	 * Ends at "svc=", so callers append the service number themselves.
	 */
	public static final String BASE_REQUEST_URL = "http://203.0.113.10:8081/index.php?svc=";
		
}
