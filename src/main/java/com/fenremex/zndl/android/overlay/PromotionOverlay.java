/*
 * Marker overlay for the Baidu map that draws its items with one drawable and returns true from
 * item taps without doing anything else with them.
 */
package com.fenremex.zndl.android.overlay;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

public class PromotionOverlay extends ItemizedOverlay<OverlayItem>
{

	public PromotionOverlay(Drawable mark, MapView mapView)
	{
		super(mark, mapView);
	}

	// 处理点击事件
	@Override
	protected boolean onTap(int i)
	{
		return true;
	}
}
