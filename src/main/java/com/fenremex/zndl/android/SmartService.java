/*
 * Runs as a long-lived Android service that tracks the device location, plays spot audio when the
 * user comes within range of a scenic spot or sub-spot, rotates sale and promotion items to
 * listeners, and refreshes weather data. Control enters through broadcast commands handled by
 * CommandReceiver, a repeating alarm that asks the location client for readings, and a main-thread
 * Handler that reschedules the push, weather and UI-notify runnables. A GPS or network reading is
 * saved, broadcast, checked against spots while the guide is on, and reverse-geocoded while a trip
 * runs. Geocode results return through one shared search handler, and two flags route them. Guide
 * state, sale and promotion data and counters sit in static fields, so they outlive one service
 * instance within the process.
 */
package com.fenremex.zndl.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenremex.zndl.android.app.ZndlApplication;
import com.fenremex.zndl.android.data.IXmlParser;
import com.fenremex.zndl.android.data.PromotionDataHelper;
import com.fenremex.zndl.android.data.PromotionItem;
import com.fenremex.zndl.android.data.SaleData;
import com.fenremex.zndl.android.data.SaleXmlDataHelper;
import com.fenremex.zndl.android.data.WeatherData;
import com.fenremex.zndl.android.data.WeatherDataHelper;
import com.fenremex.zndl.android.data.ZndlCity;
import com.fenremex.zndl.android.data.ZndlFile;
import com.fenremex.zndl.android.data.ZndlLocation;
import com.fenremex.zndl.android.data.ZndlSpot;
import com.fenremex.zndl.android.data.ZndlSubSpot;
import com.fenremex.zndl.android.geo.TouristMap;
import com.fenremex.zndl.android.util.FileUtils;
import com.fenremex.zndl.android.util.SoundPlayer;
import com.fenremex.zndl.android.util.XmlParserUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Background service: location tracking, automatic spot audio guide,
 * sale/promotion pushes and periodic weather updates for the clients.
 */
public class SmartService extends Service {

	/**
	 * Encodings for Message.arg1, which carries the weather task's boolean result to the handler.
	 */
	private static final int FALSE = 0;
	private static final int TRUE = 1;

	/**
	 * 2 * 3600 * 1000 = 7,200,000 ms, so after a successful weather download the next one runs two
	 * hours later.
	 */
	private static final int WEATHER_UPDATE_NORMAL_INTERVAL = 2 * 3600 * 1000;
	
	/**
	 * Delays for re-running the reverse-geocode weather notify runnable: 60,000 ms by default, and
	 * 1,800,000 ms (30 minutes) once a city's weather has been matched and broadcast.
	 */
	private static final int WEATHER_NOTIFY_UI_INTERVAL_SHORT = 60 * 1000;
	private static final int WEATHER_NOTIFY_UI_INTERVAL_LONG = 30 * 60 * 1000;
	
	/**
	 * Retry delay after a weather download reports failure: 60 seconds instead of the two-hour
	 * normal cycle.
	 */
	private static final int WEATHER_UPDATE_TRY_INTERVAL =  60 * 1000;

	/**
	 * Sales rotate one item every 15 s and wait 30 s after starting a refetch for an empty list;
	 * promotions rotate every 10 hours (36,000,000 ms) and also wait 30 s after a refetch.
	 */
	private static final int SALE_PUSH_INTERVAL_GETDATA = 30 * 1000;
	private static final int SALE_PUSH_INTERVAL_NORMAL = 15 * 1000;
	private static final int PROMOTION_PUSH_INTERVAL_NORMAL = 10 * 60 * 60 * 1000;
	private static final int PROMOTION_PUSH_INTERVAL_GETDATA = 30 * 1000;

	/**
	 * Number of promotion refetches tried while the list stays empty before the counter is reset;
	 * see the promotion push runnable.
	 */
	private static final int MAX_TRY = 3;

	private static final String LOG_TAG = SmartService.class.getName();

	public enum AutoGuideState {
		ON, OFF
	}
	
	/**
	 * Location request periods in milliseconds, from 2 s (ULTRAHIGH) to 30 min (ULTRALOW); the
	 * chosen value becomes the repeat period of the alarm that triggers location requests.
	 */
	public enum LocScanLevel {
		ULTRAHIGH(2000), VERYHIGH(5000), HIGH(10000), MIDDLE(30 * 1000), LOW(1 * 60 * 1000), VERYLOW(10 * 60 * 1000), ULTRALOW(30 * 60 * 1000);
		
		private int mValue;
		
		private LocScanLevel(int miliseconds) {
			mValue = miliseconds;
		}
		
		public int getValue() {
			return mValue;
		}
	}

	/**
	 * Static, so the guide state survives service re-creation within the process; each change by
	 * the receiver or by start/stopAudio is also written to SharedPreferences.
	 */
	private static AutoGuideState mAutoGuideState = AutoGuideState.OFF;

	/**
	 * Set by the fetch tasks on the main thread; null until the first fetch returns, which the
	 * push runnables treat differently from an empty list.
	 */
	private static ArrayList<SaleData> mSaleData = null;
	private static ArrayList<PromotionItem> mPromotionData = null;
	private HashMap<String, String> mSpotFileMap;
	/**
	 * Rebuilt from the decoded scene file by initSpotsData; checkSpots searches it for the nearest
	 * spot.
	 */
	private ArrayList<ZndlSpot> mSpotList;
	/**
	 * Sub-spots of the spot the user is currently inside, parsed from scenic by scenicCode; null
	 * until a spot is entered.
	 */
	private ArrayList<ZndlSubSpot> mCurrSubSpotList;
	/**
	 * Maps a city or district name to its WeatherData, loaded from a raw XML resource; the weather
	 * task fills each entry in place.
	 */
	private HashMap<String, WeatherData> mWeatherCityMap;
	private ArrayList<ZndlCity> mCityList;

	/**
	 * Rotation counters; the push runnables take them modulo the list size, so they only grow.
	 */
	private static int mCurrentSaleNo = 0;
	private static int mCurrentPromotionNo = 0;
	/**
	 * Remaining promotion refetch attempts, starting at MAX_TRY.
	 */
	private static int mPromotionTryCount = MAX_TRY;
	
	private TripAudioTask mTripAudioTask;
	private static AutoGuideState mTripGuideState = AutoGuideState.OFF;

