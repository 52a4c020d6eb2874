/*
 * Reads version names and codes, either from an APK archive at a given path or from the running
 * app's own installed package. Archive lookups give null or 0 when the package manager can't parse
 * the file; own-package lookups give the same defaults after printing the lookup failure.
 */
package com.fenremex.zndl.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    /** 
     * 获取指定Apk文件的版本名称 
     * @param context 
     * @param filePath APK文件的完整路径 
     */  
    public static String getApkVersionName(Context context, String filePath) {  
        String versionName = null;  
        PackageManager pm = context.getPackageManager();  
        PackageInfo info = pm.getPackageArchiveInfo(filePath,   
                PackageManager.GET_ACTIVITIES);  
        if(info != null) {  
            //得到版本号  
            versionName = info.versionName;  
        }  
        return versionName;  
    }

    /** 
     * 获取指定Apk文件的版本代码 
     * @param context 
     * @param filePath APK文件的完整路径 
     */  
    public static int getApkVersionCode(Context context, String filePath) {  
        // Stays 0 for an unparseable archive, which callers cannot tell apart from a real version
        // code of 0.
        int versionCode = 0;  
        PackageManager pm = context.getPackageManager();  
        PackageInfo info = pm.getPackageArchiveInfo(filePath,   
                PackageManager.GET_ACTIVITIES);  
        if(info != null) {  
            versionCode = info.versionCode;  
        }   
        return versionCode;  
    }

    public static int getCurrentVersionCode(Context context) {
        int code = 0;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Flags 0 asks for base package info only, which already carries versionCode and
            // versionName.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            code = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    
        return code;
    }

    public static String getCurrentVersion(Context context) {
        // Stays null if the app's own package can't be found.
        String version = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    
        return version;
    }    
     
}
