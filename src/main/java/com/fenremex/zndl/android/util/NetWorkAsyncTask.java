/*
 * Declares a background task taking Integer parameters, reporting Integer progress and producing a
 * Boolean result.
 */
package com.fenremex.zndl.android.util;

import android.os.AsyncTask;

public class NetWorkAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return null;
        
    }

}
