/*
 * Renders a home-screen widget that shows a map with the current position, weather, a sale item
 * and a promotion image, all driven by broadcasts. onEnabled builds the map, binds the click
 * intents and starts an update service. onReceive first lets the base class dispatch the standard
 * widget actions, then rebinds the click intents and routes each custom action's payload to one
 * update method. Each update method touches only its own panel's views and hands them to
 * updateWidget. onDisabled stops the service.
 */
package com.fenremex.zndl.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.fenremex.zndl.android.R;
import com.fenremex.zndl.android.data.HotelSale;
import com.fenremex.zndl.android.data.PromotionDataHelper;
import com.fenremex.zndl.android.data.PromotionItem;
import com.fenremex.zndl.android.data.RestaurantSale;
import com.fenremex.zndl.android.data.SaleData;
import com.fenremex.zndl.android.data.SaleXmlDataHelper;
import com.fenremex.zndl.android.data.SpecialitySale;
import com.fenremex.zndl.android.data.WeatherData;
import com.fenremex.zndl.android.data.WeatherDataHelper;
import com.fenremex.zndl.android.data.ZndlLocation;
import com.fenremex.zndl.android.data.ZndlSpot;
import com.fenremex.zndl.android.data.ZndlSubSpot;
import com.fenremex.zndl.android.geo.TouristMap;
import com.fenremex.zndl.android.util.FileUtils;

/**
 * Widget provider for the map, weather, sale and promotion panels. Every refresh builds a new
 * RemoteViews from widget_layout and merges it into all instances of this provider, so views not set
 * on that object keep what earlier refreshes gave them.
 */
public class MapWidget extends AppWidgetProvider {

    private static final String LOG_TAG = MapWidget.class.getName();
    private static int mWidgetId;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // The static field is shared by every instance of the class, and only the first id of the
        // batch is stored.
        mWidgetId = appWidgetIds[0];
        Log.d("------------widget------Update", String.valueOf(this));
        // The base onUpdate does nothing more, so widget content comes only from the broadcasts
        // handled in onReceive.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d("------------widget------Enabled", String.valueOf(this));
        // do any startup work here, since the first widget added
        initMap(context);
        initWidget(context);

        // The service is started by action alone, and onDisabled stops it with an Intent of the
        // same action.
        startService(context);
        
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d("------------widget------Disabled", String.valueOf(this));
        
        // Runs only when the last instance is removed, so the update service stops with it.
        context.stopService(new Intent("com.smart.xjy.command.UPDATE_SERVICE"));
        
        super.onDisabled(context);
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d("------------widget------Deleted", String.valueOf(this));
        
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("------------widget------Receive", "action="+intent.getAction());
        // super.onReceive dispatches the standard widget actions to the callbacks above, so for an
        // enable broadcast initWidget runs twice: once in onEnabled and once below.
        super.onReceive(context, intent);
        
        // 为了保持每次重绘，都有相应的控制按钮
        // 需要在任何Receive函数里面都加入activity的点击监听
        initWidget(context);
        String action = intent.getAction();
        
