// Stand-in for the Baidu map SDK 2.x BaiduMapNavigation: starts the Baidu Maps app with the route,
// or throws BaiduMapAppNotSupportNaviException where that app is not installed.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class BaiduMapNavigation {
    static final String MAP_APP_PACKAGE = "com.baidu.BaiduMap";

    public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
        try {
            context.getPackageManager().getPackageInfo(MAP_APP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException();
        }
        Uri uri = Uri.parse("baidumap://map/navi?origin=" + place(para.startPoint, para.startName)
                + "&destination=" + place(para.endPoint, para.endName));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(MAP_APP_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String place(GeoPoint p, String name) {
        return Uri.encode("latlng:" + p.getLatitudeE6() / 1e6 + "," + p.getLongitudeE6() / 1e6 + "|name:" + name);
    }
}
