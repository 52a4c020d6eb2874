// Stand-in for the Baidu map SDK 2.x GraphicsOverlay: holds the graphics set on it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
    private List<Graphic> mGraphics = new ArrayList<Graphic>();

    public GraphicsOverlay(MapView mapView) {
    }

    public long setData(Graphic graphic) {
        mGraphics.add(graphic);
        return mGraphics.size();
    }

    public List<Graphic> getAllGraphics() {
        return mGraphics;
    }
}
