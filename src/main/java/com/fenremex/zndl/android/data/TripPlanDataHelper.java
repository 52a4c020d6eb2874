/*
 * Runs a two-step download for one trip id off the main thread. First the spot file is parsed into
 * a map from name to spot. Then the plan file is parsed and written to the database through the
 * shared TripPlanDao, with that map supplying coordinates. When both steps finish, the registered
 * listener receives the id on the main thread.
 */
package com.fenremex.zndl.android.data;

import android.os.AsyncTask;

import com.fenremex.zndl.android.Constants;

import java.util.Map;

public class TripPlanDataHelper{
    
    private TripPlanDao mTripPlanDao;
    private OnTripDataReadyListener mClientListener;
    
    public TripPlanDataHelper(TripPlanDao tripPlanDao) {
        mTripPlanDao = tripPlanDao;
    }

    public void setOnTripDataReadyListener(OnTripDataReadyListener listener) {
        mClientListener = listener;
    }
    
    public void getTripById(String id) {
    	new GetTripByIdTask().execute(id);
    }

    public class GetTripByIdTask extends AsyncTask<String, Integer, String>
    {

		@Override
		protected String doInBackground(String... params) {
			String id = params[0];
	        TripPoiDataHelper tripPoiDataHelper = new TripPoiDataHelper(
	                Constants.TRIP_DATA_BASE_URL + id +Constants.TRIP_SPOT_FILE_POSTFIX+".xml");  
	        Map<String, ZndlSpot> spotMap = tripPoiDataHelper.getData();
	        
	        TripPlanItemDataHelper dataHelper = new TripPlanItemDataHelper(
	                Constants.TRIP_DATA_BASE_URL + id +".xml", mTripPlanDao, spotMap);
	        // The boolean result is not checked, so the task returns the id whether or not the
	        // import was stored.
	        dataHelper.getData();  
	        
	        return id;
		}
    	
	     @Override
		protected void onPostExecute(String id) {
	    	// A null listener means no notification is sent; otherwise it fires after every run,
	    	// successful or not.
	    	if(mClientListener != null)
				mClientListener.onTripDataReady(id);
		}
    }
    
    public abstract static class OnTripDataReadyListener {
        public abstract void  onTripDataReady( String id );
    }
}
