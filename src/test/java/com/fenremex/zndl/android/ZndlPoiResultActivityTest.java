/*
 * Robolectric tests of the POI result screen. open() passes a list of ZndlPoiInfo under "poilist",
 * along with the user's position, through the intent and builds a visible activity. The list shows
 * one row per POI, or else an empty text. btnShowAllInMap switches to the map, where openMap
 * places two markers. tap() sends touch events relative to the map centre, and popup() reaches the
 * marker popup through its detail button, so the tests can exercise the popup's detail, navigate
 * and add-to-trip-plan buttons and check toasts, started intents, dialogs and database rows.
 */
package com.fenremex.zndl.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.fenremex.zndl.android.data.TripPlanDao;
import com.fenremex.zndl.android.data.ZndlPoiInfo;
import com.fenremex.zndl.android.db.ZndlDbOpenHelper;
import com.fenremex.zndl.android.host.Host;
import com.fenremex.zndl.android.util.TripPlanUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZndlPoiResultActivityTest {
    private ZndlPoiResultActivity activity;

    /**
     * Latitude and longitude are in millionths of a degree: 20046000 is 20.046, which the navigate
     * test expects as "latlng:20.046,110.347".
     */
    private static ZndlPoiInfo poi(String name, int lat, int lon) {
        ZndlPoiInfo poi = new ZndlPoiInfo();
        poi.name = name;
        poi.address = name + "路1号";
        poi.phoneNum = "0898-6600000";
        poi.latitude = lat;
        poi.longitude = lon;
        return poi;
    }

    private void open(ArrayList<ZndlPoiInfo> pois) {
        // The user's position, 20.0 and 110.3, becomes the origin of the navigation URI.
        Intent intent = new Intent().putExtra("poilist", pois).putExtra("mylatitude", 20.0).putExtra("mylongitude", 110.3);
        // visible() attaches the window, so the map gets a size for tap() to measure from.
        activity = Robolectric.buildActivity(ZndlPoiResultActivity.class, intent).setup().visible().get();
    }

    private void openMap() {
        ArrayList<ZndlPoiInfo> pois = new ArrayList<ZndlPoiInfo>();
        pois.add(poi("骑楼老街", 20046000, 110347000));
        pois.add(poi("钟楼", 20045500, 110348000));
        open(pois);
        // Host.idle runs the work this click posted, so the map and its overlays exist before the
        // tests touch them.
        activity.findViewById(R.id.btnShowAllInMap).performClick();
        Host.idle();
    }

    private MapView map() {
        return (MapView) activity.findViewById(R.id.bmapsView);
    }

    /** A user's tap dx, dy pixels from the map's centre. */
    private void tap(int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        // tap(0, 0) hits the exact centre. The tests expect it to select the first POI, and an
        // offset of 47, 23 to select the second.
        float x = map().getWidth() / 2f + dx;
        float y = map().getHeight() / 2f + dy;
        // A down event and an up event at the same point, 50 ms apart, make a single tap.
        map().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private View popup() {
        // The popup's root view sits two levels above btnDetail, and its visibility and texts are
        // read from there.
        return (View) map().findViewById(R.id.btnDetail).getParent().getParent();
    }

    @Test
    public void listShowsEachPoiOrTheEmptyText() {
        ArrayList<ZndlPoiInfo> pois = new ArrayList<ZndlPoiInfo>();
        pois.add(poi("骑楼老街", 20046000, 110347000));
        open(pois);
        ListView list = (ListView) activity.findViewById(R.id.listPoi);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("骑楼老街", ((TextView) row.findViewById(R.id.textPoiName)).getText().toString());
        assertEquals("骑楼老街路1号", ((TextView) row.findViewById(R.id.textPoiAddress)).getText().toString());
        assertEquals("0898-6600000", ((TextView) row.findViewById(R.id.textPoiPhoneNum)).getText().toString());

        // Reopening with an empty list replaces the activity, and the list's empty view then shows
        // its text.
        open(new ArrayList<ZndlPoiInfo>());
        ListView empty = (ListView) activity.findViewById(R.id.listPoi);
        assertEquals(View.VISIBLE, empty.getEmptyView().getVisibility());
        assertEquals("无符合条件的结果", ((TextView) empty.getEmptyView()).getText().toString());
        activity.findViewById(R.id.btnShowAllInMap).performClick();
        Host.idle();
        // Once the map is shown, the empty view is no longer attached to any parent.
        assertNull(empty.getEmptyView().getParent());
    }

    @Test
    public void mapMarkersOpenThePopupAndATapElsewhereClosesIt() {
        openMap();
        // The first overlay holds one item for each POI, which is two here.
        assertEquals(2, ((com.baidu.mapapi.map.ItemizedOverlay<?>) map().getOverlays().get(0)).size());
        tap(0, 0);
        assertEquals(View.VISIBLE, popup().getVisibility());
        assertEquals("骑楼老街", ((TextView) popup().findViewById(R.id.textPoiName)).getText().toString());
        // Tapping the second marker swaps the popup's content while the popup stays open.
        tap(47, 23);
        assertEquals("钟楼", ((TextView) popup().findViewById(R.id.textPoiName)).getText().toString());
        // These POIs carry no detail, so the detail button only shows a toast.
        popup().findViewById(R.id.btnDetail).performClick();
        assertEquals("未提供详细信息", ShadowToast.getTextOfLatestToast());
        tap(0, 0);
        // A tap far from both markers hides the popup.
        tap(-150, -150);
        assertEquals(View.GONE, popup().getVisibility());
    }

    @Test
    public void navigateStartsTheMapAppOrSaysItIsMissing() {
        openMap();
        tap(0, 0);
        popup().findViewById(R.id.btnNavigate).performClick();
        // No package with the map app's name is installed yet, so navigation only shows a toast.
        assertEquals("您尚未安装百度地图app或app版本过低", ShadowToast.getTextOfLatestToast());

        PackageInfo mapApp = new PackageInfo();
        mapApp.packageName = "com.baidu.BaiduMap";
        // Registering a package with this name in the shadow package manager lets the activity
        // find the map app.
        shadowOf(activity.getPackageManager()).installPackage(mapApp);
        tap(0, 0);
        popup().findViewById(R.id.btnNavigate).performClick();
        Intent navi = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navi.getPackage());
        // The origin is percent-encoded in the raw URI, whereas getQueryParameter returns the
        // destination decoded, with the first POI's coordinates converted from E6 values.
        assertTrue(navi.getData().toString().contains("latlng%3A20.0%2C110.3%7Cname%3A%E6%88%91%E7%9A%84%E4%BD%8D%E7%BD%AE"));
        assertTrue(navi.getData().getQueryParameter("destination").startsWith("latlng:20.046,110.347|name:骑楼老街"));
    }

    @Test
    public void addToTripPlanMakesTheDefaultPlanOrUsesThePickedOne() {
        openMap();
        // Reads the same singleton database the activity writes to, so rows added through the
        // popup can be checked here.
        TripPlanDao dao = new TripPlanDao(ZndlDbOpenHelper.getInstance().getWritableDatabase());
        tap(0, 0);
        popup().findViewById(R.id.btnPutInTripPlan).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(first).getMessage().toString().contains("骑楼老街"));
        // Before any plan exists, a confirm dialog names the spot, and pressing its positive
        // button creates the default plan and adds the spot to it.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        String defaultId = String.valueOf(dao.getTripPlanIdByName(TripPlanUtils.DEFAULT_TRIP_PLAN_NAME));
        assertTrue(dao.tripPlanItemExists(defaultId, "骑楼老街"));

        // With a second plan present, the button offers a list of two plans, and index 1 is the
        // one added here.
        int otherId = (int) dao.addTripPlanName("海南环岛");
        tap(47, 23);
        popup().findViewById(R.id.btnPutInTripPlan).performClick();
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("钟楼", shadowOf(pick).getTitle().toString());
        assertEquals(2, pick.getListView().getAdapter().getCount());
        shadowOf(pick).clickOnItem(1);
        Host.idle();
        assertTrue(dao.tripPlanItemExists(String.valueOf(otherId), "钟楼"));

        tap(47, 23);
        popup().findViewById(R.id.btnPutInTripPlan).performClick();
        // Adding the same spot to the same plan again is refused with a toast, and the plan keeps
        // a single item.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已在该游程中"));
        assertEquals(1, TripPlanUtils.getTripPlanItemList(dao, String.valueOf(otherId)).size());
    }
}
