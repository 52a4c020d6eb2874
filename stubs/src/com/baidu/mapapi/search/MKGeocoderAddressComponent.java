// Stand-in for the Baidu map SDK 2.x address components of a reverse geocode answer.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
    public String city = "";
    public String district = "";
}
