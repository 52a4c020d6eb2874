// Stand-in for the Baidu map SDK 2.x exception thrown where the Baidu Maps app is not installed.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
}
