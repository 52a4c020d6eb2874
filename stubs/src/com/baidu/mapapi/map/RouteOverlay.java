// Stand-in for the Baidu map SDK 2.x RouteOverlay: holds a route and its start and end markers.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends ItemizedOverlay<OverlayItem> {
    private MKRoute mRoute;
    private Drawable mStMarker;
    private Drawable mEnMarker;

    public RouteOverlay(Activity activity, MapView mapView) {
        super(null, mapView);
    }

    public void setData(MKRoute route) {
        mRoute = route;
    }

    public void setStMarker(Drawable marker) {
        mStMarker = marker;
    }

    public void setEnMarker(Drawable marker) {
        mEnMarker = marker;
    }
}