        // Custom actions are matched by exact string. Any other action, including the standard
        // ones, ends after initWidget with no further change.
        if ("com.smart.xjy.notify.UPDATE_LOCATION".equals(action)) {
            // 更新位置
            
            ZndlLocation loc = (ZndlLocation) intent.getSerializableExtra(ZndlLocation.class.getName());
            // The sender must store the extra under the fully qualified class name of
            // ZndlLocation.
            Log.d(LOG_TAG, " -- location update : " + loc.toString());
            
            // new map object and init it
            TouristMap map = initMap(context);
            // The map comes from a fresh initMap call, with bitmaps decoded from resources on each
            // location broadcast, so no map state carries over between updates.
            Log.d(LOG_TAG, "map object = " + map);

            // 更新 widget 的地图位置
            updateMap(context, map, loc);
            
        } else if("com.smart.xjy.notify.UPDATE_SALES".equals(action)) {
            // 更新 widget 上要显示的销售商、酒店等信息
            
            SaleData data = (SaleData) intent.getSerializableExtra(SaleData.class.getName());
            // updateSale returns without touching the widget when the extra is absent.
            updateSale(context, data);
        
        } else if ("com.smart.xjy.notify.UPDATE_WEATHER".equals(action)) {
            // 更新天气
            WeatherData data = (WeatherData) intent.getSerializableExtra(WeatherData.class.getSimpleName());
            
            // Unlike the other branches, this extra is keyed by the simple class name of
            // WeatherData, so the sender must use that key.
            Log.d(LOG_TAG, "--Weather update : name="+data.cityName+", weather="+data.weather1);
            updateWeather(context, data);
        
        } else if ("com.smart.xjy.notify.AUTOGUIDE_OFF".equals(action)) {
            // 关闭自动导览
            setAutoGuideBtn(context, false);
            // The two auto-guide actions only swap the switch image. The click intent on that
            // switch stays the one set by initWidget.
            Log.d(LOG_TAG, "------------widget-----refreshWidget: Auto Guide OFF");
        
        } else if ("com.smart.xjy.notify.AUTOGUIDE_ON".equals(action)) {
            // 重新启动自动导览
            setAutoGuideBtn(context, true);
            Log.d(LOG_TAG, "------------widget-----refreshWidget: Auto Guide ON");
        } else if ("com.smart.xjy.notify.UPDATE_SPEAKING_SPOT".equals(action)) {
            // nothing to do for this message
            
        } else if ("com.smart.xjy.notify.UPDATE_PROMOTION".equals(action)) {
            
            // 更新促销信息
            PromotionItem item = (PromotionItem) intent.getSerializableExtra(PromotionItem.class.getName());
            // An absent extra makes updatePromotion return with no update.
            updatePromotion(context,item);
        } else if ("com.smart.xjy.notify.DEBUG1".equals(action)) {
            // DEBUG1 and DEBUG2 differ only in the spot type cast from the extra and the text view
            // used: debug_text1 for a ZndlSpot, debug_text2 for a ZndlSubSpot.
            RemoteViews views = getRemoteViews(context);
            
            // Missing numeric extras read as 0, so a broadcast that carries only a spot shows
            // lat=0.0, lon=0.0 and dist=0.0.
            double lat = intent.getDoubleExtra("lat", 0), 
                    lon = intent.getDoubleExtra("lon", 0), 
                    dist = intent.getDoubleExtra("dist", 0);
            int count = intent.getIntExtra("count", 0);
            ZndlSpot spot = (ZndlSpot) intent.getSerializableExtra("spot");
            
            String name = spot.name;
            String debugstr = "(" + count + ")" + "当前位置：lat=" + lat + ", lon=" + lon + "，最近景区："
                    + name + ", 实际距离=" + dist + ", 触发距离=" + spot.radius;
            
            // Because updates are partial, the debug text stays visible on later refreshes that
            // don't set it.
            views.setViewVisibility(R.id.debug_text1, View.VISIBLE);
            views.setTextViewText(R.id.debug_text1, debugstr);

            updateWidget(context, views);
        } else if ("com.smart.xjy.notify.DEBUG2".equals(action)) {
            RemoteViews views = getRemoteViews(context);
            
            double lat = intent.getDoubleExtra("lat", 0), 
                    lon = intent.getDoubleExtra("lon", 0), 
                    dist = intent.getDoubleExtra("dist", 0);
            int count = intent.getIntExtra("count", 0);
            ZndlSubSpot spot = (ZndlSubSpot) intent.getSerializableExtra("spot");
            
            String name = spot.name;
            String debugstr = "(" + count + ")" + "当前位置：lat=" + lat + ", lon=" + lon + "，最近景点："
                    + name + ", 实际距离=" + dist + ", 触发距离=" + spot.radius;
            
            views.setViewVisibility(R.id.debug_text2, View.VISIBLE);
            views.setTextViewText(R.id.debug_text2, debugstr);

            updateWidget(context, views);
        } 
    }

    private void initWidget(Context context) {
        // The RemoteViews holds only the four click bindings, so the current content of the panels
        // is left as it is.
        RemoteViews views = getRemoteViews(context);

        Intent locationIntent = new Intent("com.smart.xjy.command.SWITCH_LOCATION_STATE");
        // All four PendingIntents use request code 0 and no flags. They are told apart by action,
        // because extras take no part in PendingIntent matching, and an existing match is reused
        // with the extras it was first created with.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, locationIntent, 0);

        // The audio switch sends a broadcast, while the other three targets start activities.
        views.setOnClickPendingIntent(R.id.audio_switch, pi);
        
        Intent mapIntent = new Intent("com.smart.xjy.command.OPEN_APP_MAP");
        pi = PendingIntent.getActivity(context, 0, mapIntent, 0);
        views.setOnClickPendingIntent(R.id.map_image, pi);
        
        Intent saleIntent = new Intent("com.smart.xjy.command.OPEN_SALES");
        // The target URL comes from string resources and travels as the url extra.
        saleIntent.putExtra("url", context.getResources().getString(R.string.url_products_special_list));
        pi = PendingIntent.getActivity(context, 0, saleIntent, 0);
        views.setOnClickPendingIntent(R.id.sales_view, pi);
        
        Intent proIntent = new Intent("com.smart.xjy.command.OPEN_PROMOTION");
        proIntent.putExtra("url", context.getResources().getString(R.string.url_products_promotion));
        pi = PendingIntent.getActivity(context, 0, proIntent, 0);
        views.setOnClickPendingIntent(R.id.promotion_show, pi);
        
        updateWidget(context, views);

    }
    
    private TouristMap initMap(Context context) {
        // Builds a map for updateMap to draw on, from the bundled map drawable plus a location
        // mark. Each call returns a new object.
        TouristMap map = new TouristMap();

        // The decoded bitmap's own width and height are passed along with the four coordinates, so
        // the map works at the bitmap's decoded size.
        Bitmap originMap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.hn_map);
        
        // add map to the TouristMap object
        // 需要地图的坐标参考系对应的经纬度范围
        map.initMap(originMap, 20.365611, 108.469796, 18.048843, 111.179122,
                originMap.getWidth(), originMap.getHeight());

        // change the location mark
        map.setLocationMark(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.icon_flag_man));
        
        return map;
    }
    
    private void startService(Context context) {
        context.startService(new Intent("com.smart.xjy.command.UPDATE_SERVICE"));
    }
    
    private static void updateWeather(Context context, WeatherData data) {
        
        RemoteViews views = getRemoteViews(context);
        // weather1 picks both the icon, through WeatherDataHelper, and the weather text, while
        // temp1 fills the temperature.
        views.setImageViewBitmap(R.id.weather_image, WeatherDataHelper.getWeatherImage(context, data.weather1));
        views.setTextViewText(R.id.weather_text_date, data.date);
        views.setTextViewText(R.id.weather_text_city, data.cityName);
        views.setTextViewText(R.id.weather_text_temp, data.temp1);
        views.setTextViewText(R.id.weather_text_weather, data.weather1);

        updateWidget(context, views);
    }
    
    private static void setAutoGuideBtn(Context context, boolean on) {
        RemoteViews views = getRemoteViews(context);
        // The bitmap is decoded from resources on each call and sent inside the RemoteViews.
        if (on) {
            views.setImageViewBitmap(R.id.audio_switch, 
                    BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.down_btn_on));
        } else {
            views.setImageViewBitmap(R.id.audio_switch, 
                    BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.down_btn_off));
        }
        updateWidget(context, views);
    }
    
    private static void updateMap(Context context, TouristMap mapObj, ZndlLocation locationObj) {
        // If either argument is null, an error is logged and the widget is left unchanged.
        if (mapObj == null || locationObj == null) {
            Log.e(LOG_TAG, "--refreshMap: wrong para! :mapobj=" + mapObj + ", locationobj=" + locationObj);
            return;
        }
        
        // The location must be set before getScreenImage so that the regenerated image reflects
        // it.
        mapObj.setLocationData(locationObj);

        // 重新生成地图
        Bitmap newBitmap = mapObj.getScreenImage();
        
        // update the image
        RemoteViews views = getRemoteViews(context);
        // The whole regenerated bitmap is sent with the update.
        views.setImageViewBitmap(R.id.map_image, newBitmap);

        // 更新窗口
        updateWidget(context, views);
    }
    
    private static void updateSale(Context context, SaleData saleData) {
        if (saleData == null) {
            return;
        }
        
        RemoteViews views = getRemoteViews(context);
        
        // The sales panel becomes visible with the first sale received, and partial updates keep
        // it visible afterwards.
        views.setViewVisibility(R.id.sales_view, View.VISIBLE);
        // The picture is read from the sale cache directory, using the file name in saleData.pic.
        views.setImageViewBitmap(R.id.sale_image, 
                FileUtils.readImageFromStorage(SaleXmlDataHelper.getCacheDir(), saleData.pic));
        views.setTextViewText(R.id.sale_title, saleData.title);
        
        String content1= null;
        // A SpecialitySale fills widget_sale_price with listPrice and then salePrice. Hotels and
        // restaurants show meanPrice as is. Any other subclass leaves content1 null when it is
        // set.
        if (saleData instanceof SpecialitySale) {
            content1 = String.format(context.getResources().getString(R.string.widget_sale_price), 
                    ((SpecialitySale)saleData).listPrice, ((SpecialitySale)saleData).salePrice);
        } else if (saleData instanceof HotelSale) {
            content1 = ((HotelSale)saleData).meanPrice;
        } else if (saleData instanceof RestaurantSale) {
            content1 = ((RestaurantSale)saleData).meanPrice;
        }
        views.setTextViewText(R.id.sale_content1, content1);

        updateWidget(context, views);
    }
    
    private static void updatePromotion(Context context, PromotionItem pItem) {
        if (pItem == null) {
            return;
        }
        
        RemoteViews views = getRemoteViews(context);
        
        views.setImageViewBitmap(R.id.promotion_show, 
                FileUtils.readImageFromStorage(PromotionDataHelper.getCacheDir(), pItem.bigImg));
        // The image is set before the view is shown, and both changes go out in one update.
        views.setViewVisibility(R.id.promotion_show, View.VISIBLE);

        updateWidget(context, views);
    }
    
    private static RemoteViews getRemoteViews(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout);
    }
    
    /**
     * Merges the same views into every instance of this provider.
     */
    private static void updateWidget(Context context, RemoteViews views) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // getAppWidgetIds lists every placed instance of this provider, and an empty array means
        // no instance receives the views.
        mgr.partiallyUpdateAppWidget(mgr.getAppWidgetIds(new ComponentName(context, MapWidget.class)), views);
    }
}
