// Stand-in for the Baidu map SDK 2.x MKAddrInfo: the answer of a reverse geocode.
package com.baidu.mapapi.search;

public class MKAddrInfo {
    public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
