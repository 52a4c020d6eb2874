package com.fenremex.zndl.android.geo;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fenremex.zndl.android.data.ZndlLocation;

/**
 * A map picture with known bounds, on which the current location is marked. Latitude falls from
 * the top edge to the bottom one and longitude rises from left to right, both linearly in pixels.
 */
public class TouristMap {

	private Bitmap mMap;
	private double mTopLatitude;
	private double mLeftLongitude;
	private double mBottomLatitude;
	private double mRightLongitude;
	private int mWidth;
	private int mHeight;
	private Bitmap mLocationMark;
	private ZndlLocation mLocation;

	public void initMap(Bitmap map, double topLatitude, double leftLongitude, double bottomLatitude,
			double rightLongitude, int width, int height) {
		mMap = map;
		mTopLatitude = topLatitude;
		mLeftLongitude = leftLongitude;
		mBottomLatitude = bottomLatitude;
		mRightLongitude = rightLongitude;
		mWidth = width;
		mHeight = height;
	}

	public void setLocationMark(Bitmap mark) {
		mLocationMark = mark;
	}

	public void setLocationData(ZndlLocation location) {
		mLocation = location;
	}

	/**
	 * The map with the mark centred on the location; the plain map while there is no location or
	 * mark, or the location lies outside the bounds.
	 */
	public Bitmap getScreenImage() {
		if (mLocation == null || mLocationMark == null) {
			return mMap;
		}
		float x = (float) ((mLocation.longitude - mLeftLongitude) / (mRightLongitude - mLeftLongitude) * mWidth);
		float y = (float) ((mTopLatitude - mLocation.latitude) / (mTopLatitude - mBottomLatitude) * mHeight);
		if (x < 0 || x > mWidth || y < 0 || y > mHeight) {
			return mMap;
		}
		Bitmap screen = mMap.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(screen).drawBitmap(mLocationMark, x - mLocationMark.getWidth() / 2f,
				y - mLocationMark.getHeight() / 2f, null);
		return screen;
	}
}
