// Stand-in for the Baidu map SDK 2.x MKSearch (a server, not rebuilt): reverseGeocode hands on to
// Android's Geocoder and answers the listener on the main thread, error 0 with the address found,
// else a non-zero error with empty address components.
package com.baidu.mapapi.search;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class MKSearch {
    private Context mContext;
    private MKSearchListener mListener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        mContext = manager.getContext();
        mListener = listener;
        return true;
    }

    public int reverseGeocode(GeoPoint pt) {
        final MKAddrInfo info = new MKAddrInfo();
        int error = 100;
        try {
            List<Address> list = new Geocoder(mContext).getFromLocation(pt.getLatitudeE6() / 1e6, pt.getLongitudeE6() / 1e6, 1);
            if (list != null && !list.isEmpty()) {
                Address a = list.get(0);
                info.addressComponents.city = a.getLocality() == null ? "" : a.getLocality();
                info.addressComponents.district = a.getSubLocality() == null ? "" : a.getSubLocality();
                error = 0;
            }
        } catch (Exception e) {
            error = 2;
        }
        final int result = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onGetAddrResult(info, result);
            }
        });
        return 0;
    }
}
