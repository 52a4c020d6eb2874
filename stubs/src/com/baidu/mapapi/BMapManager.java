// Stand-in for the Baidu map SDK 2.x BMapManager: holds the context the SDK's services work in.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private Context mContext;

    public BMapManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
