/*
 * Background task that loads the trip list from the trip data URL and, for each trip, reads that
 * trip's spot file into a map. It then hands that map and the given TripPlanDao to a plan-item
 * helper for the trip's own file. When the task finishes, it posts a message with what 4 and the
 * Boolean result to the client handler, if one was given.
 */
package com.fenremex.zndl.android.data;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.fenremex.zndl.android.Constants;

import java.util.ArrayList;
import java.util.Map;

public class UpdateAllTripTask extends AsyncTask<TripPlanDao, Integer, Boolean> {

	private Handler mClientHandler;
	
	
	public UpdateAllTripTask(Handler clientHandler) {
		mClientHandler = clientHandler;
	}

	@Override
	protected Boolean doInBackground(TripPlanDao... params) {
		// Only the first argument is read, so execute must be passed at least one dao or this
		// index throws.
		TripPlanDao tripplanDao = params[0];
		
		TripListDataHelper tListDataHelper = new TripListDataHelper(Constants.TRIP_DATA_BASE_URL + Constants.TRIP_LIST_FILE);
		
		ArrayList<Trip> tripList = tListDataHelper.getAllData();
		if(tripList != null) {
			for(Trip trip: tripList){
				//update the trip list
				TripPoiDataHelper tPoiDataHelper = new TripPoiDataHelper(Constants.TRIP_DATA_BASE_URL +
						trip.id + Constants.TRIP_SPOT_FILE_POSTFIX + ".xml");
				// The spot map is loaded first because the plan-item helper takes it in its
				// constructor.
				Map<String, ZndlSpot> map = tPoiDataHelper.getData();
				TripPlanItemDataHelper tPlanItemDataHelper = new TripPlanItemDataHelper(Constants.TRIP_DATA_BASE_URL +
						trip.id + ".xml", tripplanDao, map);
				
				tPlanItemDataHelper.getData();
			}
		}
		
		// The task reports true even when the trip list came back null or empty.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// onPostExecute runs on the UI thread, so the handler receives the message there, and a
		// null handler simply gets no message.
		if(mClientHandler != null) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = result;
			mClientHandler.sendMessage(msg);
		}
	}
	
	
}
