package com.fenremex.zndl.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenremex.zndl.android.R;
import com.fenremex.zndl.android.data.ZndlLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapWidgetTest {
    private Application app;
    private AppWidgetManager awm;
    private int widgetId;

    @Before
    public void addWidget() {
        app = RuntimeEnvironment.getApplication();
        awm = AppWidgetManager.getInstance(app);
        widgetId = shadowOf(awm).createWidget(MapWidget.class, R.layout.widget_layout);
        new MapWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
    }

    private View widget() {
        return shadowOf(awm).getViewFor(widgetId);
    }

    @Test
    public void enabledStartsServiceAndSetsClickTargets() {
        assertEquals("com.smart.xjy.command.UPDATE_SERVICE", shadowOf(app).getNextStartedService().getAction());
        widget().findViewById(R.id.audio_switch).performClick();
        assertEquals("com.smart.xjy.command.SWITCH_LOCATION_STATE", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void locationMovesTheMark() {
        Bitmap haikou = mapAfterFix(20.02, 110.32);
        Bitmap sanya = mapAfterFix(18.25, 109.50);
        int[] atHaikou = pixelOf(haikou, 20.02, 110.32);
        int[] atSanya = pixelOf(sanya, 18.25, 109.50);
        assertEquals(Color.rgb(220, 30, 30), haikou.getPixel(atHaikou[0], atHaikou[1]));
        assertEquals(Color.rgb(220, 30, 30), sanya.getPixel(atSanya[0], atSanya[1]));
        assertNotEquals(Color.rgb(220, 30, 30), sanya.getPixel(atHaikou[0], atHaikou[1]));
    }

    /** Where the widget's map of Hainan (20.365611N 108.469796E to 18.048843N 111.179122E) shows a point. */
    private static int[] pixelOf(Bitmap map, double lat, double lon) {
        return new int[] {(int) ((lon - 108.469796) / (111.179122 - 108.469796) * map.getWidth()),
                (int) ((20.365611 - lat) / (20.365611 - 18.048843) * map.getHeight())};
    }

    private Bitmap mapAfterFix(double lat, double lon) {
        Intent intent = new Intent("com.smart.xjy.notify.UPDATE_LOCATION");
        intent.putExtra(ZndlLocation.class.getName(), new ZndlLocation(lat, lon));
        new MapWidget().onReceive(app, intent);
        return ((BitmapDrawable) ((ImageView) widget().findViewById(R.id.map_image)).getDrawable()).getBitmap();
    }
}
