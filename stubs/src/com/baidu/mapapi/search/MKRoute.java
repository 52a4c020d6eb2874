// Stand-in for the Baidu map SDK 2.x MKRoute: a route's start, end and points.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {
    private GeoPoint mStart;
    private GeoPoint mEnd;
    private GeoPoint[] mPoints;

    public void customizeRoute(GeoPoint start, GeoPoint end, GeoPoint[] points) {
        mStart = start;
        mEnd = end;
        mPoints = points;
    }

    public GeoPoint getStart() {
        return mStart;
    }

    public GeoPoint getEnd() {
        return mEnd;
    }
}
