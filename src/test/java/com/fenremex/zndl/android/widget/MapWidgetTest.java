/*
 * Tests MapWidget by passing broadcasts straight to new instances of its receiver and reading the
 * view that Robolectric's widget host builds for one widget. Each test starts with a widget
 * created from widget_layout and an ENABLED broadcast. Location, weather, sale, promotion,
 * guide-state and debug updates then arrive as actions with extras. The helpers read the result
 * back as text, the centre colour of the switch image, the map bitmap or the page a tap opens. One
 * test rebuilds the widget view to check that every panel and tap target survives in what the host
 * kept.
 */
package com.fenremex.zndl.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenremex.zndl.android.R;
import com.fenremex.zndl.android.SmartService;
import com.fenremex.zndl.android.ZndlWebShowActivity;
import com.fenremex.zndl.android.data.HotelSale;
import com.fenremex.zndl.android.data.PromotionDataHelper;
import com.fenremex.zndl.android.data.PromotionItem;
import com.fenremex.zndl.android.data.RestaurantSale;
import com.fenremex.zndl.android.data.SaleData;
import com.fenremex.zndl.android.data.SaleXmlDataHelper;
import com.fenremex.zndl.android.data.SpecialitySale;
import com.fenremex.zndl.android.data.WeatherData;
import com.fenremex.zndl.android.data.ZndlLocation;
import com.fenremex.zndl.android.data.ZndlSpot;
import com.fenremex.zndl.android.data.ZndlSubSpot;
import com.fenremex.zndl.android.host.Host;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        // The shadow host inflates the layout for this provider and returns the new widget id. The
        // ENABLED broadcast is delivered by hand, since no system sends it.
        widgetId = shadowOf(awm).createWidget(MapWidget.class, R.layout.widget_layout);
        new MapWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
    }

    private View widget() {
        // Fetched on each call because updates may replace the host's view.
        return shadowOf(awm).getViewFor(widgetId);
    }

    @Test
    public void enabledStartsServiceAndSetsClickTargets() {
        // Enabling must start the service with this command action.
        assertEquals("com.smart.xjy.command.UPDATE_SERVICE", shadowOf(app).getNextStartedService().getAction());
        widget().findViewById(R.id.audio_switch).performClick();
        // A tap on the switch must send a broadcast, the most recent one recorded, with the
        // location-switch action.
        assertEquals("com.smart.xjy.command.SWITCH_LOCATION_STATE", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void locationMovesTheMark() {
        // Two fixes in turn; each map must have the red mark at its own point.
        Bitmap haikou = mapAfterFix(20.02, 110.32);
        Bitmap sanya = mapAfterFix(18.25, 109.50);
        int[] atHaikou = pixelOf(haikou, 20.02, 110.32);
        int[] atSanya = pixelOf(sanya, 18.25, 109.50);
        assertEquals(Color.rgb(220, 30, 30), haikou.getPixel(atHaikou[0], atHaikou[1]));
        assertEquals(Color.rgb(220, 30, 30), sanya.getPixel(atSanya[0], atSanya[1]));
        // The Haikou pixel is not red on the Sanya map, so the mark moved instead of being added.
        assertNotEquals(Color.rgb(220, 30, 30), sanya.getPixel(atHaikou[0], atHaikou[1]));
    }

    /** Where the widget's map of Hainan (20.365611N 108.469796E to 18.048843N 111.179122E) shows a point. */
    private static int[] pixelOf(Bitmap map, double lat, double lon) {
        // Linear placement: x runs east from the west edge and y runs south from the north edge,
        // since pixel rows grow downward. For 20.02N 110.32E, x ≈ 1.8502 / 2.7093 ≈ 0.683 of the
        // width and y ≈ 0.3456 / 2.3168 ≈ 0.149 of the height, truncated by the int cast.
        return new int[] {(int) ((lon - 108.469796) / (111.179122 - 108.469796) * map.getWidth()),
                (int) ((20.365611 - lat) / (20.365611 - 18.048843) * map.getHeight())};
    }

    @Test
    public void weatherShowsDateCityTemperatureAndImage() {
        WeatherData data = new WeatherData();
        data.date = "2026年12月16日";
        data.cityName = "海口";
        data.temp1 = "28℃~21℃";
        data.weather1 = "多云";
        Intent intent = new Intent("com.smart.xjy.notify.UPDATE_WEATHER");
        // The weather extra is keyed by the simple class name, while the sale, promotion and
        // location extras use the full name.
        intent.putExtra(WeatherData.class.getSimpleName(), data);
        new MapWidget().onReceive(app, intent);
        assertEquals("2026年12月16日", text(R.id.weather_text_date));
        assertEquals("海口", text(R.id.weather_text_city));
        assertEquals("28℃~21℃", text(R.id.weather_text_temp));
        assertEquals("多云", text(R.id.weather_text_weather));
        assertNotNull(((ImageView) widget().findViewById(R.id.weather_image)).getDrawable());
    }

    @Test
    public void salesShowPictureTitleAndPriceByKind() throws Exception {
        // The widget loads the sale picture by file name from this cache directory, so the image
        // must be written there first.
        new File(SaleXmlDataHelper.getCacheDir()).mkdirs();
        Bitmap pic = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.BLUE);
        pic.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(SaleXmlDataHelper.getCacheDir(), "sale.png")));
        SpecialitySale speciality = new SpecialitySale();
        speciality.title = "椰子糖";
        speciality.pic = "sale.png";
        speciality.listPrice = "30元";
        speciality.salePrice = "20元";
        sendSale(speciality);
        assertEquals(View.VISIBLE, widget().findViewById(R.id.sales_view).getVisibility());
        assertEquals("椰子糖", text(R.id.sale_title));
        // A speciality sale shows both prices through the widget_sale_price format.
        assertEquals(app.getString(R.string.widget_sale_price, "30元", "20元"), text(R.id.sale_content1));
        // The blue pixel shows that the cached picture itself was loaded.
        assertEquals(Color.BLUE, ((BitmapDrawable) ((ImageView) widget().findViewById(R.id.sale_image)).getDrawable()).getBitmap().getPixel(1, 1));
        HotelSale hotel = new HotelSale();
        hotel.title = "海景酒店";
        hotel.meanPrice = "人均480元";
        sendSale(hotel);
        // Hotel and restaurant sales put their mean price in the same field; the restaurant has no
        // title.
        assertEquals("人均480元", text(R.id.sale_content1));
        RestaurantSale restaurant = new RestaurantSale();
        restaurant.meanPrice = "人均60元";
        sendSale(restaurant);
        assertEquals("人均60元", text(R.id.sale_content1));
    }

    @Test
    public void promotionSwitchAndDebugLinesShow() throws Exception {
        new File(PromotionDataHelper.getCacheDir()).mkdirs();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(new File(PromotionDataHelper.getCacheDir(), "promotion.png")));
        PromotionItem item = new PromotionItem();
        item.bigImg = "promotion.png";
        Intent intent = new Intent("com.smart.xjy.notify.UPDATE_PROMOTION");
        intent.putExtra(PromotionItem.class.getName(), item);
        new MapWidget().onReceive(app, intent);
        assertEquals(View.VISIBLE, widget().findViewById(R.id.promotion_show).getVisibility());
        assertNotNull(((ImageView) widget().findViewById(R.id.promotion_show)).getDrawable());

        new MapWidget().onReceive(app, new Intent("com.smart.xjy.notify.AUTOGUIDE_ON"));
        // On is drawn green and off grey, read at the centre of the switch image.
        assertEquals(Color.rgb(46, 160, 67), switchColor());
        new MapWidget().onReceive(app, new Intent("com.smart.xjy.notify.AUTOGUIDE_OFF"));
        assertEquals(Color.rgb(128, 128, 128), switchColor());

        ZndlSpot spot = new ZndlSpot();
        spot.name = "骑楼老街";
        spot.radius = 300;
        // The distance is a double, so it appears as 120.0 in the debug line.
        new MapWidget().onReceive(app, new Intent("com.smart.xjy.notify.DEBUG1").putExtra("spot", spot).putExtra("dist", 120.0));
        assertTrue(text(R.id.debug_text1).contains("最近景区：骑楼老街, 实际距离=120.0, 触发距离=300"));
        ZndlSubSpot subSpot = new ZndlSubSpot();
        subSpot.name = "骑楼牌坊";
        new MapWidget().onReceive(app, new Intent("com.smart.xjy.notify.DEBUG2").putExtra("spot", subSpot));
        assertTrue(text(R.id.debug_text2).contains("最近景点：骑楼牌坊"));
    }

    @Test
    public void tapsSwitchTheGuideAndOpenPages() {
        // The real service is built and bound so the test can read the guide state it holds.
        SmartService.SmartBinder binder = (SmartService.SmartBinder) Robolectric.buildService(SmartService.class,
                new Intent("com.smart.xjy.command.UPDATE_SERVICE")).create().get().onBind(null);
        SmartService.AutoGuideState before = binder.getAutoGuideState();
        widget().findViewById(R.id.audio_switch).performClick();
        // Idling lets the broadcast from the tap reach the service before its state is compared.
        Host.idle();
        assertNotEquals(before, binder.getAutoGuideState());
        // Whichever state resulted, the switch must show its colour.
        assertEquals(binder.getAutoGuideState() == SmartService.AutoGuideState.ON ? Color.rgb(46, 160, 67) : Color.rgb(128, 128, 128), switchColor());

        widget().findViewById(R.id.sales_view).performClick();
        assertEquals(app.getString(R.string.url_products_special_list), openedPage());
        widget().findViewById(R.id.promotion_show).performClick();
        assertEquals(app.getString(R.string.url_products_promotion), openedPage());
    }

    @Test
    public void panelsAndTapsOutlastLaterUpdatesWhenTheHostRebuildsTheWidget() {
        HotelSale hotel = new HotelSale();
        hotel.title = "海景酒店";
        sendSale(hotel);
        mapAfterFix(20.02, 110.32);
        WeatherData data = new WeatherData();
        data.cityName = "海口";
        data.weather1 = "多云";
        new MapWidget().onReceive(app, new Intent("com.smart.xjy.notify.UPDATE_WEATHER").putExtra(WeatherData.class.getSimpleName(), data));
        shadowOf(awm).reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        assertEquals("海景酒店", text(R.id.sale_title));
        assertEquals("海口", text(R.id.weather_text_city));
        Bitmap map = ((BitmapDrawable) ((ImageView) widget().findViewById(R.id.map_image)).getDrawable()).getBitmap();
        int[] atHaikou = pixelOf(map, 20.02, 110.32);
        assertEquals(Color.rgb(220, 30, 30), map.getPixel(atHaikou[0], atHaikou[1]));
        widget().findViewById(R.id.sales_view).performClick();
        // The tap must start an activity whose url extra is the special-products page.
        assertEquals(app.getString(R.string.url_products_special_list), shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void serviceStopsOnlyWithTheLastWidget() {
        // A second widget is added so that deleting it leaves one still present.
        int second = shadowOf(awm).createWidget(MapWidget.class, R.layout.widget_layout);
        new MapWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, second));
        // Null means no service was stopped.
        assertNull(shadowOf(app).getNextStoppedService());
        new MapWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals("com.smart.xjy.command.UPDATE_SERVICE", shadowOf(app).getNextStoppedService().getAction());
    }

    private String openedPage() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent must resolve to ZndlWebShowActivity. The activity is then run so its
        // WebView's last loaded URL can be returned.
        assertEquals(ZndlWebShowActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ZndlWebShowActivity activity = Robolectric.buildActivity(ZndlWebShowActivity.class, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private int switchColor() {
        Bitmap b = ((BitmapDrawable) ((ImageView) widget().findViewById(R.id.audio_switch)).getDrawable()).getBitmap();
        // The centre pixel stands for the switch's colour.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private void sendSale(SaleData sale) {
        Intent intent = new Intent("com.smart.xjy.notify.UPDATE_SALES");
        // The key is SaleData's name for every subclass sent.
        intent.putExtra(SaleData.class.getName(), sale);
        new MapWidget().onReceive(app, intent);
    }

    private String text(int id) {
        return ((TextView) widget().findViewById(id)).getText().toString();
    }

    private Bitmap mapAfterFix(double lat, double lon) {
        Intent intent = new Intent("com.smart.xjy.notify.UPDATE_LOCATION");
        intent.putExtra(ZndlLocation.class.getName(), new ZndlLocation(lat, lon));
        new MapWidget().onReceive(app, intent);
        // Returns the bitmap the map image shows after this fix.
        return ((BitmapDrawable) ((ImageView) widget().findViewById(R.id.map_image)).getDrawable()).getBitmap();
    }
}
