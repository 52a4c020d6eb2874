/*
 * Drives the app end to end under Robolectric against the server from Host.startServer. It prints
 * what came out, and saves the map to target/start/widget_map.png, without asserting anything.
 * Host.idle and the main looper's idleFor give the service's background work and its delayed posts
 * time to finish before the widget views are read.
 */
package com.fenremex.zndl.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenremex.zndl.android.data.ZndlPoiInfo;
import com.fenremex.zndl.android.host.Host;
import com.fenremex.zndl.android.widget.MapWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * The start (mvn -q test -Pstart): the host's part only. Robolectric creates the Application from
 * the manifest; this adds and enables the widget as a launcher does, creates the service the
 * widget starts, feeds a location fix to Android's LocationManager, prints what the widget shows,
 * then opens the feedback and POI screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = Host.startServer();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        // The shadow makes a widget instance from widget_layout and returns its id, which the
        // UPDATE broadcast below carries in EXTRA_APPWIDGET_IDS.
        int widgetId = shadowOf(awm).createWidget(MapWidget.class, R.layout.widget_layout);
        new MapWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        new MapWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        // getNextStartedService returns the intent the widget passed to startService. Robolectric
        // does not run started services by itself, so the service is built here from that same
        // intent.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        System.out.println("widget started service: " + serviceIntent.getAction());
        Robolectric.buildService(SmartService.class, serviceIntent).create().startCommand(0, 1);

        // Sets the city and district that the reverse geocode of the fix below is expected to
        // give.
        Host.geocodeTo("海口市", "龙华区");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(20.02);
        fix.setLongitude(110.32);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // A hundred rounds of Host.idle with 50 ms sleeps, about five seconds in all, let work off
        // the main looper finish and post back.
        for (int i = 0; i < 100; i++) {
            Host.idle();
            Thread.sleep(50);
        }
        // Moving the main looper's clock 15 seconds forward runs every post delayed by up to that
        // long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Host.idle();

        View widget = shadowOf(awm).getViewFor(widgetId);
        // The map image is expected to hold a BitmapDrawable; any other drawable makes this cast
        // throw.
        Bitmap map = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.map_image)).getDrawable()).getBitmap();
        File mapFile = new File("target/start/widget_map.png");
        mapFile.getParentFile().mkdirs();
        map.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(mapFile));
        System.out.println("widget map_image: " + map.getWidth() + "x" + map.getHeight() + ", saved to " + mapFile);
        for (int id : new int[] {R.id.weather_text_date, R.id.weather_text_city, R.id.weather_text_temp, R.id.weather_text_weather,
                R.id.sale_title, R.id.sale_content1, R.id.debug_text1, R.id.debug_text2}) {
            TextView text = (TextView) widget.findViewById(id);
            // Hidden views print (hidden) instead of whatever text they hold.
            System.out.println("widget " + app.getResources().getResourceEntryName(id) + ": "
                    + (text.getVisibility() == View.VISIBLE ? text.getText() : "(hidden)"));
        }
        System.out.println("widget promotion_show: " + (widget.findViewById(R.id.promotion_show).getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        ZndlFeedbackActivity feedback = Robolectric.buildActivity(ZndlFeedbackActivity.class).setup().get();
        System.out.println("feedback screen up: " + feedback.getClass().getSimpleName() + ", "
                + ((TextView) feedback.findViewById(R.id.btnTitleSubmit)).getText());
        ArrayList<ZndlPoiInfo> pois = new ArrayList<ZndlPoiInfo>();
        ZndlPoiInfo poi = new ZndlPoiInfo();
        poi.name = "骑楼老街";
        poi.address = "海口市中山路";
        poi.latitude = 20046000;
        poi.longitude = 110347000;
        pois.add(poi);
        // The list goes in as the poilist extra, which showFragment hands to the list fragment
        // shown first, so listPoi exists once setup returns.
        ZndlPoiResultActivity poiScreen = Robolectric.buildActivity(ZndlPoiResultActivity.class,
                new Intent().putExtra("poilist", pois)).setup().get();
        System.out.println("POI screen up: " + poiScreen.getClass().getSimpleName() + ", "
                + poiScreen.findViewById(R.id.listPoi).getClass().getSimpleName() + " of " + pois.size() + " POI");
        server.stop();
    }
}
