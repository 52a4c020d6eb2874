package com.fenremex.zndl.android.app;

import android.app.Application;
import android.os.Handler;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.fenremex.zndl.android.data.ZndlFile;
import com.fenremex.zndl.android.db.ZndlDbOpenHelper;
import com.fenremex.zndl.android.util.FileUtils;

import java.util.ArrayList;

/**
 * Holds the map SDK objects shared by the app: the location client and the search whose
 * reverse geocode answers are handed to every registered SearchRtHandler.
 */
public class ZndlApplication extends Application {

	private BMapManager mBMapManager;
	private LocationClient mLocationClient;
	private MKSearch mMKSearch;
	private ArrayList<SearchRtHandler> mSearchHandlers = new ArrayList<SearchRtHandler>();

	/**
	 * mkAddrInfo holds the latest reverse geocode answer when handleMessage runs; what is its
	 * error code, 0 on success.
	 */
	public static class SearchRtHandler extends Handler {
		public MKAddrInfo mkAddrInfo;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ZndlDbOpenHelper.init(this);
		FileUtils.createSDCardDirectory(ZndlFile.SD_DIRECTORY_ZNDL_TRIP_PLAN);

		mBMapManager = new BMapManager(this);
		mLocationClient = new LocationClient(this);
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapManager, new MKSearchListener() {
			@Override
			public void onGetAddrResult(MKAddrInfo result, int error) {
				for (SearchRtHandler handler : mSearchHandlers) {
					handler.mkAddrInfo = error == 0 ? result : null;
					handler.sendEmptyMessage(error);
				}
			}
		});
	}

	public LocationClient getLocationClient() {
		return mLocationClient;
	}

	public MKSearch getMKSearch() {
		return mMKSearch;
	}

	public void registerSearchHandler(SearchRtHandler handler) {
		mSearchHandlers.add(handler);
	}
}
