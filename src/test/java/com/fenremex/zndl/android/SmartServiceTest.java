/*
 * Tests SmartService under Robolectric. Each test starts it with the UPDATE_SERVICE intent and
 * sends command broadcasts to the application. It then checks the broadcasts sent, the
 * SharedPreferences, the AlarmManager schedule and the media sources played. setUp writes a base64
 * scene file and city.xml to the SD card, so every test starts from the same spots and cities.
 * Static fields of SmartService and SoundPlayer outlive one service instance and are read or reset
 * by reflection.
 */
package com.fenremex.zndl.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.fenremex.zndl.android.data.SaleData;
import com.fenremex.zndl.android.data.PromotionItem;
import com.fenremex.zndl.android.data.WeatherData;
import com.fenremex.zndl.android.data.ZndlLocation;
import com.fenremex.zndl.android.data.ZndlSpot;
import com.fenremex.zndl.android.data.ZndlSubSpot;
import com.fenremex.zndl.android.host.Host;
import com.fenremex.zndl.android.util.FileUtils;
import com.fenremex.zndl.android.util.SoundPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmartServiceTest {
    /**
     * Two scenics in cities 460100 and 460200, and two sub-spots S01 and S02 of QL. S01 lies at
     * 20.0461, 110.3471, the point of the near fix below, with radius 80.
     */
    private static final String SCENE = "{\"res\":{\"scenics\":[{\"CityCode\":\"460100\",\"Name\":\"骑楼老街\",\"Lat\":\"20.046\","
            + "\"Lng\":\"110.347\",\"Radius\":\"300\",\"ScenicCode\":\"QL\"},{\"CityCode\":\"460200\",\"Name\":\"三亚湾\",\"Lat\":\"18.262\","
            + "\"Lng\":\"109.477\",\"Radius\":\"500\",\"ScenicCode\":\"SYW\"}],\"explains\":[{\"ScenicCode\":\"QL\",\"SubName\":\"骑楼牌坊\","
            + "\"SubCode\":\"S01\",\"SubLat\":\"20.0461\",\"SubLng\":\"110.3471\",\"SubRadius\":\"80\"},{\"ScenicCode\":\"QL\","
            + "\"SubName\":\"中山路\",\"SubCode\":\"S02\",\"SubLat\":\"20.048\",\"SubLng\":\"110.349\",\"SubRadius\":\"80\"}]}}";

    private Application app;
    private final List<DataSource> sources = new ArrayList<DataSource>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Records every data source given to a MediaPlayer and reports a 5000 ms length with no
        // preparation delay, so tests can check which file or URL was played last.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sources.add(ds);
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        FileUtils.createSDCardDirectory("ZNDL/scene");
        FileUtils.createSDCardDirectory("ZNDL/spots");
        // The scene file is stored base64-encoded, so the test encodes SCENE the same way before
        // writing it.
        FileUtils.writeSDCardFile("ZNDL/scene/scene_460000", Base64.encodeToString(SCENE.getBytes("UTF-8"), Base64.DEFAULT));
        // Maps the two city names to 460100 and 460200; the trip test expects the second code in
        // its audio path.
        FileUtils.writeSDCardFile("ZNDL/spots/city.xml", "<Citys><Which><Name>海口</Name><Code>460100</Code></Which>"
                + "<Which><Name>三亚</Name><Code>460200</Code></Which></Citys>");
        Host.geocodeTo("海口市", "龙华区");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private ServiceController<SmartService> startService() {
        // create and then startCommand run onCreate and onStartCommand in that order, as a
        // startService call would.
        return Robolectric.buildService(SmartService.class, new Intent("com.smart.xjy.command.UPDATE_SERVICE")).create().startCommand(0, 1);
    }

    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The shadow hands the location to listeners registered on LocationManager, and Host.idle
        // lets the service finish handling it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Host.idle();
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private void command(String action) {
        app.sendBroadcast(new Intent(action));
        Host.idle();
    }

    private void guide(SmartService service, SmartService.AutoGuideState state) {
        // SWITCH_LOCATION_STATE toggles the guide, so it is sent only when the state differs; the
        // guide ends in the wanted state whatever an earlier test left.
        if (((SmartService.SmartBinder) service.onBind(null)).getAutoGuideState() != state) {
            command("com.smart.xjy.command.SWITCH_LOCATION_STATE");
        }
    }

    private long alarmInterval() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().interval;
    }

    @Test
    public void locationFixIsStoredAndBroadcast() {
        startService();
        fix(20.02, 110.32);
        SharedPreferences sp = app.getSharedPreferences("CityInfo", Context.MODE_PRIVATE);
        assertEquals("海口市", sp.getString("autoCity", null));
        assertEquals("龙华区", sp.getString("autoDistrict", null));
        // Coordinates are stored as floats, hence the loose tolerances.
        assertEquals(20.02, sp.getFloat("curLat", 0), 0.01);
        assertEquals(110.32, sp.getFloat("curLon", 0), 0.02);
        List<Intent> updates = broadcasts("com.smart.xjy.notify.UPDATE_LOCATION");
        ZndlLocation loc = (ZndlLocation) updates.get(updates.size() - 1).getSerializableExtra(ZndlLocation.class.getName());
        assertEquals(sp.getFloat("curLat", 0), loc.latitude, 1e-4);
        assertEquals("海口市", loc.city);
    }

    @Test
    public void guideSwitchStopPlayScanLevelAndLocatingUpdate() {
        SmartService service = startService().get();
        guide(service, SmartService.AutoGuideState.OFF);
        SharedPreferences trip = app.getSharedPreferences(Constants.LOCAL_DB_TRIP, Context.MODE_PRIVATE);

        command("com.smart.xjy.command.SWITCH_LOCATION_STATE");
        assertEquals("com.smart.xjy.notify.AUTOGUIDE_ON", lastGuideNotice());
        assertTrue(trip.getBoolean(Constants.LOCAL_DB_GUIDE_STATE, false));
        // Switching on plays nav.mp3 from ZNDL/spots and sets the alarm to the VERYHIGH interval;
        // switching off below plays nonNav.mp3 and drops to ULTRALOW.
        assertEquals(DataSource.toDataSource(FileUtils.getSDCardRootAbsolutePath() + "/ZNDL/spots/nav.mp3"), sources.get(sources.size() - 1));
        assertEquals(SmartService.LocScanLevel.VERYHIGH.getValue(), alarmInterval());

        command("com.smart.xjy.command.SWITCH_LOCATION_STATE");
        assertEquals("com.smart.xjy.notify.AUTOGUIDE_OFF", lastGuideNotice());
        assertFalse(trip.getBoolean(Constants.LOCAL_DB_GUIDE_STATE, true));
        assertEquals(DataSource.toDataSource(FileUtils.getSDCardRootAbsolutePath() + "/ZNDL/spots/nonNav.mp3"), sources.get(sources.size() - 1));
        assertEquals(SmartService.LocScanLevel.ULTRALOW.getValue(), alarmInterval());

        command("com.smart.xjy.command.SWITCH_LOCATION_STATE");
        // A third switch turns the guide on again. The stop command must then leave the player
        // STOPPED and the guide stored as off.
        command("com.smart.xjy.command.COMMADN_STOP_PLAY");
        assertEquals(SoundPlayer.PlayerState.STOPPED, ((SoundPlayer) ReflectionHelpers.getStaticField(SmartService.class, "mSoundPlayer")).getState());
        assertFalse(trip.getBoolean(Constants.LOCAL_DB_GUIDE_STATE, true));

        // The scan level travels as the enum constant's name, in an extra keyed by the enum's
        // class name.
        app.sendBroadcast(new Intent("com.smart.xjy.command.CHANGE_LOC_SCAN_LEVEL").putExtra(SmartService.LocScanLevel.class.getName(), "HIGH"));
        Host.idle();
        assertEquals(SmartService.LocScanLevel.HIGH.getValue(), alarmInterval());

        fix(20.02, 110.32);
        // The fix made first gives the locating update a location; the command must add exactly
        // one UPDATE_LOCATION.
        int before = broadcasts("com.smart.xjy.notify.UPDATE_LOCATION").size();
        command("com.smart.xjy.command.COMMAND_LOCATING_UPDATE");
        assertEquals(before + 1, broadcasts("com.smart.xjy.notify.UPDATE_LOCATION").size());
    }

    private String lastGuideNotice() {
        String last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Keeps the action of the latest AUTOGUIDE_ broadcast, ON or OFF, in the order
            // Robolectric recorded them.
            if (intent.getAction().startsWith("com.smart.xjy.notify.AUTOGUIDE_")) {
                last = intent.getAction();
            }
        }
        return last;
    }

    @Test
    public void spotGuidePlaysTheNearestSubSpotInsideItsRadius() {
        SmartService service = startService().get();
        guide(service, SmartService.AutoGuideState.ON);
        // Drops the sources recorded so far, such as the sound of switching on, so only audio
        // caused by the fixes below is checked.
        sources.clear();

        // A fix more than 30000 from every scenic: DEBUG1 still names the nearest scenic, QL, with
        // its distance, but DEBUG2 stays empty and nothing plays.
        fix(20.30, 110.60);
        ZndlSpot far = (ZndlSpot) last("com.smart.xjy.notify.DEBUG1").getSerializableExtra("spot");
        assertEquals("骑楼老街", far.name);
        assertTrue(last("com.smart.xjy.notify.DEBUG1").getDoubleExtra("dist", 0) > 30000);
        assertTrue(broadcasts("com.smart.xjy.notify.DEBUG2").isEmpty());
        assertTrue(sources.isEmpty());

        // A fix on S01, inside QL's 300 radius, makes DEBUG2 report S01 and plays S01.mp3 from the
        // media server under city 460100.
        fix(20.0461, 110.3471);
        assertEquals("骑楼老街", ((ZndlSpot) last("com.smart.xjy.notify.DEBUG1").getSerializableExtra("spot")).name);
        assertTrue(last("com.smart.xjy.notify.DEBUG1").getDoubleExtra("dist", 1000) < 300);
        assertEquals("骑楼牌坊", ((ZndlSubSpot) last("com.smart.xjy.notify.DEBUG2").getSerializableExtra("spot")).name);
        assertEquals(DataSource.toDataSource(Constants.MEDIA_SERVER_URL + "460100/S01.mp3"), sources.get(sources.size() - 1));
        guide(service, SmartService.AutoGuideState.OFF);
    }

    private Intent last(String action) {
        List<Intent> found = broadcasts(action);
        return found.get(found.size() - 1);
    }

    @Test
    public void tripGuidePlaysTheCityOfTheFixUntilStopped() {
        startService();
        // START_TRIP with id 1001 must store the trip as running, under that id, in the Trip
        // preferences.
        app.sendBroadcast(new Intent("com.smart.xjy.command.START_TRIP").putExtra("id", "1001"));
        Host.idle();
        SharedPreferences trip = app.getSharedPreferences(Constants.LOCAL_DB_TRIP, Context.MODE_PRIVATE);
        assertTrue(trip.getBoolean(Constants.LOCAL_DB_TRIP_STATE, false));
        assertEquals("1001", trip.getString(Constants.LOCAL_DB_TRIP_ID, null));

        // The geocoded city moves to the second one, so the fix should play 460200.mp3, with the
        // city code from city.xml as both folder and file name.
        Host.geocodeTo("三亚市", "吉阳区");
        fix(18.25, 109.50);
        Host.idle();
        assertEquals(DataSource.toDataSource(Constants.MEDIA_SERVER_URL + "460200/460200.mp3"), sources.get(sources.size() - 1));

        app.sendBroadcast(new Intent("com.smart.xjy.command.STOP_TRIP").putExtra("id", "1001"));
        Host.idle();
        assertFalse(trip.getBoolean(Constants.LOCAL_DB_TRIP_STATE, true));
        // STOP_TRIP must clear the trip state and stop the SoundPlayer singleton held in its
        // static player field.
        assertEquals(SoundPlayer.PlayerState.STOPPED, ((SoundPlayer) ReflectionHelpers.getStaticField(SoundPlayer.class, "player")).getState());
    }

    @Test
    public void salesAndPromotionsArePushedAndAnUnreadFeedIsFetchedAgain() throws Exception {
        // The test clears both static lists and sets the promotion try count before start. With no
        // server running yet, the helpers give empty lists, so waitFor sees non-null values and no
        // UPDATE_SALES is sent.
        ReflectionHelpers.setStaticField(SmartService.class, "mSaleData", null);
        ReflectionHelpers.setStaticField(SmartService.class, "mPromotionData", null);
        ReflectionHelpers.setStaticField(SmartService.class, "mPromotionTryCount", 3);
        startService();
        Host.waitFor(() -> ReflectionHelpers.getStaticField(SmartService.class, "mSaleData") != null
                && ReflectionHelpers.getStaticField(SmartService.class, "mPromotionData") != null);
        assertTrue(broadcasts("com.smart.xjy.notify.UPDATE_SALES").isEmpty());

        server = Host.startServer();
        // With the server up, 31 seconds of main-looper time pass for the service to read the
        // feeds again; the feed holds three sales and one promotion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Host.waitFor(() -> ((List<?>) ReflectionHelpers.getStaticField(SmartService.class, "mSaleData")).size() == 3
                && ((List<?>) ReflectionHelpers.getStaticField(SmartService.class, "mPromotionData")).size() == 1);
        // A further 61 seconds lets the periodic pushes send each sale and the promotion at least
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        List<String> titles = new ArrayList<String>();
        for (Intent sale : broadcasts("com.smart.xjy.notify.UPDATE_SALES")) {
            titles.add(((SaleData) sale.getSerializableExtra(SaleData.class.getName())).title);
        }
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("椰子糖", "海景酒店", "文昌鸡饭店")));
        assertEquals("promotion.png", ((PromotionItem) last("com.smart.xjy.notify.UPDATE_PROMOTION")
                .getSerializableExtra(PromotionItem.class.getName())).bigImg);
    }

    @Test
    public void weatherOfTheGeocodedCityIsBroadcast() throws Exception {
        server = Host.startServer();
        Host.geocodeTo("三亚市", "吉阳区");
        // Clears the static flag so that weather read by an earlier test in this process does not
        // count.
        ReflectionHelpers.setStaticField(SmartService.class, "mWeatherDataReady", false);
        startService();
        fix(18.25, 109.50);
        // Waits for the first UPDATE_WEATHER. Its payload is keyed by WeatherData's simple name,
        // unlike the other extras, which are keyed by full class names.
        Host.waitFor(() -> !broadcasts("com.smart.xjy.notify.UPDATE_WEATHER").isEmpty());
        WeatherData data = (WeatherData) last("com.smart.xjy.notify.UPDATE_WEATHER").getSerializableExtra(WeatherData.class.getSimpleName());
        assertEquals("三亚", data.cityName);
        assertEquals("30℃~23℃", data.temp1);
        assertEquals("晴", data.weather1);
    }

    @Test
    public void bindingGivesTheBinderAndDestroyStopsLocationAndCommands() {
        ServiceController<SmartService> controller = startService();
        SmartService.SmartBinder binder = (SmartService.SmartBinder) controller.get().onBind(null);
        assertSame(controller.get(), binder.getService());
        assertNotNull(binder.getAutoGuideState());
        SmartService.AutoGuideState state = binder.getAutoGuideState();
        // The handler and runnables are private fields read by reflection, so renaming them breaks
        // this test.
        Handler handler = ReflectionHelpers.getField(controller.get(), "mMyHandler");
        Runnable weatherUi = ReflectionHelpers.getField(controller.get(), "mWeatherUINotifyTaskRunnable");
        // Waits until the weather UI task is scheduled, so the check after destroy shows that
        // destroy removed it.
        Host.waitFor(() -> handler.hasCallbacks(weatherUi));
        controller.destroy();
        assertFalse(handler.hasCallbacks(weatherUi));
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(controller.get(), "mPromotionPushTaskRunnable")));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // A switch after destroy must leave the guide state unchanged, since the command receiver
        // should be gone.
        command("com.smart.xjy.command.SWITCH_LOCATION_STATE");
        assertEquals(state, binder.getAutoGuideState());
    }
}