	private static ZndlApplication mApp;
	private static SoundPlayer mSoundPlayer;
	/**
	 * Broadcast PendingIntent for COMMAND_LOCATING_UPDATE; the repeating alarm fires it and the
	 * receiver turns it into a location request. Null after onDestroy, which turns
	 * setupLocScanInterval into a no-op.
	 */
	PendingIntent mLocCmdPi;
	private Handler mMyHandler;
	private static String mSpotDir;
	private Runnable mSalePushTaskRunnable;
	private Runnable mPromotionPushTaskRunnable;
	private Runnable mWeatherUINotifyTaskRunnable;
	private Runnable mUpdateWeatherRunnable;
	private SaleFetchTask mSaleFetchTask;
	private PromotionTask mPromotionTask;
	private WeatherAsyncTask mUpdateWeatherAsyncTask;

	private static String mCurrentCity = " ";
	/**
	 * Set only when a weather download completes with every city fetched; getWeatherDataForCity
	 * returns nothing until then, and a later failed download does not clear it.
	 */
	private static boolean mWeatherDataReady = false;

	private SmartBinder mBinder;
	private static TouristMap mMap;
	private BroadcastReceiver mReceiver = new CommandReceiver();
	/**
	 * Record which feature issued the pending reverse geocode; the shared search handler acts on
	 * whichever flags are set and then clears them.
	 */
	private boolean mOnWeatherSearch = false;
	private boolean mOnTripSearch = false;
	private ZndlLocation mZndlMyLocation = new ZndlLocation();
	private ZndlSpot mCurrSpot = new ZndlSpot();
	/**
	 * Coordinates of the last sub-spot whose audio started; a reading near the same sub-spot does
	 * not replay it, and resetting to 0,0 allows a replay.
	 */
	private ZndlSubSpot mSubSpotOnPlay = new ZndlSubSpot();
	private static WeatherData mCurrWeatherData;
	private boolean mLocationInited = false;
	/**
	 * Starts short; the search handler raises it after a weather match and the notify runnable
	 * lowers it again after each use.
	 */
	private int mWeatherNotifyUIInterval = WEATHER_NOTIFY_UI_INTERVAL_SHORT;
	private MKSearch mMKSearch;
	/**
	 * City used by trip audio, compared by code so trip audio restarts only on a city change;
	 * reset to unknown on STOP_TRIP.
	 */
	private ZndlCity mCurrCity = new ZndlCity("unknown", "unknown");
	private ZndlApplication.SearchRtHandler mSearchRtHandler;
	private String mMDN = "";
	private LocationClientOption mOption;
	/**
	 * Decoded scene JSON, kept so checkSpots can parse sub-spots later.
	 */
	private String scenic;
	/**
	 * Static record of whether GPS was requested; cleared when onDestroy stops the location
	 * client.
	 */
	private static boolean GpsStatus = false;
	/**
	 * Counters sent with the debug broadcasts, incremented per broadcast.
	 */
	private static int debug1Count = 0;
	private static int debug2Count = 0;

	/**
	 * Trip id, trip state and guide state share one preference file, and each write is a
	 * synchronous commit.
	 */
	private void writeTripIdToLocalDB(String id) {
		SharedPreferences.Editor editor = getLocalDBEditorForTrip();
		editor.putString(Constants.LOCAL_DB_TRIP_ID, id);
		editor.commit();
	}

	private void writeTripStateToLocalDB(AutoGuideState state) {
		SharedPreferences.Editor editor = getLocalDBEditorForTrip();
		editor.putBoolean(Constants.LOCAL_DB_TRIP_STATE, state == AutoGuideState.ON);
		editor.commit();
	}

	private void writeGuideStateToLocalDB(AutoGuideState state) {
		SharedPreferences.Editor editor = getLocalDBEditorForTrip();
		editor.putBoolean(Constants.LOCAL_DB_GUIDE_STATE, state == AutoGuideState.ON);
		editor.commit();
	}

	private SharedPreferences.Editor getLocalDBEditorForTrip() {
		SharedPreferences sp = getSharedPreferences(Constants.LOCAL_DB_TRIP, MODE_PRIVATE);
		return sp.edit();
	}

	/**
	 * Switches to 5-second location requests so spot proximity is checked often while the guide is
	 * on, then records the state.
	 */
	private void startAudio() {

		setupLocScanLevel(LocScanLevel.VERYHIGH);

		mAutoGuideState = AutoGuideState.ON;
		writeGuideStateToLocalDB(mAutoGuideState);
		Log.d(LOG_TAG, "---CommandReceiver------onRecevie: change AutoGuideState :" + mAutoGuideState.toString());
	}

	/**
	 * Stops current audio and slows location requests back to every 30 minutes before marking the
	 * guide off.
	 */
	private void stopAudio() {
		mSoundPlayer.stop();

		setupLocScanLevel(LocScanLevel.ULTRALOW);

		mAutoGuideState = AutoGuideState.OFF;
		writeGuideStateToLocalDB(mAutoGuideState);
		Log.d(LOG_TAG, "---CommandReceiver------onRecevie: change AutoGuideState :" + mAutoGuideState.toString());
	}

