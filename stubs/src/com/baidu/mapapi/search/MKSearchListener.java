// Stand-in for the Baidu map SDK 2.x MKSearchListener: receives the reverse geocode answer.
package com.baidu.mapapi.search;

public interface MKSearchListener {
    void onGetAddrResult(MKAddrInfo result, int error);
}
