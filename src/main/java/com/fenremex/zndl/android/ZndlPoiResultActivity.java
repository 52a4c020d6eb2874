/*
 * Shows the POIs in layoutPoiResult, one fragment at a time. Each list or map fragment is built
 * fresh with the intent's extras as arguments. Spots reach trip plans through two managed dialogs:
 * onCreateDialog builds dialog 0 or 1 once, onPrepareDialog stores the spot bundle of each
 * showing, and the chosen button or row calls addSpot, which writes through the shared
 * TripPlanDao.
 */
package com.fenremex.zndl.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.fenremex.zndl.android.data.TripPlanDao;
import com.fenremex.zndl.android.data.ZndlTag;
import com.fenremex.zndl.android.data.ZndlTripPlan;
import com.fenremex.zndl.android.db.ZndlDbOpenHelper;
import com.fenremex.zndl.android.util.TripPlanUtils;

/**
 * Shows the POIs of the intent's "poilist" extra as a list or on the map. The intent's extras
 * ("poilist", "mylatitude", "mylongitude") are the fragments' arguments. The map's "add to trip
 * plan" opens dialog 0 (no plan yet: make the default one) or 1 (pick a plan) with the spot.
 */
public class ZndlPoiResultActivity extends FragmentActivity {

    private TripPlanDao mTripPlanDao;
    private Bundle mSpot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_result);
        // The DAO uses the helper's writable database, so ZndlDbOpenHelper.init must already have
        // run in ZndlApplication.onCreate, or getInstance gives null here.
        mTripPlanDao = new TripPlanDao(ZndlDbOpenHelper.getInstance().getWritableDatabase());

        findViewById(R.id.btnTitleShowPois).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new ZndlPoiListFragment());
            }
        });
        findViewById(R.id.btnShowAllInMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new ZndlPoiMapFragment());
            }
        });
        // On re-creation the fragment manager restores the fragment that was showing, and adding
        // the list here would replace it.
        if (savedInstanceState == null) {
            showFragment(new ZndlPoiListFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutPoiResult, fragment).commit();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (id == 0) {
            return new AlertDialog.Builder(this).setTitle(R.string.hint_add_trip_plan).setMessage("")
                    .setPositiveButton(R.string.prompt_btn_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Makes sure the default plan exists, then looks its id up by name, so
                            // the spot goes into that plan.
                            TripPlanUtils.prepareDefaultTripPlanName(mTripPlanDao);
                            addSpot(mTripPlanDao.getTripPlanIdByName(TripPlanUtils.DEFAULT_TRIP_PLAN_NAME));
                        }
                    }).setNegativeButton(R.string.prompt_btn_cancel, null).create();
        } else if (id == 1) {
            // The cursor is queried only when the dialog is first built; trip_plan_name gives each
            // row's text and _id the plan id read on a tap.
            final Cursor cursor = mTripPlanDao.queryAllTripPlanNames();
            return new AlertDialog.Builder(this).setTitle("")
                    .setCursor(cursor, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row's position, so moving the cursor there reads
                            // that plan's _id.
                            cursor.moveToPosition(which);
                            addSpot(cursor.getInt(cursor.getColumnIndex("_id")));
                        }
                    }, "trip_plan_name").setNegativeButton(R.string.prompt_btn_cancel, null).create();
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        // args is the bundle passed with this showing; keeping it in mSpot lets the click
        // handlers, built only once, add the current spot and not an earlier one.
        mSpot = args;
        String spotName = args.getString(ZndlTag.SPOT_NAME);
        // Dialog 0 names the default plan and the spot in its message; dialog 1 shows the spot
        // name as the title above the plan list.
        if (id == 0) {
            ((AlertDialog) dialog).setMessage(TripPlanUtils.DEFAULT_TRIP_PLAN_NAME + " + " + spotName);
        } else {
            ((AlertDialog) dialog).setTitle(spotName);
        }
    }

    private void addSpot(int tripPlanId) {
        String spotName = mSpot.getString(ZndlTag.SPOT_NAME);
        // A plan that already has an item with this spot name is left unchanged and only a toast
        // is shown, so this path adds a spot to a plan at most once.
        if (mTripPlanDao.tripPlanItemExists(String.valueOf(tripPlanId), spotName)) {
            Toast.makeText(this, spotName + " 已在该游程中", Toast.LENGTH_SHORT).show();
            return;
        }
        ZndlTripPlan item = new ZndlTripPlan();
        item.spotName = spotName;
        item.latitude = mSpot.getDouble(ZndlTag.SPOT_LATITUDE);
        item.longitude = mSpot.getDouble(ZndlTag.SPOT_LONGITUDE);
        item.minutes = mSpot.getString(ZndlTag.SPOT_MINUTES);
        mTripPlanDao.addTripPlanItem(tripPlanId, item);
        Toast.makeText(this, spotName + " 已加入游程", Toast.LENGTH_SHORT).show();
    }
}
