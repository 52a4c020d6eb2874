// Stand-in for the Baidu location SDK's LocationClientOption: holds the client's settings.
package com.baidu.location;

public class LocationClientOption {
    private int mPriority;
    private boolean mOpenGps;
    private String mCoorType = "gcj02";
    private boolean mCacheDisabled;
    private int mPoiNumber;
    private float mPoiDistance;
    private String mProdName;

    /**
     * Stored only: nothing reads priority, cache, POI or product-name settings, which the Baidu
     * SDK acts on.
     */
    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public boolean isOpenGps() {
        return mOpenGps;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public String getCoorType() {
        return mCoorType;
    }

    public void disableCache(boolean disable) {
        mCacheDisabled = disable;
    }

    public void setPoiNumber(int number) {
        mPoiNumber = number;
    }

    public void setPoiDistance(float distance) {
        mPoiDistance = distance;
    }

    public void setProdName(String prodName) {
        mProdName = prodName;
    }
}
