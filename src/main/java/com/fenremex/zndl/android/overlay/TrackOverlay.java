/*
 * Turns trip plans or a single coordinate string into a custom MKRoute for the route overlay base
 * class. drawLine parses the string when one was given, otherwise uses each plan's latitude and
 * longitude, converting WGS84 to Baidu coordinates if asked. The first and last points become the
 * route's start and end. draw only calls setData, so adding the overlay to the map and refreshing
 * is left to the caller.
 */
package com.fenremex.zndl.android.overlay;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenremex.zndl.android.R;
import com.fenremex.zndl.android.data.ZndlPoint;
import com.fenremex.zndl.android.data.ZndlTripPlan;

import java.util.ArrayList;
import java.util.LinkedList;

public class TrackOverlay extends RouteOverlay
{

	private ArrayList<ZndlTripPlan> mPointList;
	private String mLatLngStr;
	private MapView mMapView;
	private boolean fromWgs84ToBaidu = false;
	private Activity mActivity;

	public TrackOverlay(Activity activity, MapView mapView, ArrayList<ZndlTripPlan> ZndlPlanList)
	{
		super(activity, mapView);
		this.mMapView = mapView;
		this.mPointList = ZndlPlanList;
	}

	public TrackOverlay(Activity activity,
			MapView mapView,
			ArrayList<ZndlTripPlan> ZndlPlanList,
			String LatLngStr,
			boolean fromWgs84ToBaidu)
	{
		super(activity, mapView);
		this.mMapView = mapView;
		this.mPointList = ZndlPlanList;
		this.fromWgs84ToBaidu = fromWgs84ToBaidu;
		this.mLatLngStr = LatLngStr;
		this.mActivity = activity;
		// Start and end markers use the empty drawable only in this constructor; the
		// three-argument one keeps the base class markers.
		setStMarker(new BitmapDrawable(BitmapFactory.decodeResource(activity.getResources(), R.drawable.empty)));
		setEnMarker(new BitmapDrawable(BitmapFactory.decodeResource(activity.getResources(), R.drawable.empty)));
	}

	public MKRoute drawLine()
	{
		// 先声明一个MKRoute对象，通过它来构建这条路线的结构
		MKRoute mkRoute = new MKRoute();
		if (mLatLngStr != null)
		{
			LinkedList<GeoPoint> linePoints = new LinkedList<GeoPoint>();
			// The same "lon,lat" groups separated by ",0" as in GrapOverlay; pieces that fail to
			// parse are dropped by the empty catch.
			String[] points = mLatLngStr.split(",0");
			for (String latLngStr : points)
			{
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
			final int len = linePoints.size();
			GeoPoint[] geoPoints = new GeoPoint[len];
			for (int i = 0; i < len; i++)
			{
				geoPoints[i] = linePoints.get(i);
			}
			// At least one point must parse, because the first and last array elements become the
			// route's start and end.
			mkRoute.customizeRoute(geoPoints[0], geoPoints[len - 1], geoPoints);

		}
		else
		{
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

			// This also needs a non-empty plan list; with a single plan, start and end are the
			// same point.
			mkRoute.customizeRoute(linePoints[0], linePoints[linePoints.length - 1], linePoints);
		}

		return mkRoute;
	}

	public void draw()
	{

		setData(drawLine());
	}

	// 处理点击事件
	@Override
	protected boolean onTap(int i)
	{
		// Returning false leaves item taps unhandled here.
		return false;
	}
}
