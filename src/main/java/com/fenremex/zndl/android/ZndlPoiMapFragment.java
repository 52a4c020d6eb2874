/*
 * Shows the POIs from the "poilist" argument as markers on a Baidu MapView and opens a popup with
 * actions when a marker is tapped. The lifecycle order matters: onCreate reads the list and the
 * user's position and opens the database, onCreateView finds the map, onViewCreated centers and
 * zooms it and adds the hidden popup, and onActivityCreated builds the marker overlay and fills
 * it. From the popup the user can start navigation in the Baidu Maps app from the stored position
 * to the marker. The user can also pass the spot's name and coordinates to a dialog on the host
 * activity.
 */
package com.fenremex.zndl.android;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenremex.zndl.android.data.TripPlanDao;
import com.fenremex.zndl.android.data.ZndlPoiInfo;
import com.fenremex.zndl.android.data.ZndlTag;
import com.fenremex.zndl.android.db.ZndlDbOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ZndlPoiMapFragment extends Fragment {
    public static final String TAG = "ZndlPoiMapFragment";

    private SQLiteDatabase mDb;
    private TripPlanDao mTripPlanDao;
    private MapView mMapView;
    private BMapManager mBMapMan;
    private MapController mMapController;
    private PoiItemizedOverlay mPoiItemOverlay;
    private View mPoiPopView;
    private ArrayList<ZndlPoiInfo> mPoiInfoList = null;

    /**
     * The user's position in plain degrees from the arguments, 0 when absent; converted to the E6
     * scale only when navigation starts.
     */
    private double mMyLatitude;
    private double mMyLongitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDb();
        // Must run before onViewCreated, because setupMapController reads this list to pick the
        // map center.
        mPoiInfoList = (ArrayList<ZndlPoiInfo>) getArguments().getSerializable("poilist");
        mMyLatitude = getArguments().getDouble("mylatitude", 0);
        mMyLongitude = getArguments().getDouble("mylongitude", 0);
    }

    private void initDb() {
        mDb = ZndlDbOpenHelper.getInstance().getWritableDatabase();
        mTripPlanDao = new TripPlanDao(mDb);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_poi_map, container, false);
        mMapView = (MapView) view.findViewById(R.id.bmapsView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMapController();

        // The popup is created once and reused; onTap moves it and rebinds its buttons for each
        // tapped marker.
        mPoiPopView = View.inflate(view.getContext(), R.layout.pop_view_poi_1, null);
        // 81: bottom, horizontally centered
        MapView.LayoutParams layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, null, 81);
        // The null point is replaced in onTap with the tapped marker's point before the popup is
        // made visible.
        mMapView.addView(mPoiPopView, layoutParam);
        mPoiPopView.setVisibility(View.GONE);

        mPoiPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPoiPopView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Drawable marker = getResources().getDrawable(R.drawable.icon_poi);
        // Built here rather than earlier because it needs mMapView from onCreateView, and
        // showPoisOnMap needs the overlay to exist.
        mPoiItemOverlay = new PoiItemizedOverlay(marker, mMapView);

        showPoisOnMap(mPoiInfoList);
    }

    private void setupMapController() {
        mMapController = mMapView.getController();
        mMapController.enableClick(true);
        // Centers on the first POI, if there is one. GeoPoint takes coordinates in degrees × 1e6,
        // and the POI fields are passed straight through in that scale.
        if (!mPoiInfoList.isEmpty()) {
            GeoPoint targetPoint = new GeoPoint(mPoiInfoList.get(0).latitude, mPoiInfoList.get(0).longitude);
            mMapController.setCenter(targetPoint);
        }
        // The zoom is set whether or not the list is empty; with no POIs the map keeps its default
        // center.
        mMapController.setZoom(16);
    }

    private void showPoisOnMap(ArrayList<ZndlPoiInfo> poiInfoList) {
        if (poiInfoList != null) {
            // Detaching and emptying the overlay, then attaching it again, makes repeated calls
            // replace markers instead of stacking them.
            mMapView.getOverlays().remove(mPoiItemOverlay);
            mPoiItemOverlay.removeAll();
            if (!mMapView.getOverlays().contains(mPoiItemOverlay)) {
                mMapView.getOverlays().add(mPoiItemOverlay);
            }

            List<OverlayItem> poiItemList = new ArrayList<OverlayItem>();
            for (ZndlPoiInfo poi : poiInfoList) {
                GeoPoint point = new GeoPoint(poi.latitude, poi.longitude);
                String title = poi.name;
                // The POI uid is carried as the item's snippet; the popup shows only the title.
                String snippet = poi.uid;// 用户自定义数据
                OverlayItem itemOverlay = new OverlayItem(point, title, snippet);
                poiItemList.add(itemOverlay);
            }

            mPoiItemOverlay.addItem(poiItemList);
            // refresh redraws the map so the new overlay items appear.
            mMapView.refresh();
        }
    }


    @Override
    public void onResume() {
        // MapView has to be told about resume and pause so it can start and stop its own rendering
        // with the fragment.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Removes the popup and other child views before the map is destroyed.
        mMapView.removeAllViewsInLayout();
        mMapView.destroy();
        super.onDestroyView();
    }

    /**
     * 用来显示poi信息的overlay类
     */
    private class PoiItemizedOverlay extends ItemizedOverlay<OverlayItem> {
        public PoiItemizedOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        /**
         * Returns true so the tap counts as handled. The button listeners are set again on every
         * tap so that each one captures this item and point.
         */
        protected boolean onTap(int i) {
            final OverlayItem item = getItem(i);
            final GeoPoint pt = item.getPoint();

            MapView.LayoutParams layoutParam = (MapView.LayoutParams) mPoiPopView.getLayoutParams();
            layoutParam.point = pt;//要移动到的点
            mMapView.updateViewLayout(mPoiPopView, layoutParam);//更新mMapView
            mPoiPopView.setVisibility(View.VISIBLE);

            TextView txtPoiName = (TextView) mPoiPopView.findViewById(R.id.textPoiName);
            txtPoiName.setText(item.getTitle()); //这里用item.getTitle()也可以就是poi.name

            Button btnSeeDetail = (Button) mPoiPopView.findViewById(R.id.btnDetail);
            btnSeeDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPoiPopView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "未提供详细信息", Toast.LENGTH_SHORT).show();
                }
            });

            Button btnNavigate = (Button) mPoiPopView.findViewById(R.id.btnNavigate);
            btnNavigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPoiPopView.setVisibility(View.GONE);
                    NaviPara para = new NaviPara();
                    // Converts degrees to the E6 integer scale GeoPoint uses, e.g. 39.915 becomes
                    // 39915000; the cast truncates any remaining fraction.
                    para.startPoint = new GeoPoint((int) (mMyLatitude * 1e6), (int) (mMyLongitude * 1e6));
                    para.startName = "我的位置";
                    para.endPoint = pt;
                    para.endName = item.getTitle();
                    try {
                        BaiduMapNavigation.openBaiduMapNavi(para, getActivity());
                    } catch (BaiduMapAppNotSupportNaviException e) {
                        // Thrown when navigation cannot be opened in the Baidu Maps app, so the
                        // user gets a toast instead of a crash.
                        Toast.makeText(getActivity(), "您尚未安装百度地图app或app版本过低", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            Button btnPutInTripPlan = (Button) mPoiPopView.findViewById(R.id.btnPutInTripPlan);
            btnPutInTripPlan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPoiPopView.setVisibility(View.GONE);
                    System.out.println("in the min.......");
                    Bundle data = new Bundle();
                    data.putString(ZndlTag.SPOT_NAME, item.getTitle());
                    // Back to degrees for the bundle, e.g. a latitudeE6 of 39915000 is stored as
                    // 39.915.
                    data.putDouble(ZndlTag.SPOT_LATITUDE, pt.getLatitudeE6() / 1e6);
                    data.putDouble(ZndlTag.SPOT_LONGITUDE, pt.getLongitudeE6() / 1e6);
                    data.putString(ZndlTag.SPOT_MINUTES, "暂时还没有建议的游玩耗时");
                    //采用动态dialog 参数是Bundle
                    if (mTripPlanDao.isTableTripPlanNameEmpty()) {
                        getActivity().showDialog(0, data);
                    } else {
                        getActivity().showDialog(1, data);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mapView) {
            mPoiPopView.setVisibility(View.GONE);
            return super.onTap(pt, mapView);
        }

    }
}
