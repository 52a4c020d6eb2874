/*
 * Robolectric tests of the trip plan data layer. They use the database from ZndlDbOpenHelper's
 * shared instance and a server that is started before each test and stopped after it. importTrip
 * runs TripPlanDataHelper.getTripById and waits until the listener reports an id, and the tests
 * then check the rows that TripPlanDao holds. Other tests cover UpdateAllTripTask's completion
 * message, route text read by TripRouteDataHelper and drawn by GrapOverlay and TrackOverlay,
 * direct DAO operations, and the XML trip-plan files TripPlanUtils keeps on the SD card.
 */
package com.fenremex.zndl.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenremex.zndl.android.Constants;
import com.fenremex.zndl.android.db.ZndlDbOpenHelper;
import com.fenremex.zndl.android.exception.ZndlAndroidException;
import com.fenremex.zndl.android.host.Host;
import com.fenremex.zndl.android.overlay.GrapOverlay;
import com.fenremex.zndl.android.overlay.TrackOverlay;
import com.fenremex.zndl.android.util.FileUtils;
import com.fenremex.zndl.android.util.TripPlanUtils;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TripPlanTest {
    private StandInServer server;
    private TripPlanDao dao;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // Uses the shared helper's database, so rows from earlier imports within a test remain
        // visible to later ones.
        dao = new TripPlanDao(ZndlDbOpenHelper.getInstance().getWritableDatabase());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String importTrip(String id) {
        // A one-element array lets the anonymous listener store the id, since a captured local
        // variable cannot be reassigned.
        final String[] ready = new String[1];
        TripPlanDataHelper helper = new TripPlanDataHelper(dao);
        helper.setOnTripDataReadyListener(new TripPlanDataHelper.OnTripDataReadyListener() {
            @Override
            public void onTripDataReady(String readyId) {
                ready[0] = readyId;
            }
        });
        helper.getTripById(id);
        // getTripById completes asynchronously. This idles the main looper until the listener has
        // fired, failing after ten seconds.
        Host.waitFor(() -> ready[0] != null);
        return ready[0];
    }

    private static ArrayList<ZndlTripPlan> items(TripPlanDao dao, String planId) {
        // Passes null as the third argument. The two-argument overload used elsewhere returns maps
        // holding "tripplan" and "itemid" instead.
        return TripPlanUtils.getTripPlanItemList(dao, planId, null);
    }

    @Test
    public void tripImportFillsTheTablesOnceAndReplacesOnUpdate() {
        assertEquals("1001", importTrip("1001"));
        assertTrue(dao.tripPlanNameExists("海口一日游"));
        assertTrue(dao.tripPlanDateExists("1001", "2026-12-20"));
        ArrayList<ZndlTripPlan> plan = items(dao, "1001");
        assertEquals(2, plan.size());
        assertEquals("骑楼老街", plan.get(0).spotTitle);
        assertEquals("qilou", plan.get(0).spotName);
        assertEquals(20.046, plan.get(0).latitude, 1e-9);
        assertEquals(110.253, plan.get(1).longitude, 1e-9);
        assertEquals("海口西海岸的沙滩。", plan.get(1).content);
        assertEquals("14:00", plan.get(1).startTime);

        // Importing the same trip a second time leaves two items, not four.
        importTrip("1001");
        assertEquals(2, items(dao, "1001").size());

        importTrip("1002");
        Map<String, Object> firstItem = TripPlanUtils.getTripPlanItemList(dao, "1002").get(0);
        // Deletes one item and renames the plan locally; the next import must restore the server's
        // name and both items.
        dao.deleteTripPlanItemById(String.valueOf(firstItem.get("itemid")));
        dao.gophyUpdateTripPlanNameById(1002, name("三亚游"));
        importTrip("1002");
        assertTrue(dao.tripPlanNameExists("三亚两日游"));
        assertFalse(dao.tripPlanNameExists("三亚游"));
        assertEquals(2, items(dao, "1002").size());
        assertEquals("三亚湾", items(dao, "1002").get(0).spotTitle);
        assertEquals(18.262, items(dao, "1002").get(0).latitude, 1e-9);

        // The listener still reports trip 1003, but no plan or date row is kept for it.
        importTrip("1003");
        assertFalse(dao.tripPlanIdExists("1003"));
        assertFalse(dao.tripPlanDateExists("1003", "2026-12-23"));
    }

    private static ZndlTripName name(String text) {
        ZndlTripName name = new ZndlTripName();
        name.TripPlanName = text;
        return name;
    }

    @Test
    public void updateAllTripsImportsEveryTripOfTheList() {
        final Message[] done = new Message[1];
        new UpdateAllTripTask(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because Android recycles a dispatched Message after
                // handleMessage returns.
                done[0] = Message.obtain(msg);
            }
        }).execute(dao);
        // Keeps the first message the handler receives. It must carry what 4, and by then both
        // trips are stored.
        Host.waitFor(() -> done[0] != null);
        assertEquals(4, done[0].what);
        assertTrue(dao.tripPlanIdExists("1001"));
        assertTrue(dao.tripPlanIdExists("1002"));
        assertEquals(2, items(dao, "1002").size());
    }

    @Test
    public void routesAreDrawnAsOnePolylineOrATrack() {
        Map<String, String> routes = new TripRouteDataHelper(Constants.TRIP_DATA_BASE_URL + "1001_route.xml").getData();
        // Route text is keyed by spot name; the one for "qilou" supplies the three points asserted
        // below.
        assertEquals("110.347,20.046,0110.300,20.040,0110.253,20.035,0", routes.get("qilou"));
        ArrayList<ZndlTripPlan> plans = new ArrayList<ZndlTripPlan>();
        plans.add(plan("qilou", 20.046, 110.347));
        plans.add(plan("jiari", 20.035, 110.253));

        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        GrapOverlay line = new GrapOverlay(mapView, plans, routes, false);
        // draw() adds the overlay to the map's overlay list, and the line follows the route: its
        // second point is at latitude 20.040, and its third is at longitude 110.253, as 20040000
        // and 110253000 in E6.
        line.draw();
        assertTrue(mapView.getOverlays().contains(line));
        GeoPoint[] points = ((GraphicsOverlay) line).getAllGraphics().get(0).getGeometry().getPoints();
        assertEquals(3, points.length);
        assertEquals(20040000, points[1].getLatitudeE6());
        assertEquals(110253000, points[2].getLongitudeE6());

        // Without routes and with the flag set, drawLine joins the two spots directly, and the
        // expected coordinates are converted from WGS84 to Baidu.
        GeoPoint[] own = new GrapOverlay(mapView, plans, null, true).drawLine().getGeometry().getPoints();
        assertEquals(2, own.length);
        assertEquals(CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(20035000, 110253000)).getLatitudeE6(), own[1].getLatitudeE6());

        // TrackOverlay needs an Activity. Its route starts at the first spot, 20.046, and ends at
        // the last one, 110.253.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        MKRoute track = new TrackOverlay(activity, mapView, plans, routes.get("qilou"), false).drawLine();
        assertEquals(20046000, track.getStart().getLatitudeE6());
        assertEquals(110253000, track.getEnd().getLongitudeE6());
    }

    private static ZndlTripPlan plan(String spotName, double lat, double lon) {
        ZndlTripPlan plan = new ZndlTripPlan();
        plan.spotName = spotName;
        plan.latitude = lat;
        plan.longitude = lon;
        return plan;
    }

    @Test
    public void daoAddsListsUpdatesRenamesAndDeletes() {
        TripPlanUtils.prepareDefaultTripPlanName(dao);
        // Preparing the default name twice still leaves a single name row.
        TripPlanUtils.prepareDefaultTripPlanName(dao);
        Cursor names = dao.queryAllTripPlanNames();
        assertEquals(1, names.getCount());
        names.close();
        int id = dao.getTripPlanIdByName(TripPlanUtils.DEFAULT_TRIP_PLAN_NAME);
        try {
            // Reusing a taken _id throws ZndlAndroidException, and no row with the new name is
            // kept.
            dao.addTripPlanName("重复", id);
            fail("a taken _id must fail");
        } catch (ZndlAndroidException e) {
            assertFalse(dao.tripPlanNameExists("重复"));
        }
        String planId = String.valueOf(id);
        dao.addTripPlanDate(planId, "2026-12-21");
        // Dates come back in ascending order, so 2026-12-20 is listed first even though it was
        // added second.
        dao.addTripPlanDate(planId, "2026-12-20");
        Cursor dates = dao.queryTripPlanDatesById(planId);
        dates.moveToFirst();
        assertEquals("2026-12-20", dates.getString(dates.getColumnIndex("trip_plan_date")));
        dates.close();

        ZndlTripPlan second = plan("jiari", 20.035, 110.253);
        second.priority = 1;
        second.date = "2026-12-20";
        ZndlTripPlan first = plan("qilou", 20.046, 110.347);
        first.date = "2026-12-20";
        dao.addTripPlanItem(id, second);
        // first is added later with its default priority and still lists before second, whose
        // priority is 1.
        dao.addTripPlanItem(id, first);
        ArrayList<Map<String, Object>> listed = TripPlanUtils.getTripPlanItemList(dao, planId);
        assertEquals("qilou", ((ZndlTripPlan) listed.get(0).get("tripplan")).spotName);

        first.priority = 5;
        first.startTime = "10:00";
        // Raising first's priority to 5 updates one row, and on the next listing jiari comes
        // before it.
        assertEquals(1, dao.updateTripPlanItemById((Integer) listed.get(0).get("itemid"), first));
        ArrayList<ZndlTripPlan> updated = TripPlanUtils.getTripPlanItemList(dao, planId, "2026-12-20");
        assertEquals("jiari", updated.get(0).spotName);
        assertEquals("10:00", updated.get(1).startTime);

        dao.gophyUpdateTripPlanNameById(id, name("海口两日游"));
        assertTrue(dao.tripPlanNameExists("海口两日游"));
        // listed.get(1) is jiari. Each delete reports one row, and once the plan is deleted by
        // name no items are listed for its id.
        assertEquals(1, dao.deleteTripPlanItemById(String.valueOf(listed.get(1).get("itemid"))));
        assertEquals(1, dao.deleteTripPlanDateByIdAndDate(planId, "2026-12-21"));
        assertEquals(1, dao.deleteTripPlanDateById(planId));
        assertEquals(1, dao.deleteTripPlanByName("海口两日游"));
        assertTrue(dao.isTableTripPlanNameEmpty());
        assertTrue(items(dao, planId).isEmpty());
    }

    @Test
    public void appStartLetsPlanFilesBeCopiedOnceReadAndSaved() throws Exception {
        // Host.pinSdCard keeps FileUtils' SD path in use. The app's SD root is then removed, so
        // onCreate runs as on a first start.
        Host.pinSdCard();
        FileUtils.deleteSDCardFile(ZndlFile.SD_DIRECTORY_ZNDL_ROOT);
        RuntimeEnvironment.getApplication().onCreate();
        TripPlanUtils.prepareDefaultTripPlanFile(RuntimeEnvironment.getApplication());
        // The returned map carries "planname", "planlist" and "filepath", and saveTripPlan writes
        // it back to that path.
        Map<String, Object> plan = TripPlanUtils.getDefaultTripPlan();
        assertEquals("我的游程", plan.get("planname"));
        ArrayList<ZndlTripPlan> list = (ArrayList<ZndlTripPlan>) plan.get("planlist");
        assertEquals(2, list.size());
        assertEquals("09:00", list.get(0).startTime);
        assertEquals("海口假日海滩", list.get(0).spotTitle);
        assertEquals("海口西海岸的沙滩。", list.get(0).content);

        // Text containing &, < and > must survive a save and re-read. The second
        // prepareDefaultTripPlanFile must also leave the saved file in place, and every other
        // field is checked as unchanged.
        list.get(0).content = "改过的内容 & <备注>";
        TripPlanUtils.saveTripPlan(plan);
        TripPlanUtils.prepareDefaultTripPlanFile(RuntimeEnvironment.getApplication());
        ZndlTripPlan saved = ((ArrayList<ZndlTripPlan>) TripPlanUtils.getDefaultTripPlan().get("planlist")).get(0);
        assertEquals("改过的内容 & <备注>", saved.content);
        assertEquals("假日海滩", saved.spotName);
        assertEquals(20.035, saved.latitude, 1e-6);
        assertEquals(110.253, saved.longitude, 1e-6);
        assertEquals(0, saved.priority);
        assertEquals("120", saved.minutes);
        assertEquals(500, saved.radius);
        assertEquals("09:00", saved.startTime);
        assertEquals("海口假日海滩", saved.spotTitle);

        // Pointing "filepath" at a new file and renaming the plan writes a second file, so
        // getAllTripPlan then lists two plans with different names.
        plan.put("filepath", ZndlFile.SD_DIRECTORY_ZNDL_TRIP_PLAN + "/second.xml");
        plan.put("planname", "第二个");
        TripPlanUtils.saveTripPlan(plan);
        ArrayList<Map<String, Object>> all = TripPlanUtils.getAllTripPlan();
        assertEquals(2, all.size());
        assertNotEquals(all.get(0).get("planname"), all.get(1).get("planname"));
    }
}