	/**
	 * Handles the command broadcasts registered in onCreate, matched by action string.
	 * AUTOGUIDE_ON, AUTOGUIDE_OFF and WIFI_HOTSPOT are registered but have no branch here, so they
	 * do nothing.
	 */
	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Full paths of the two prompt clips under the SD card root, e.g.
			// <root>/ZNDL/spots/nav.mp3, played when the guide is switched on or off.
			String rootNavPath = String.format("%s/%s", "ZNDL/spots", "nav.mp3");
			String rootNonNavPath = String.format("%s/%s", "ZNDL/spots", "nonNav.mp3");
			String NavPath = String.format("%s/%s", FileUtils.getSDCardRootAbsolutePath(), rootNavPath);
			String NonNavPath = String.format("%s/%s", FileUtils.getSDCardRootAbsolutePath(), rootNonNavPath);
			// Stops playback and marks the guide off without changing the location request period,
			// unlike stopAudio.
			if ("com.smart.xjy.command.COMMADN_STOP_PLAY".equalsIgnoreCase(intent.getAction())) {
				mAutoGuideState = AutoGuideState.OFF;
				writeGuideStateToLocalDB(mAutoGuideState);
				mSoundPlayer.stop();
			} else if ("com.smart.xjy.command.SWITCH_LOCATION_STATE".equals(intent.getAction())) {
				// Toggles the guide: turning it off stops audio, slows scanning and plays the off
				// clip; turning it on raises the scan rate and plays the on clip. Playback errors
				// are caught so the notify broadcast still goes out.
				switch (mAutoGuideState) {
				case ON:
					stopAudio();
					try {
						mSoundPlayer.setSoundSource(NonNavPath);
						mSoundPlayer.asyncPlay();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case OFF:
					startAudio();
			    	try {
			    		mSoundPlayer.setSoundSource(NavPath);
						mSoundPlayer.asyncPlay();
			    	} catch (Exception e) {
			    		Toast.makeText(getApplicationContext(), "play introduce wrong", Toast.LENGTH_LONG).show();
			    	}
					
					break;
				default:
					break;
				}
				// Built after the toggle, so listeners learn the new state.
				Intent notifyIntent = new Intent(mAutoGuideState == AutoGuideState.ON ? "com.smart.xjy.notify.AUTOGUIDE_ON"
						: "com.smart.xjy.notify.AUTOGUIDE_OFF");
				notifyClients(notifyIntent);
			} else if ("com.smart.xjy.command.CHANGE_LOC_SCAN_LEVEL".equals(intent.getAction())) {
				// The extra is keyed by the enum's class name and holds a constant name, e.g.
				// "HIGH", which maps to 10,000 ms.
				String levelName = intent.getStringExtra(LocScanLevel.class.getName());
				if(levelName != null) {
					setupLocScanLevel(LocScanLevel.valueOf(levelName));
				}
				Log.d(LOG_TAG, "---CommandReceiver------onRecevie: change location Level :" + LocScanLevel.valueOf(levelName));
			} else if ("com.smart.xjy.command.COMMAND_LOCATING_UPDATE".equals(intent.getAction())) {
				// Target of the repeating alarm; each firing asks the location client for one
				// reading, delivered to MyLocationListener.
				LocationClient locationClient = mApp.getLocationClient();
				if (locationClient != null) {
					locationClient.requestLocation();
				}
			} else if ("com.smart.xjy.notify.SPOTS_SYNC_FINISHED".equalsIgnoreCase(intent.getAction())) {
				// Reloads spots after a sync so the nearest-spot search uses the new file.
				initSpotsData();
			} else if ("com.smart.xjy.command.START_TRIP".equalsIgnoreCase(intent.getAction())) {
				// Only marks the trip on and creates the audio task; the task starts later, once a
				// reverse geocode resolves a city whose code differs from mCurrCity.
				if (mTripGuideState == AutoGuideState.OFF) {
					String tripId = intent.getStringExtra("id");
					if (mTripAudioTask == null) {
						mTripAudioTask = new TripAudioTask(mMyHandler, getApplicationContext());
					}
					mTripGuideState = AutoGuideState.ON;
					writeTripStateToLocalDB(mTripGuideState);
					writeTripIdToLocalDB(tripId);
				}
			} else if ("com.smart.xjy.command.STOP_TRIP".equalsIgnoreCase(intent.getAction())) {
				// Resetting mCurrCity to unknown makes the next trip start audio even in the same
				// city.
				if (mTripGuideState == AutoGuideState.ON) {
					String tripId = intent.getStringExtra("id");
					if (mTripAudioTask != null) {
						mTripAudioTask.stop();
						mTripGuideState = AutoGuideState.OFF;
						writeTripStateToLocalDB(mTripGuideState);
						writeTripIdToLocalDB(tripId);
					}
					mCurrCity = new ZndlCity("unknown", "unknown");
				}
			}
		}
	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				@SuppressWarnings("unused")
				StringBuffer sb = new StringBuffer(256);
				// City, district and coordinates go to the CityInfo preferences before the type
				// check, so they are stored even for readings that are then dropped.
				String locCity = location.getCity();
				String locDistrict = location.getDistrict();
				System.out.println("locCtiy::" + locCity);
				System.out.println("locDistrict:" + locDistrict);
				System.out.println("service lat::" + (float) location.getLatitude());
				System.out.println("service lon::" + (float) location.getLongitude());
				SharedPreferences sp = getSharedPreferences("CityInfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("autoCity", locCity);
				editor.putString("autoDistrict", locDistrict);
				editor.putFloat("curLat", (float) location.getLatitude());
				editor.putFloat("curLon", (float) location.getLongitude());
				editor.commit();
				// Only GPS and network readings go on; server errors and any other type return
				// here, leaving the current location unchanged.
				switch (location.getLocType()) {
				case BDLocation.TypeGpsLocation:
					Log.d(LOG_TAG, "----BDLocationListener --- onReceiveLocation... locType = TypeGpsLocation!");
					sb.append("satellite: ");
					sb.append(location.getSatelliteNumber());
					break;
				case BDLocation.TypeNetWorkLocation:
					Log.d(LOG_TAG, "----BDLocationListener --- onReceiveLocation... locType = TypeNetWorkLocation!");
					sb.append("addr: ");
					sb.append(location.getAddrStr());
					break;
				case BDLocation.TypeServerError:
					Log.d(LOG_TAG, "----BDLocationListener --- onReceiveLocation... locType = TypeServerError!");
					return;
				default:
					Log.d(LOG_TAG, "----BDLocationListener --- onReceiveLocation... locType = "
							+ String.valueOf(location.getLocType()));
					return;
				}

				// The location is stored before clients are notified and before the spot and trip
				// checks, because those read mZndlMyLocation.
				setCurrLocation(location);

				notifyClients4UpdataLoc();

				if (mAutoGuideState == AutoGuideState.ON) {
					checkSpots();
				}

				// Clearing the last-played sub-spot while the guide is off lets the same sub-spot
				// play again when the guide is switched back on.
				if (mAutoGuideState == AutoGuideState.OFF) {
					mSubSpotOnPlay.latitude = 0.0;
					mSubSpotOnPlay.longitude = 0.0;
				}

				if (mTripGuideState == AutoGuideState.ON) {
					// Coordinates become integer micro-degrees for GeoPoint, e.g. 20.0445 becomes
					// 20044500. The result arrives in mSearchRtHandler, which checks
					// mOnTripSearch.
					int latE6 = (int) (mZndlMyLocation.latitude * 1E6);
					int lonE6 = (int) (mZndlMyLocation.longitude * 1E6);
					if (mMKSearch != null) {
						mOnTripSearch = true;
						mMKSearch.reverseGeocode(new GeoPoint(latE6, lonE6));
					}
				}
			}
		}

	}

	private void notifyCommandRoger() {
		Intent intent = new Intent("com.smart.xjy.global.notify.COMMAND_ROGER");
		sendBroadcast(intent);
	}

	private void notifyClients(Intent intent) {
		sendBroadcast(intent);
	}

	/**
	 * The alarm PendingIntent is created before startLocationService so its initial ULTRALOW alarm
	 * can be set, and the Handler exists before the push and weather runnables are posted to it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		mSoundPlayer = SoundPlayer.getPlayer(getApplicationContext());
		mLocCmdPi = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("com.smart.xjy.command.COMMAND_LOCATING_UPDATE"),
				PendingIntent.FLAG_UPDATE_CURRENT);

		Log.d(LOG_TAG, "--------onCreate: obj=" + this);

		mApp = (ZndlApplication) getApplication();
		mMKSearch = mApp.getMKSearch();

		// Asks for a reverse geocode of the current location so the search handler can pick that
		// city's weather and broadcast it.
		mWeatherUINotifyTaskRunnable = new Runnable() {
			@Override
			public void run() {
				Log.d(LOG_TAG, "--------mWeatherUINotifyTaskRunnable: started...");

				int latE6 = (int) (mZndlMyLocation.latitude * 1E6);
				int lonE6 = (int) (mZndlMyLocation.longitude * 1E6);
				if (mMKSearch != null) {
					mOnWeatherSearch = true;
					mMKSearch.reverseGeocode(new GeoPoint(latE6, lonE6));
				}

				// Removing before posting keeps a single pending copy, since handleMessage also
				// posts this runnable. It reposts with the current interval, then resets to the
				// short one; a weather match sets 30 minutes, so a match stretches the gap after
				// the following run.
				mMyHandler.removeCallbacks(mWeatherUINotifyTaskRunnable);
				mMyHandler.postDelayed(mWeatherUINotifyTaskRunnable, mWeatherNotifyUIInterval);

				mWeatherNotifyUIInterval = WEATHER_NOTIFY_UI_INTERVAL_SHORT;
			}
		};

		// Main-thread handler: what 1 carries the weather task result and other codes fall to
		// default. Every message ends by posting the weather notify runnable at once.
		mMyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.d(LOG_TAG, "----mMyHandler : get message: " + String.valueOf(msg.what));
				switch (msg.what) {
				case 1:
					// Success schedules the next download in two hours and lets
					// getWeatherDataForCity return data; failure retries in 60 seconds.
					if (msg.arg1 == TRUE) {
						mWeatherDataReady = true;
						mMyHandler.removeCallbacks(mUpdateWeatherRunnable);
						mMyHandler.postDelayed(mUpdateWeatherRunnable, WEATHER_UPDATE_NORMAL_INTERVAL);
					} else {
						Log.d(LOG_TAG, "----mMyHandler : update weather data failure, task will be restarted in "
								+ WEATHER_UPDATE_TRY_INTERVAL / 1000 + " seconds");
						mMyHandler.removeCallbacks(mUpdateWeatherRunnable);
						mMyHandler.postDelayed(mUpdateWeatherRunnable, WEATHER_UPDATE_TRY_INTERVAL);
					}
					break;
				default:
					break;
				}
				mMyHandler.post(mWeatherUINotifyTaskRunnable);
			}
		};

		initSale();

		initSpotsData();

		// Init Audio
		mSoundPlayer = SoundPlayer.getPlayer(getApplicationContext());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.smart.xjy.command.AUTOGUIDE_ON");
		intentFilter.addAction("com.smart.xjy.command.AUTOGUIDE_OFF");
		intentFilter.addAction("com.smart.xjy.command.SWITCH_LOCATION_STATE");
		intentFilter.addAction("com.smart.xjy.command.CHANGE_LOC_SCAN_LEVEL");
		intentFilter.addAction("com.smart.xjy.command.COMMAND_LOCATING_UPDATE");
		intentFilter.addAction("com.smart.xjy.notify.SPOTS_SYNC_FINISHED");
		intentFilter.addAction("com.smart.xjy.command.START_TRIP");
		intentFilter.addAction("com.smart.xjy.command.STOP_TRIP");
		intentFilter.addAction("com.smart.xjy.command.COMMADN_STOP_PLAY");
		intentFilter.addAction("com.smart.xjy.global.notify.WIFI_HOTSPOT");
		registerReceiver(mReceiver, intentFilter);
		
		mBinder = new SmartBinder();

		// mLocationInited limits location setup to one run per instance, whichever of onCreate,
		// onBind or onStartCommand comes first.
		if (!mLocationInited) {
			startLocationService();
		}

		// Push runnables run at once; while mSaleData is still null the sale push just reposts
		// after 15 s.
		initSalePush();
		initPromotion();
		initPromotionPush();

		initWeather();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(LOG_TAG, "----onBind ...obj=" + this);
		if (!mLocationInited) {
			startLocationService();
		}
		return mBinder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		System.out.println("li.ming debug in onStartCommand.......");
		Log.d(LOG_TAG, "----onStartCommand:  obj=" + this);
		if (!mLocationInited) {
			startLocationService();
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * Cancels the location alarm, removes each handler runnable so none runs after destruction,
	 * cancels the weather download, stops the location client and unregisters the receiver.
	 */
	@Override
	public void onDestroy() {
		System.out.println("li.ming debug excute onDestroy method in class --> SmartService ====///.....");
		if (mLocCmdPi != null) {
			cancelAlarm(mLocCmdPi);
			mLocCmdPi = null;
		}
		Log.d("------------service------Destory", String.valueOf(this));
		mMyHandler.removeCallbacks(mSalePushTaskRunnable);
		mMyHandler.removeCallbacks(mUpdateWeatherRunnable);
		mMyHandler.removeCallbacks(mPromotionPushTaskRunnable);
		mMyHandler.removeCallbacks(mWeatherUINotifyTaskRunnable);

		if (mUpdateWeatherAsyncTask != null) {
			mUpdateWeatherAsyncTask.cancel(true);
		}

		LocationClient locationClient = ((ZndlApplication) getApplication()).getLocationClient();
		if (locationClient != null && locationClient.isStarted()) {
			System.out.println("li.ming debug closing GPS............");
			locationClient.stop();
			GpsStatus = false;
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();

	}

	/**
	 * Returned from onBind so bound clients can reach the service and read the guide state.
	 */
	public class SmartBinder extends Binder {
		public SmartService getService() {
			return SmartService.this;
		}

		public AutoGuideState getAutoGuideState() {
			return mAutoGuideState;
		}

		public TouristMap getMap() {
			return mMap;
		}
	}

	/**
	 * Starts the first sale download on a background thread; SaleFetchTask.onPostExecute stores
	 * the result.
	 */
	private void initSale() {
		Log.d(LOG_TAG, "----initSale() ...");

		Log.d(LOG_TAG, "----initSale() --- create SaleFetchTask");
		mSaleFetchTask = new SaleFetchTask();
		mSaleFetchTask.execute(Constants.XJY_PRODUCT_URL);
	}

	private void initPromotion() {
		mPromotionTask = new PromotionTask();
		mPromotionTask.execute(Constants.XJY_PRODUCT_URL);
	}

	/**
	 * With data, broadcasts the next promotion and waits 10 hours. With an empty list it refetches
	 * and waits 30 s: at counts 3, 2 and 1 it refetches; at 0 the post-decrement test fails, the
	 * count is reset to 3 and the normal wait applies. While the list is null it reposts after 15
	 * s.
	 */
	private void initPromotionPush() {
		mPromotionPushTaskRunnable = new Runnable() {
			@Override
			public void run() {
				int interval = PROMOTION_PUSH_INTERVAL_NORMAL;

				if (mPromotionData != null) {
					if (mPromotionData.size() != 0) {
						// E.g. with 4 items and counter 9, item 9 % 4 = 1 is sent and the counter
						// becomes 10.
						PromotionItem data = mPromotionData.get(mCurrentPromotionNo++ % mPromotionData.size());
						Intent intent = new Intent("com.smart.xjy.notify.UPDATE_PROMOTION");
						intent.putExtra(PromotionItem.class.getName(), data);
						notifyClientsSticky(intent);
					} else if (mPromotionTryCount-- != 0) {
						initPromotion();
						interval = PROMOTION_PUSH_INTERVAL_GETDATA;
					} else {
						mPromotionTryCount = MAX_TRY;
					}
				} else {
					Log.d(LOG_TAG, "----PromotionPushTask --- mSaleData = null");
					interval = SALE_PUSH_INTERVAL_NORMAL;
				}
				// Removing this runnable first keeps at most one pending copy.
				mMyHandler.removeCallbacks(this);
				mMyHandler.postDelayed(mPromotionPushTaskRunnable, interval);
			}
		};
		mMyHandler.post(mPromotionPushTaskRunnable);
		Log.d(LOG_TAG, "----initPromotionPush : PromotionPush inited");
	}

	/**
	 * Same rotation for sales every 15 s, but an empty list refetches on every tick with a 30 s
	 * wait and no try limit; a null list just waits 15 s.
	 */
	private void initSalePush() {
		mSalePushTaskRunnable = new Runnable() {
			@Override
			public void run() {
				int interval = SALE_PUSH_INTERVAL_NORMAL;

				if (mSaleData != null) {
					if (mSaleData.size() != 0) {
						SaleData data = mSaleData.get(mCurrentSaleNo++ % mSaleData.size());
						Intent intent = new Intent("com.smart.xjy.notify.UPDATE_SALES");
						intent.putExtra(SaleData.class.getName(), data);
						notifyClientsSticky(intent);
					} else {
						mSaleFetchTask = new SaleFetchTask();
						mSaleFetchTask.execute(Constants.XJY_PRODUCT_URL);
						interval = SALE_PUSH_INTERVAL_GETDATA;
					}
				}
				mMyHandler.removeCallbacks(this);
				mMyHandler.postDelayed(mSalePushTaskRunnable, interval);
			}
		};
		mMyHandler.post(mSalePushTaskRunnable);
		Log.d(LOG_TAG, "----initSalePush : SalePush inited");
	}

	/**
	 * Loads the city-to-weather map from a raw resource, then posts the download runnable; the
	 * handler schedules later runs from each download's result.
	 */
	private void initWeather() {
		InputStream is = getApplicationContext().getResources().openRawResource(R.raw.weather_citys);
		mWeatherCityMap = XmlParserUtils.getWeatherCityMap(is);

		mUpdateWeatherRunnable = new Runnable() {
			@Override
			public void run() {
				mUpdateWeatherAsyncTask = new WeatherAsyncTask();
				mUpdateWeatherAsyncTask.execute(mWeatherCityMap);
			}
		};

		mMyHandler.post(mUpdateWeatherRunnable);
	}

	/**
	 * Runs a parser's getAllData in the background and sends the list to the handler as what 3,
	 * which the handler's switch only passes through before posting the weather notify runnable.
	 */
	public class serverXmlReadTask extends AsyncTask<IXmlParser, Integer, ArrayList<Object>> {

		@Override
		protected ArrayList<Object> doInBackground(IXmlParser... xmlParser) {
			return xmlParser[0].getAllData();
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = result;
			mMyHandler.sendMessage(msg);
		}
	}

	/**
	 * Downloads one page per city entry, with 30 s connect and read timeouts, and fills that
	 * entry's WeatherData in place.
	 */
	private class WeatherAsyncTask extends AsyncTask<HashMap<String, WeatherData>, String, Boolean> {

		@Override
		protected Boolean doInBackground(HashMap<String, WeatherData>... params) {
			boolean bWeatherDataReady = true;
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			try {
				// Iterates mWeatherCityMap directly; when started from mUpdateWeatherRunnable that
				// is the same map passed as params[0].
				Iterator<Map.Entry<String, WeatherData>> iterator = mWeatherCityMap.entrySet().iterator();
				// One HttpGet is reused with a new URI per city and a new client is built each
				// time; the URL is WEATHER_BASE_URL + weatherCode + ".html".
				HttpGet httpGet = new HttpGet();
				while (iterator.hasNext()) {
					Map.Entry<String, WeatherData> entry = iterator.next();
					WeatherData weatherData = entry.getValue();
					String url = Constants.WEATHER_BASE_URL + weatherData.weatherCode + ".html";
					httpGet.setURI(new URI(url));
					HttpClient httpClient = new DefaultHttpClient(httpParameters);
					HttpResponse resp = httpClient.execute(httpGet);
					// A non-200 status marks the run failed but continues with the other cities;
					// an exception ends the loop and also marks it failed.
					if (resp.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(resp.getEntity());
						WeatherDataHelper.fillWeatherData(result, weatherData);
					} else {
						bWeatherDataReady = false;
					}
					// Pauses 500 ms between requests, so e.g. 40 cities add at least 20 s.
					Thread.sleep(500);
				}
			} catch (Exception e) {
				Log.w(LOG_TAG, "----updateWeatherAsyncTask : encounter Exception : " + e.getMessage());
				bWeatherDataReady = false;
			}
			return bWeatherDataReady;
		}

		/**
		 * Runs on the main thread and hands the result to mMyHandler as what 1.
		 */
		@Override
		protected void onPostExecute(Boolean dataReady) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = dataReady ? TRUE : FALSE;
			mMyHandler.sendMessage(msg);
		}
	}

	/**
	 * Parses the sale list from the product URL in the background; onPostExecute replaces
	 * mSaleData on the main thread, where the push runnable reads it.
	 */
	public class SaleFetchTask extends AsyncTask<String, Integer, ArrayList<SaleData>> {

		@Override
		protected ArrayList<SaleData> doInBackground(String... params) {
			SaleXmlDataHelper h = new SaleXmlDataHelper(params[0]);
			return h.getAllData();
		}

		@Override
		protected void onPostExecute(ArrayList<SaleData> result) {
			Log.d(LOG_TAG, "----initSale() --- finished to read sale list...count = " + result.size());
			mSaleData = result;
			super.onPostExecute(result);
		}
	}

	/**
	 * A null result is ignored so the previous list stays; a non-null result replaces it and sends
	 * what 2 to the handler.
	 */
	public class PromotionTask extends AsyncTask<String, Integer, ArrayList<PromotionItem>> {

		@Override
		protected ArrayList<PromotionItem> doInBackground(String... params) {
			PromotionDataHelper h = new PromotionDataHelper(params[0]);
			return h.getAllData();
		}

		@Override
		protected void onPostExecute(ArrayList<PromotionItem> result) {
			if (result != null) {
				Log.d(LOG_TAG, "----initPromotion() --- finished to read promotion list...count = " + result.size());
				mPromotionData = result;
				mMyHandler.sendEmptyMessage(2);
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * The city list comes from the spots directory; spot data comes from a Base64 file named by
	 * the city code in the Version preferences, e.g. ZNDL/scene/scene_<code>, decoded to JSON,
	 * parsed into spots and kept in scenic for sub-spot lookup. A missing file leaves mSpotList
	 * empty and shows a toast.
	 */
	private void initSpotsData() {
		mSpotFileMap = new HashMap<String, String>();
		mSpotList = new ArrayList<ZndlSpot>();

		// A failure reading the city list is only logged, leaving mCityList as it was, so trip
		// city matching uses the previous list or none.
		try {
			InputStream cityIs = new FileInputStream(ZndlFile.getSpotsDir() + Constants.SPOTS_FILE_CITY + Constants.SPOTS_FILE_POSTFIX);
			mCityList = XmlParserUtils.getCityData(cityIs);
			cityIs.close();
		} catch (Exception e) {
			Log.w(LOG_TAG, "initSpotsData city list exception:" + e.getMessage());
		}

		SharedPreferences sp = getSharedPreferences("Version", MODE_PRIVATE);
		String cityCode = sp.getString(Constants.CITY_CODE, "460000");

		String filePath = "ZNDL/scene/scene_" + cityCode;
		byte[] bytes = FileUtils.readSDCardFile(filePath);
		System.out.println("bytes length:::" + bytes);
		if(bytes != null) {
			scenic = new String(Base64.decode(bytes, Base64.DEFAULT));
			if(scenic != null) {
				ArrayList<ZndlSpot> zndlSpotList = XmlParserUtils.jsonGetSpotData(scenic);
				mSpotList.addAll(zndlSpotList);
			}else {
				Toast.makeText(SmartService.this, "景点数据不存在,请选择城市!", Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(SmartService.this, "亲，是不是没网啦！", Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Trigger time 0 on the elapsed-realtime clock is already past, so the alarm fires at once and
	 * then every interval, waking the device.
	 */
	private void setAlarm(PendingIntent pi, int interval) {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, interval, pi);
	}

	private void cancelAlarm(PendingIntent pi) {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(pi);
	}

	/**
	 * Points the trip task at the city's code and starts it; does nothing until START_TRIP has
	 * created the task.
	 */
	private void startTripAudioTask(ZndlCity city) {
		if (mTripAudioTask != null) {
			mTripAudioTask.setCode(city.code);
			mTripAudioTask.start();
		}
	}

	/**
	 * Registers the reverse-geocode result handler with the application, registers the location
	 * listener, configures options, starts the client with a first request and sets the 30-minute
	 * alarm.
	 */
	private void startLocationService() {

		mSearchRtHandler = new ZndlApplication.SearchRtHandler() {

			@Override
			public void handleMessage(Message message) {

				if (mkAddrInfo != null) {

					// City then district, in that order, are tried by both the weather lookup and
					// the city match.
					ArrayList<String> nameList = new ArrayList<String>();

					nameList.add(mkAddrInfo.addressComponents.city);
					nameList.add(mkAddrInfo.addressComponents.district);

					Log.d(LOG_TAG,
							"----MKSearch onGetAddrResult...getCityName:" + nameList.get(0) + " district Name:"
									+ nameList.get(1));

					// A weather match broadcasts the data and sets the 30-minute interval; no
					// match leaves the short one.
					if (mOnWeatherSearch) {
						WeatherData data = getWeatherDataForCity(nameList);

						if (data != null) {
							mCurrWeatherData = data;
							notifyClients4UpdateWeather(data);

							mWeatherNotifyUIInterval = WEATHER_NOTIFY_UI_INTERVAL_LONG;
						}

						mOnWeatherSearch = false;
					}

					// Trip audio restarts only when the resolved city code differs from the
					// current one.
					if (mOnTripSearch) {
						ZndlCity city = getCityByName(nameList);
						if (city != null && !mCurrCity.code.equals(city.code)) {
							mCurrCity = city;
							startTripAudioTask(city);
						}
						mOnTripSearch = false;
					}
				}
			}
		};

		mApp.registerSearchHandler(mSearchRtHandler);

		LocationClient locationClient = mApp.getLocationClient();
		locationClient.registerLocationListener(new MyLocationListener());

		mOption = new LocationClientOption();
		mOption.setPriority(1); // 设置定位模式

		// GPS is requested only while GpsStatus is false.
		if (!GpsStatus) {
			System.out.println("li.ming debug openning GPS.........");
			mOption.setOpenGps(true);
		}

		mOption.setCoorType("bd09ll");
		mOption.disableCache(true);// 禁⽌启⽤缓存定位
		mOption.setPoiNumber(5); // 最多返回POI个数
		mOption.setPoiDistance(500); // poi查询距离

		mOption.setProdName("com.fenremex.zndl.android"); // 设置产品线名称

		locationClient.setLocOption(mOption);

		// Starting and the immediate request happen only when the client is not already running.
		if (!locationClient.isStarted()) {
			locationClient.start();
			locationClient.requestLocation();
		}
		
		// Default scan period is 30 minutes; startAudio raises it to 5 seconds.
		setupLocScanLevel(LocScanLevel.ULTRALOW);

		mLocationInited = true;
	}
	
	private void setupLocScanLevel(LocScanLevel locScanLevel) {
		setupLocScanInterval(locScanLevel.getValue());
	}
	
	/**
	 * Cancels the existing alarm before setting the new period so one repeating alarm uses the
	 * PendingIntent.
	 */
	private void setupLocScanInterval(int milisecond) {
		if(mLocCmdPi != null) {
			//修改定位时间
			cancelAlarm(mLocCmdPi);
			setAlarm(mLocCmdPi, milisecond);
		}
	}

	/**
	 * Returns null until a fully successful weather download; afterwards the first name found in
	 * the map wins, e.g. an absent city with a present district yields the district's data.
	 */
	private WeatherData getWeatherDataForCity(ArrayList<String> cityNames) {

		WeatherData data = null;

		if (mWeatherDataReady) {
			for (String city : cityNames) {
				Log.d(LOG_TAG, "----getWeatherDataForCity... parse city: " + city);
				data = mWeatherCityMap.get(city);
				if (data != null) {
					break;
				}
			}
		}

		return data;
	}

	private void notifyClients4UpdateWeather(WeatherData data) {
		Intent intent = new Intent("com.smart.xjy.notify.UPDATE_WEATHER");
		intent.putExtra(WeatherData.class.getSimpleName(), data);
		notifyClientsSticky(intent);
	}

	/**
	 * A plain sendBroadcast, so only receivers registered at that moment get it.
	 */
	private void notifyClientsSticky(Intent intent) {
		sendBroadcast(intent);
	}

	/**
	 * City is kept from the previous reading when the new one has none; the other fields are
	 * overwritten each time.
	 */
	private void setCurrLocation(BDLocation location) {
		mZndlMyLocation.latitude = location.getLatitude();
		mZndlMyLocation.longitude = location.getLongitude();
		mZndlMyLocation.direction = location.getDerect();
		mZndlMyLocation.province = location.getProvince();

		if (location.getCity() != null) {
			mZndlMyLocation.city = location.getCity();
		}

		mZndlMyLocation.district = location.getDistrict();
		mZndlMyLocation.street = location.getStreet();
		mZndlMyLocation.streetNumber = location.getStreetNumber();
	}
	
	/**
	 * Spot coordinates are converted from WGS84 before measuring, while the current location is
	 * used as stored. Index 0 seeds the minimum and the loop scans from 1, so ties keep the
	 * earlier spot. An empty list shows a toast instead.
	 */
	private void checkSpots() {
		
		System.out.println("mSpotList size::"+mSpotList.size());
		
		if(mSpotList.size() == 0){
			Toast.makeText(getApplicationContext(),"加载失败！",Toast.LENGTH_SHORT).show();
		} else {	
			double minDistance;

			GeoPoint p1LL = new GeoPoint((int) (mZndlMyLocation.latitude * 1E6), (int) (mZndlMyLocation.longitude * 1E6));
			GeoPoint p2LL = new GeoPoint((int) (mSpotList.get(0).latitude * 1E6), (int) (mSpotList.get(0).longitude * 1E6));

			GeoPoint newPoint = null;
			try {
				newPoint = CoordinateConvert.fromWgs84ToBaidu(p2LL);
			} catch(RuntimeException e) {
				e.printStackTrace();
				Log.d("------------service------checkSpots fromWgs84ToBaidu exception: ", e.getMessage());
			}
			minDistance = DistanceUtil.getDistance(p1LL, newPoint);

			ZndlSpot spotShortestDistance = null;
			int indexShortestDistance = 0;
			for (int i = 1; i < mSpotList.size(); i++) {
				GeoPoint p2LL1 = new GeoPoint((int) (mSpotList.get(i).latitude * 1E6), (int) (mSpotList.get(i).longitude * 1E6));
				GeoPoint newPoint1 = CoordinateConvert.fromWgs84ToBaidu(p2LL1);
				double distance = DistanceUtil.getDistance(p1LL, newPoint1);
				if (distance < minDistance) {
					minDistance = distance;
					indexShortestDistance = i;
				}
			}

			if (indexShortestDistance >= 0) {
				spotShortestDistance = mSpotList.get(indexShortestDistance);
				notifyClient4Debug1(mZndlMyLocation.latitude,mZndlMyLocation.longitude,spotShortestDistance,minDistance);

				System.out.println("short lat::" + spotShortestDistance.latitude + " short lon:" + spotShortestDistance.longitude);
				System.out.println("mcurrSpot lat ::" + mCurrSpot.latitude + " mcurrSpot lon::" + mCurrSpot.longitude);

				// Inside the spot's radius, the spot becomes current, its sub-spots are parsed
				// from scenic by scenicCode, and sub-spot audio is checked with the spot's city
				// code.
				if (minDistance <= spotShortestDistance.radius) {
				mCurrSpot = spotShortestDistance;
			    mCurrSubSpotList = XmlParserUtils.jsonGetSubSpotData(scenic, mCurrSpot.scenicCode);
			    System.out.println("++smart service code :" + mCurrSpot.code + " citycode:" + mCurrSpot.cityCode+"fafafa"+spotShortestDistance.code);
					checkSubSpots(mCurrSpot.cityCode);
				}
			}
		}
	}
	
	private void notifyClient4Speaking(ZndlSpot spot){
		Intent intent = new Intent("com.smart.xjy.notify.UPDATE_SPEAKING_SPOT");
	}
	
	/**
	 * Debug broadcast carrying the location, nearest spot, its distance and a running count.
	 */
	private void notifyClient4Debug1(Double lat, Double lon,ZndlSpot spot ,double distance){
		Intent intent = new Intent("com.smart.xjy.notify.DEBUG1");
		intent.putExtra("spot", spot);
		intent.putExtra("lat", lat);
		intent.putExtra("lon", lon);
		intent.putExtra("dist", distance);
		intent.putExtra("count", debug1Count++);
		sendBroadcast(intent);
	}
	
	private void notifyClient4Debug2(Double lat, Double lon,ZndlSubSpot spot ,double distance){
		Intent intent = new Intent("com.smart.xjy.notify.DEBUG2");
		intent.putExtra("spot", spot);
		intent.putExtra("lat", lat);
		intent.putExtra("lon", lon);
		intent.putExtra("dist", distance);
		intent.putExtra("count", debug2Count++);
		sendBroadcast(intent);
	}
	
	private void updateCurrSubSpots(String parentSpotCode, String cityCode) {

		System.out.println("smart update Current sub spot==========");

		try {

			// TODO: 判断是否必须更新景点？

			File dir = FileUtils.getSDCardRootDirectory();
			mSpotDir = dir.getPath() + "/" + "ZNDL/spots" + "/";
			String subSpotFileName = "spot_audio_" + cityCode + parentSpotCode;

			File spotAudioFile = new File(mSpotDir + mSpotFileMap.get(subSpotFileName));

			new FileInputStream(spotAudioFile);

		    mCurrSubSpotList = XmlParserUtils.jsonGetSubSpotData(scenic, mCurrSpot.scenicCode);
		} catch (Exception e) {
			Log.w(LOG_TAG, "updateCurrSubSpots exception:" + e.getMessage());
		}
	}

	/**
	 * Sends the current location object as an extra keyed by ZndlLocation's class name.
	 */
	private void notifyClients4UpdataLoc() {
		Intent intent = new Intent();
		intent.setAction("com.smart.xjy.notify.UPDATE_LOCATION");
		intent.putExtra(ZndlLocation.class.getName(), mZndlMyLocation);
		notifyClientsSticky(intent);
	}
	
	// TODO:check spot code and city code
	private void checkSubSpots(String cityCode) {

		double minDistance;

		// Same nearest search as checkSpots over the current spot's sub-spots; does nothing while
		// no spot has been entered.
		if (mCurrSubSpotList != null) {
			GeoPoint p1LL = new GeoPoint((int) (mZndlMyLocation.latitude * 1E6), (int) (mZndlMyLocation.longitude * 1E6));
			GeoPoint newPoint = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (mCurrSubSpotList.get(0).latitude * 1E6), (int) (mCurrSubSpotList.get(0).longitude * 1E6)));

			minDistance = DistanceUtil.getDistance(p1LL, newPoint);

			ZndlSubSpot subSpotShortestDistance = null;
			int indexShortestDistance = 0;
			for (int i = 1; i < mCurrSubSpotList.size(); i++) {
				GeoPoint newPoint1 = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (mCurrSubSpotList.get(i).latitude * 1E6), (int) (mCurrSubSpotList.get(i).longitude * 1E6)));
				double distance = DistanceUtil.getDistance(p1LL, newPoint1);
				if (distance < minDistance) {
					minDistance = distance;
					indexShortestDistance = i;
				}
			}
			subSpotShortestDistance = mCurrSubSpotList.get(indexShortestDistance);
			notifyClient4Debug2(mZndlMyLocation.latitude,mZndlMyLocation.longitude,subSpotShortestDistance,minDistance);
			// Within the sub-spot's radius, audio starts only when its coordinates differ from the
			// last one played, so repeated readings near it do not restart playback.
			if (minDistance <= subSpotShortestDistance.radius) {
				String mediaName = subSpotShortestDistance.code + Constants.AUDIO_FILE_POSTFIX;
				String localPath = String.format("%s/%s", "ZNDL/download", mediaName);
				if (mSubSpotOnPlay.latitude != subSpotShortestDistance.latitude || mSubSpotOnPlay.longitude != subSpotShortestDistance.longitude) {
					mSubSpotOnPlay.latitude = subSpotShortestDistance.latitude;
					mSubSpotOnPlay.longitude = subSpotShortestDistance.longitude;

					try {
						// A downloaded file under ZNDL/download plays when present; otherwise the
						// same file name streams from MEDIA_SERVER_URL + cityCode + "/" + code +
						// postfix.
						if (!(FileUtils.SDCardFileExists(localPath))) {
							Uri uri = Uri.parse(Constants.MEDIA_SERVER_URL + cityCode + "/" + mediaName);
							System.out.println("smart service audio Uri::"+uri);
							mSoundPlayer.setSoundSource(uri);
						} else {
							String mediaFullPath = String.format("%s/%s", FileUtils.getSDCardRootAbsolutePath(), localPath);
							mSoundPlayer.setSoundSource(mediaFullPath);
						}
						mSoundPlayer.asyncPlay();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Matches a configured city whose name occurs inside a resolved name, e.g. "Haikou City"
	 * matches a city named "Haikou". The break leaves only the inner loop, so a later matching
	 * city in mCityList replaces an earlier one. Returns null with no list or no match.
	 */
	private ZndlCity getCityByName(ArrayList<String> nameList) {
		ZndlCity result = null;
		if (mCityList != null && nameList != null) {
			for (ZndlCity zndlCity : mCityList) {
				for (String name : nameList) {
					if (name.contains(zndlCity.name)) {
						result = zndlCity;
						break;
					}
				}
			}
		}
		return result;
	}

}
