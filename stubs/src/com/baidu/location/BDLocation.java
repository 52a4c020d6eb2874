// Stand-in for the Baidu location SDK's BDLocation: one location fix with its address.
package com.baidu.location;

/**
 * One location fix read through getters, with no setters, unlike the SDK class, whose setters are
 * public.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int mLocType;
    double mLatitude;
    double mLongitude;
    float mDirection;
    int mSatelliteNumber;
    String mAddrStr;
    String mProvince;
    String mCity;
    String mDistrict;
    String mStreet;
    String mStreetNumber;

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getDerect() {
        return mDirection;
    }

    public int getSatelliteNumber() {
        return mSatelliteNumber;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getStreetNumber() {
        return mStreetNumber;
    }
}
