/*
 * Relative directory and file paths for the app's storage area, with most built by joining names
 * onto the ZNDL root. getSpotsDir is the only member that turns a path into an absolute one, by
 * prefixing the SD card root. Callers must join the other constants onto a root themselves.
 */
package com.fenremex.zndl.android.data;

import com.fenremex.zndl.android.util.FileUtils;

public class ZndlFile {

	public static final String SD_DIRECTORY_ZNDL_ROOT = "ZNDL";

	public static final String SD_DIRECTORY_ZNDL_SALE_CACHE = SD_DIRECTORY_ZNDL_ROOT + "/" + "sale";
	
	public static final String SD_DIRECTORY_ZNDL_PROMOTION_CACHE = SD_DIRECTORY_ZNDL_ROOT + "/" + "promotion";

	public static final String SD_DIRECTORY_ZNDL_DOWNLOAD = SD_DIRECTORY_ZNDL_ROOT + "/" + "download";

	public static final String SD_DIRECTORY_ZNDL_XML_SPOT = SD_DIRECTORY_ZNDL_ROOT + "/" + "spot";
	
	public static final String SD_DIRECTORY_ZNDL_XML_SUBSPOT = SD_DIRECTORY_ZNDL_ROOT + "/spot"  + "/" + "sub_spot";

	/**
	 * These four literals end with a slash while the root-built ones do not, so callers must not
	 * add another separator when appending a file name.
	 */
	public static final String SD_DIRECTORY_HAINAN = "ZNDL/hainan/";

	public static final String SD_DIRECTORY_SCENE = "ZNDL/scene/";

	public static final String SD_DIRECTORY_PROVINCE = "ZNDL/provinces/";

	public static final String SD_DIRECTORY_CITY = "ZNDL/citys/";
	
	public static final String SD_DIRECTORY_SPOTS = "ZNDL/spots";
	
	public static final String SD_DIRECTORY_ZNDL_TRIP_PLAN = SD_DIRECTORY_ZNDL_ROOT + "/" + "tripplan";
	
	public static final String SD_FILE_ZNDL_TRIP_PLAN_DEFAULT = SD_DIRECTORY_ZNDL_TRIP_PLAN + "/" + "trip_plan_default.xml";
	
	/**
	 * Joins the SD card root, a slash and the spots path, and adds a trailing slash; a root of
	 * /mnt/sdcard gives /mnt/sdcard/ZNDL/spots/.
	 */
	public static String getSpotsDir() {
		return FileUtils.getSDCardRootDirectory().getPath() + "/"
				+ SD_DIRECTORY_SPOTS + "/";
	}
	
	
}
