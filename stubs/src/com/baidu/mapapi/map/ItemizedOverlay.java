// Stand-in for the Baidu map SDK 2.x ItemizedOverlay: holds marker items; a tap on the map calls
// onTap(int) for the nearest item within the marker's reach, as the SDK does.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private static final int REACH_PIXELS = 24;

    /**
     * Never drawn: the stub only reads its intrinsic width as the tap reach, where the SDK draws
     * it on the map.
     */
    private Drawable mMarker;
    private MapView mMapView;
    private ArrayList<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        mMarker = defaultMarker;
        mMapView = mapView;
    }

    public void addItem(List<Item> items) {
        mItems.addAll(items);
    }

    public boolean removeAll() {
        mItems.clear();
        return true;
    }

    public Item getItem(int i) {
        return mItems.get(i);
    }

    public int size() {
        return mItems.size();
    }

    protected boolean onTap(int i) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint pt, MapView mapView) {
        int reach = mMarker != null ? Math.max(mMarker.getIntrinsicWidth(), REACH_PIXELS) : REACH_PIXELS;
        double best = reach * mapView.degreesPerPixel();
        int found = -1;
        for (int i = 0; i < mItems.size(); i++) {
            GeoPoint p = mItems.get(i).getPoint();
            double d = Math.hypot(p.getLatitudeE6() - pt.getLatitudeE6(), p.getLongitudeE6() - pt.getLongitudeE6()) / 1e6;
            if (d <= best) {
                best = d;
                found = i;
            }
        }
        return found >= 0 && onTap(found);
    }
}
