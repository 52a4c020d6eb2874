// Stand-in for the Baidu map SDK 2.x Geometry: holds the points of a polyline.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
    private GeoPoint[] mPoints;

    public void setPolyLine(GeoPoint[] points) {
        mPoints = points;
    }

    public GeoPoint[] getPoints() {
        return mPoints;
    }
}
