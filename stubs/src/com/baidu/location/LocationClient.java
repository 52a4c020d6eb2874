// Stand-in for the Baidu location SDK's LocationClient (a device, not rebuilt): reads fixes from
// Android's LocationManager (GPS where the option opens it, and network), turns them into
// BDLocation (bd09ll through CoordinateConvert where the option asks for it, the address from
// Android's Geocoder) and hands them to the registered listeners. requestLocation() delivers the
// last known fix.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private Context mContext;
    private LocationManager mLocationManager;
    private LocationClientOption mOption = new LocationClientOption();
    private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private boolean mStarted;

    private LocationListener mDeviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (mOption.isOpenGps()) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mDeviceListener, Looper.getMainLooper());
        }
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mDeviceListener, Looper.getMainLooper());
        mStarted = true;
    }

    public void stop() {
        mLocationManager.removeUpdates(mDeviceListener);
        mStarted = false;
    }

    /**
     * Unlike the Baidu SDK, which starts a fresh fix and answers later, this calls the listeners
     * synchronously with a cached fix before returning 0.
     */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        Location gps = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location last = gps == null || (network != null && network.getTime() > gps.getTime()) ? network : gps;
        // Here 2 means no provider has a last known fix; the Baidu SDK uses 2 for no registered
        // listener.
        if (last == null) {
            return 2;
        }
        deliver(last);
        return 0;
    }

    private void deliver(Location location) {
        BDLocation bd = new BDLocation();
        bd.mLocType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        bd.mLatitude = location.getLatitude();
        bd.mLongitude = location.getLongitude();
        // Only bd09ll is converted: with the default gcj02, device WGS-84 coordinates pass through
        // unchanged, whereas the Baidu SDK returns GCJ-02.
        if ("bd09ll".equals(mOption.getCoorType())) {
            GeoPoint p = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (bd.mLatitude * 1e6), (int) (bd.mLongitude * 1e6)));
            bd.mLatitude = p.getLatitudeE6() / 1e6;
            bd.mLongitude = p.getLongitudeE6() / 1e6;
        }
        bd.mDirection = location.getBearing();
        if (location.getExtras() != null) {
            bd.mSatelliteNumber = location.getExtras().getInt("satellites");
        }
        try {
            List<Address> list = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                Address a = list.get(0);
                bd.mAddrStr = a.getAddressLine(0);
                bd.mProvince = a.getAdminArea();
                bd.mCity = a.getLocality();
                bd.mDistrict = a.getSubLocality();
                bd.mStreet = a.getThoroughfare();
                bd.mStreetNumber = a.getSubThoroughfare();
            }
        } catch (Exception e) {
            // a fix without an address
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(bd);
        }
    }
}
