/*
 * Marker overlay for the Baidu map whose tap handlers return true for taps on items and on the map
 * itself, and which can be given a Handler through setHandler.
 */
package com.fenremex.zndl.android.overlay;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class EventOverlay extends ItemizedOverlay<OverlayItem>
{

	private Handler mHandler;

	public EventOverlay(Drawable mark, MapView mapView)
	{
		super(mark, mapView);
	}

	public void setHandler(Handler handler)
	{
		mHandler = handler;
	}

	// 处理点击事件
	@Override
	public boolean onTap(int i)
	{
		return true;
	}

	/**
	 * Lets the base class handle the map tap first, then returns true whatever the base class
	 * returned.
	 */
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView)
	{
		// 在此处理mapView上的单击事件
		super.onTap(pt, mapView);
		return true;
	}
}
