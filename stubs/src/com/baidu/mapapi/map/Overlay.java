// Stand-in for the Baidu map SDK 2.x Overlay: what MapView.getOverlays() holds; a tap on the map
// reaches each overlay's onTap(GeoPoint, MapView).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Overlay {
    public boolean onTap(GeoPoint pt, MapView mapView) {
        return false;
    }
}
