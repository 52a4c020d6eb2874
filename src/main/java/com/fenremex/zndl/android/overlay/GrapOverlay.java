/*
 * Builds one polyline graphic from a list of trip plans and places it on a map view. drawLine
 * takes its points from per-spot route strings looked up by each plan's spotName, or, when no
 * route map was given, from each plan's own latitude and longitude, converting WGS84 to Baidu
 * coordinates if asked. draw hands the graphic to setData, adds the overlay to the map and
 * refreshes it.
 */
package com.fenremex.zndl.android.overlay;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenremex.zndl.android.data.ZndlPoint;
import com.fenremex.zndl.android.data.ZndlTripPlan;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

public class GrapOverlay extends GraphicsOverlay
{

	private ArrayList<ZndlTripPlan> mPointList;
	private MapView mMapView;
	/**
	 * Set only by the four-argument constructor; when true, every point goes through
	 * CoordinateConvert.fromWgs84ToBaidu.
	 */
	private boolean fromWgs84ToBaidu = false;
	/**
	 * Maps a spot name to a string of "lon,lat" groups separated by ",0"; null selects the
	 * straight-line mode in drawLine.
	 */
	private Map<String, String> mRouteMap;

	public GrapOverlay(MapView mapView, ArrayList<ZndlTripPlan> ZndlPlanList)
	{
		super(mapView);
		this.mMapView = mapView;
		this.mPointList = ZndlPlanList;
	}

	public GrapOverlay(MapView mapView,
			ArrayList<ZndlTripPlan> ZndlPlanList,
			Map<String, String> routeMap,
			boolean fromWgs84ToBaidu)
	{
		super(mapView);
		this.mMapView = mapView;
		this.mPointList = ZndlPlanList;
		this.fromWgs84ToBaidu = fromWgs84ToBaidu;
		this.mRouteMap = routeMap;
	}

	public Graphic drawLine()
	{
		// 先声明一个Geometry的对象，通过它来构建这条线的结构
		Geometry lineGeometry = new Geometry();
		if (mRouteMap != null)
		{
			LinkedList<GeoPoint> pointList = new LinkedList<GeoPoint>();
			// Segments are appended in plan order, so the line runs through each spot's route in
			// turn; a plan with no entry adds nothing.
			for (ZndlTripPlan zndlTripPlan : mPointList)
			{
				String pointsStr = mRouteMap.get(zndlTripPlan.spotName);
				if (null != pointsStr)
				{
					// For example "116.25,39.5,0 116.5,39.75,0" splits into "116.25,39.5" and "
					// 116.5,39.75"; parseDouble ignores the leading space, and the second value is
					// latitude, so the first gives GeoPoint(39500000, 116250000).
					String[] points = pointsStr.split(",0");
					LinkedList<GeoPoint> linePoints = new LinkedList<GeoPoint>();
					for (String latLngStr : points)
					{
						// A piece without a comma or with a non-number throws and is dropped by
						// the empty catch, so the line just omits it.
						try
						{
							String[] latLng = latLngStr.split(",");
							double lat = Double.parseDouble(latLng[1]);
							double lon = Double.parseDouble(latLng[0]);
							GeoPoint geoPoint = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
							if (fromWgs84ToBaidu)
							{
								linePoints.add(CoordinateConvert.fromWgs84ToBaidu(geoPoint));
							}
							else
							{
								linePoints.add(geoPoint);
							}
						}
						catch (Exception e)
						{
						}
					}
					pointList.addAll(linePoints);
				}
			}
			final int len = pointList.size();
			GeoPoint[] geoPoints = new GeoPoint[len];
			for (int i = 0; i < len; i++)
			{
				geoPoints[i] = pointList.get(i);
			}
			lineGeometry.setPolyLine(geoPoints);

		}
		else
		{
			// One vertex per plan, each degree value scaled by 1e6 and truncated to int, so
			// latitude 39.5 becomes 39500000.
			GeoPoint[] linePoints = new GeoPoint[mPointList.size()];
			for (int i = 0; i < mPointList.size(); i++)
			{
				ZndlPoint zndlPoint = mPointList.get(i);
				GeoPoint geoPoint = new GeoPoint((int) (zndlPoint.latitude * 1e6), (int) (zndlPoint.longitude * 1e6));
				if (fromWgs84ToBaidu)
				{
					linePoints[i] = (CoordinateConvert.fromWgs84ToBaidu(geoPoint));
				}
				else
				{
					linePoints[i] = geoPoint;
				}
			}
			lineGeometry.setPolyLine(linePoints);
		}

		// 设置折线的属性，颜色和宽度
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 0xf9;
		lineColor.green = 0x57;
		lineColor.blue = 0x17;
		lineColor.alpha = 0xc8;
		lineSymbol.setLineSymbol(lineColor, 6);
		// 生成一个Graphic对象
		return new Graphic(lineGeometry, lineSymbol);
	}

	public void draw()
	{

		setData(drawLine());
		// 将这个Overlay加入mapView中
		mMapView.getOverlays().add(this);
		// 更新显示
		mMapView.refresh();
	}
}
