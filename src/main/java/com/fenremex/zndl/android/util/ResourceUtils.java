/*
 * Builds name-to-file and name-to-resource lookup maps. getSpotFileMap reads a city list XML under
 * a directory prefix, then each listed city's spot XML, and records keys for the spot file, each
 * spot's audio file and the city's download file, all with the same file postfix. The other two
 * methods fill fixed tables mapping name strings to drawable and raw resource ids, returning a new
 * map on each call.
 */
package com.fenremex.zndl.android.util;

import android.util.Log;

import com.fenremex.zndl.android.Constants;
import com.fenremex.zndl.android.R;
import com.fenremex.zndl.android.data.ZndlCity;
import com.fenremex.zndl.android.data.ZndlSpot;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ResourceUtils {
    /**
     * Tag for the warning logged when getSpotFileMap gives up.
     */
    static public String LOG_TAG = ResourceUtils.class.getSimpleName();

    static public HashMap<String, String> getSpotFileMap(String path) {
        HashMap<String, String> fileMap = new HashMap<String, String>();
        try {
            // path is joined by plain concatenation, so it must already end with a separator:
            // /sdcard/zndl/ works, while /sdcard/zndl would name a sibling file.
            File cityFile = new File(path + Constants.SPOTS_FILE_CITY + Constants.SPOTS_FILE_POSTFIX);
            InputStream cityIs = new FileInputStream(cityFile);
            ArrayList<ZndlCity> cityList = XmlParserUtils.getCityData(cityIs);
            for (ZndlCity city : cityList) {
                // For a city with code 01 the key is SPOTS_FILE_PREFIX + "01" and the value is
                // that key plus SPOTS_FILE_POSTFIX; the same name then opens that city's spot
                // file.
                String spotFileName = Constants.SPOTS_FILE_PREFIX + city.code;
                fileMap.put(spotFileName, spotFileName + Constants.SPOTS_FILE_POSTFIX);
                
                File spotFile = new File(path + spotFileName + Constants.SPOTS_FILE_POSTFIX);
                InputStream spotFileIs = new FileInputStream(spotFile);
                
                ArrayList<ZndlSpot> zndlSpotList = XmlParserUtils.getSpotData(spotFileIs, city.code);
                for (ZndlSpot spot : zndlSpotList) {
                    // City and spot codes are joined with no separator, so city 1 with spot 23 and
                    // city 12 with spot 3 both give a key ending in 123, and the later put wins.
                    String spotAudioFileName = Constants.SPOTS_AUDIO_FILE_PREFIX + city.code + spot.code; 
                    fileMap.put(spotAudioFileName, spotAudioFileName + Constants.SPOTS_FILE_POSTFIX);
                }
                spotFileIs.close();
                
                String downloadFileName = Constants.SPOTS_DOWNLOAD_PREFIX + city.code;
                fileMap.put(downloadFileName, downloadFileName + Constants.SPOTS_FILE_POSTFIX);
            }
            cityIs.close();
        } catch(Exception e) {
            // Any missing file or parse error ends the whole walk; the map is still returned with
            // whatever entries were added before the failure, and only this log line shows it is
            // partial.
            Log.w(LOG_TAG, "getSpotFileMap fail: " + e.getMessage());
        }
        return fileMap;
    }
    
    static public HashMap<String, Integer> getMarkerDrawableMap() {
        // Maps icon_marker_1 through icon_marker_40 to the drawable of the same name, so a marker
        // name string can be resolved to its id.
        HashMap<String, Integer> markerDrawableMap = new HashMap<String, Integer>();
        markerDrawableMap.put("icon_marker_1", R.drawable.icon_marker_1);
        markerDrawableMap.put("icon_marker_2", R.drawable.icon_marker_2);
        markerDrawableMap.put("icon_marker_3", R.drawable.icon_marker_3);
        markerDrawableMap.put("icon_marker_4", R.drawable.icon_marker_4);
        markerDrawableMap.put("icon_marker_5", R.drawable.icon_marker_5);
        markerDrawableMap.put("icon_marker_6", R.drawable.icon_marker_6);
        markerDrawableMap.put("icon_marker_7", R.drawable.icon_marker_7);
        markerDrawableMap.put("icon_marker_8", R.drawable.icon_marker_8);
        markerDrawableMap.put("icon_marker_9", R.drawable.icon_marker_9);
        markerDrawableMap.put("icon_marker_10", R.drawable.icon_marker_10);
        markerDrawableMap.put("icon_marker_11", R.drawable.icon_marker_11);
        markerDrawableMap.put("icon_marker_12", R.drawable.icon_marker_12);
        markerDrawableMap.put("icon_marker_13", R.drawable.icon_marker_13);
        markerDrawableMap.put("icon_marker_14", R.drawable.icon_marker_14);
        markerDrawableMap.put("icon_marker_15", R.drawable.icon_marker_15);
        markerDrawableMap.put("icon_marker_16", R.drawable.icon_marker_16);
        markerDrawableMap.put("icon_marker_17", R.drawable.icon_marker_17);
        markerDrawableMap.put("icon_marker_18", R.drawable.icon_marker_18);
        markerDrawableMap.put("icon_marker_19", R.drawable.icon_marker_19);
        markerDrawableMap.put("icon_marker_20", R.drawable.icon_marker_20);
        markerDrawableMap.put("icon_marker_21", R.drawable.icon_marker_21);
        markerDrawableMap.put("icon_marker_22", R.drawable.icon_marker_22);
        markerDrawableMap.put("icon_marker_23", R.drawable.icon_marker_23);
        markerDrawableMap.put("icon_marker_24", R.drawable.icon_marker_24);
        markerDrawableMap.put("icon_marker_25", R.drawable.icon_marker_25);
        markerDrawableMap.put("icon_marker_26", R.drawable.icon_marker_26);
        markerDrawableMap.put("icon_marker_27", R.drawable.icon_marker_27);
        markerDrawableMap.put("icon_marker_28", R.drawable.icon_marker_28);
        markerDrawableMap.put("icon_marker_29", R.drawable.icon_marker_29);
        markerDrawableMap.put("icon_marker_30", R.drawable.icon_marker_30);
        markerDrawableMap.put("icon_marker_31", R.drawable.icon_marker_31);
        markerDrawableMap.put("icon_marker_32", R.drawable.icon_marker_32);
        markerDrawableMap.put("icon_marker_33", R.drawable.icon_marker_33);
        markerDrawableMap.put("icon_marker_34", R.drawable.icon_marker_34);
        markerDrawableMap.put("icon_marker_35", R.drawable.icon_marker_35);
        markerDrawableMap.put("icon_marker_36", R.drawable.icon_marker_36);
        markerDrawableMap.put("icon_marker_37", R.drawable.icon_marker_37);
        markerDrawableMap.put("icon_marker_38", R.drawable.icon_marker_38);
        markerDrawableMap.put("icon_marker_39", R.drawable.icon_marker_39);
        markerDrawableMap.put("icon_marker_40", R.drawable.icon_marker_40);
        return markerDrawableMap;
    }

    static public HashMap<String, Integer> getDaogouDetailMap() {
        // Only daogou_detail_1 to 3 are mapped; get on any other key returns null, which throws if
        // unboxed to int.
        HashMap<String, Integer> daogouDetailMap = new HashMap<String, Integer>();
        daogouDetailMap.put("daogou_detail_1", R.raw.daogou_detail_1);
        daogouDetailMap.put("daogou_detail_2", R.raw.daogou_detail_2);
        daogouDetailMap.put("daogou_detail_3", R.raw.daogou_detail_3);
        return daogouDetailMap;
    }
    
}
