// Stand-in for the Baidu map SDK 2.x MapView (a renderer, not rebuilt): a plain view group that
// holds overlays and child views placed at GeoPoints, and hands a user's tap, as a GeoPoint, to
// each overlay's onTap(GeoPoint, MapView). It draws no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private List<Overlay> mOverlays = new ArrayList<Overlay>();
    private MapController mController = new MapController();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public MapController getController() {
        return mController;
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        mOverlays.clear();
    }

    /**
     * Longitude degrees per pixel for 256-pixel tiles, also applied to latitude, so there is no
     * Mercator stretch as in the SDK; zoom 12 gives about 0.000343.
     */
    double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, mController.mZoom));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every ACTION_UP counts as a tap, even after a drag; the SDK view also pans and zooms.
        if (!mController.mClickEnabled || event.getAction() != MotionEvent.ACTION_UP) {
            return mController.mClickEnabled;
        }
        double dpp = degreesPerPixel();
        GeoPoint pt = new GeoPoint(
                mController.mCenter.getLatitudeE6() - (int) ((event.getY() - getHeight() / 2) * dpp * 1e6),
                mController.mCenter.getLongitudeE6() + (int) ((event.getX() - getWidth() / 2) * dpp * 1e6));
        for (int i = mOverlays.size() - 1; i >= 0; i--) {
            if (mOverlays.get(i).onTap(pt, this)) {
                break;
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        double dpp = degreesPerPixel();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = (r - l) / 2;
            int y = (b - t) / 2;
            if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).point != null) {
                GeoPoint p = ((LayoutParams) child.getLayoutParams()).point;
                x += (int) ((p.getLongitudeE6() - mController.mCenter.getLongitudeE6()) / 1e6 / dpp);
                y -= (int) ((p.getLatitudeE6() - mController.mCenter.getLatitudeE6()) / 1e6 / dpp);
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // align is ignored: each child's bottom center sits on its point, or on the view's
            // center.
            child.layout(x - w / 2, y - h, x + w - w / 2, y);
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public GeoPoint point;
        public int align;

        public LayoutParams(int width, int height, GeoPoint point, int align) {
            super(width, height);
            this.point = point;
            this.align = align;
        }
    }
}
