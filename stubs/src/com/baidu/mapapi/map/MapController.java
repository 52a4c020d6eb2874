// Stand-in for the Baidu map SDK 2.x MapController: holds the map's center, zoom and click switch.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    GeoPoint mCenter = new GeoPoint(0, 0);
    float mZoom = 12;
    boolean mClickEnabled;

    public void setCenter(GeoPoint center) {
        mCenter = center;
    }

    public float setZoom(float zoom) {
        mZoom = zoom;
        return mZoom;
    }

    public void enableClick(boolean enable) {
        mClickEnabled = enable;
    }
}
