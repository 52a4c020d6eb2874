package com.fenremex.zndl.android.util;

import android.R;
import android.os.AsyncTask;

/**
 * Task taking Integer parameters and producing a Boolean result.
 */
public class NetWorkAsyncTask extends AsyncTask<Integer, R.integer, Boolean> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return null;
        
    }

}
