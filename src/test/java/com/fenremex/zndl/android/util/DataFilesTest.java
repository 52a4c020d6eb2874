/*
 * Tests the app's data readers and stores. The XmlParserUtils readers take XML streams and JSON
 * strings, and ResourceUtils builds maps of raw files, spot files and marker drawables.
 * ZndlSaleDao runs over the app's SQLite database, and FileUtils covers private and SD-card files.
 * The XML records are inline strings or bundled raw resources, turned into streams by in().
 */
package com.fenremex.zndl.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenremex.zndl.android.Constants;
import com.fenremex.zndl.android.data.EventData;
import com.fenremex.zndl.android.data.WeatherData;
import com.fenremex.zndl.android.data.ZndlCity;
import com.fenremex.zndl.android.data.ZndlDaogou;
import com.fenremex.zndl.android.data.ZndlDaogouDetail;
import com.fenremex.zndl.android.data.ZndlSaleDao;
import com.fenremex.zndl.android.data.ZndlSaleItem;
import com.fenremex.zndl.android.data.ZndlSpot;
import com.fenremex.zndl.android.data.ZndlSpotDownload;
import com.fenremex.zndl.android.data.ZndlSubSpot;
import com.fenremex.zndl.android.db.ZndlDbOpenHelper;
import com.fenremex.zndl.android.host.Host;
import com.fenremex.zndl.android.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {
    /**
     * The Robolectric application supplies the raw resources, the drawables and the private file
     * area.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The strings are encoded as UTF-8 so their Chinese names reach the parsers intact.
     */
    private static InputStream in(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Two spot records, the second with an empty Lat and no Radius, Minutes or Tel. The spot-file
     * map test reuses them.
     */
    private static final String SPOTS = "<Spots><Which><Code>QL</Code><Name>骑楼老街</Name><Lat>20.046</Lat><Lng>110.347</Lng>"
            + "<Radius>300</Radius><Minutes>90</Minutes><Tel>0898</Tel></Which><Which><Code>JR</Code><Name>假日海滩</Name><Lat></Lat>"
            + "<Lng>110.253</Lng></Which></Spots>";

    @Test
    public void eachReaderGivesTheRecordsOfItsFile() {
        // The city code is not in the XML, so the reader stamps the given code on each spot.
        ArrayList<ZndlSpot> spots = XmlParserUtils.getSpotData(in(SPOTS), "460100");
        assertEquals(2, spots.size());
        assertEquals("460100", spots.get(0).cityCode);
        assertEquals(300, spots.get(0).radius);
        // An empty Lat element must read as 0 and not fail.
        assertEquals(0, spots.get(1).latitude, 0);
        // Cutting the text before the second Code leaves an unclosed record. The reader must still
        // return the one record it finished.
        assertEquals(1, XmlParserUtils.getSpotData(in(SPOTS.substring(0, SPOTS.indexOf("<Code>JR"))), "460100").size());

        ZndlSubSpot sub = XmlParserUtils.getSubSpotData(in("<S><Which><SubName>牌坊</SubName><SubCode>S01</SubCode>"
                + "<SubLat>20.1</SubLat><SubLng>110.2</SubLng><SubRadius>80</SubRadius></Which></S>"), "460100").get(0);
        assertEquals("S01", sub.code);
        assertEquals(80, sub.radius);
        ZndlSpotDownload download = XmlParserUtils.getSpotDownloadData(in("<D><Which><Name>漱玉泉</Name><Code>SY</Code>"
                + "<Howmany>3</Howmany></Which></D>")).get(0);
        assertEquals(3, download.howmany);
        ZndlCity city = XmlParserUtils.getCityData(in("<C><Which><Name>海口</Name><Code>460100</Code></Which></C>")).get(0);
        assertEquals("460100", city.code);
        ZndlDaogou daogou = XmlParserUtils.getDaogouList(in("<L><Item><ProductName>环岛游</ProductName><TripTime>5天</TripTime>"
                + "<CityInOut>海口进出</CityInOut><ProductFeature>大巴</ProductFeature><Price>1999</Price></Item></L>")).get(0);
        assertEquals("1999", daogou.price);
        assertEquals("大巴", daogou.productFeature);

        // The bundled weather city list is keyed by full city name and maps to a weather code.
        HashMap<String, WeatherData> weather = XmlParserUtils.getWeatherCityMap(app.getResources().openRawResource(R.raw.weather_citys));
        assertEquals("101310201", weather.get("三亚市").weatherCode);

        // The event id comes from an attribute, and the nested spot elements become spotList. A
        // spot with only a Code still counts.
        EventData event = XmlParserUtils.getEventData(in("<events><event id=\"7\"><title>椰子节</title><abridge>节</abridge>"
                + "<image>e.png</image><brief>简介</brief><spots><spot><Code>QL</Code><Name>骑楼</Name><Lat>20.0</Lat></spot>"
                + "<spot><Code>JR</Code></spot></spots></event></events>")).get(0);
        assertEquals("7", event.id);
        assertEquals("e.png", event.img);
        assertEquals(2, event.spotList.size());
        assertEquals("骑楼", event.spotList.get(0).name);
        assertEquals("b.png", XmlParserUtils.getBanner(in("<B><Which><picName>b.png</picName></Which></B>")).get(0).getPicName());

        // One scenic spot, plus two explanations for different scenic codes.
        String json = "{\"res\":{\"scenics\":[{\"CityCode\":\"460100\",\"Name\":\"骑楼老街\",\"Lat\":\"20.046\",\"Lng\":\"110.347\","
                + "\"Radius\":\"300\",\"ScenicCode\":\"QL\"}],\"explains\":[{\"ScenicCode\":\"QL\",\"SubName\":\"牌坊\",\"SubCode\":\"S01\","
                + "\"SubLat\":\"20.1\",\"SubLng\":\"110.2\",\"SubRadius\":\"80\"},{\"ScenicCode\":\"JR\",\"SubName\":\"沙滩\",\"SubCode\":\"S09\","
                + "\"SubLat\":\"20.0\",\"SubLng\":\"110.2\",\"SubRadius\":\"80\"}]}}";
        assertEquals("QL", XmlParserUtils.jsonGetSpotData(json).get(0).scenicCode);
        assertEquals("牌坊", XmlParserUtils.jsonGetSubSpotData(json, "QL").get(0).name);
        // Filtering by scenic code QL keeps one of the two explanations.
        assertEquals(1, XmlParserUtils.jsonGetSubSpotData(json, "QL").size());
        // Truncated JSON yields an empty list instead of an exception.
        assertTrue(XmlParserUtils.jsonGetSpotData("{\"res\":").isEmpty());
    }

    @Test
    public void daogouDetailsAreReadFromTheRawFiles() {
        // Maps each daogou detail file name to its raw resource id.
        Map<String, Integer> files = ResourceUtils.getDaogouDetailMap();
        for (String name : new String[] {"daogou_detail_1", "daogou_detail_2", "daogou_detail_3"}) {
            ArrayList<Map<String, Object>> days = XmlParserUtils.getDaogouDetailMapList(app.getResources().openRawResource(files.get(name)));
            assertFalse(days.isEmpty());
            assertNotNull(days.get(0).get("day"));
            ZndlDaogouDetail detail = ((ArrayList<ZndlDaogouDetail>) days.get(0).get("planlist")).get(0);
            assertNotNull(detail.summary);
            // Checks that the coordinates were parsed as numbers and not left at zero.
            assertTrue(detail.latitude > 18 && detail.longitude > 108);
        }
        ArrayList<Map<String, Object>> first = XmlParserUtils.getDaogouDetailMapList(app.getResources().openRawResource(R.raw.daogou_detail_1));
        assertEquals("第二天", first.get(1).get("day"));
    }

    @Test
    public void spotFileMapAndMarkerDrawables() throws Exception {
        // Only the city file and one spot file are written. The map is still expected to name an
        // audio file for each spot code and a download file for the city.
        FileUtils.createSDCardDirectory("ZNDL/spots");
        FileUtils.writeSDCardFile("ZNDL/spots/city.xml", "<C><Which><Name>海口</Name><Code>460100</Code></Which></C>");
        FileUtils.writeSDCardFile("ZNDL/spots/spot_460100.xml", SPOTS);
        HashMap<String, String> map = ResourceUtils.getSpotFileMap(FileUtils.getSDCardRootAbsolutePath() + "/ZNDL/spots/");
        // City 460100 with spot QL gives the key spot_audio_460100QL and the value
        // spot_audio_460100QL.xml.
        assertEquals("spot_460100.xml", map.get(Constants.SPOTS_FILE_PREFIX + "460100"));
        assertEquals("spot_audio_460100QL.xml", map.get("spot_audio_460100QL"));
        assertEquals("spot_audio_460100JR.xml", map.get("spot_audio_460100JR"));
        assertEquals("spot_download_460100.xml", map.get(Constants.SPOTS_DOWNLOAD_PREFIX + "460100"));
        // Exactly four entries, so city.xml itself gets no key.
        assertEquals(4, map.size());

        HashMap<String, Integer> markers = ResourceUtils.getMarkerDrawableMap();
        // Every one of the 40 marker ids must resolve to a drawable.
        assertEquals(40, markers.size());
        for (Integer id : markers.values()) {
            assertNotNull(app.getResources().getDrawable(id));
        }
    }

    @Test
    public void saleDaoGoesRoundTheStoredSales() {
        // insertOrThrow makes a failed insert fail the test at once.
        SQLiteDatabase db = ZndlDbOpenHelper.getInstance().getWritableDatabase();
        for (String id : new String[] {"s1", "s2", "s3"}) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("title", "特价" + id);
            values.put("discount", 8);
            values.put("cityCode", 460100);
            db.insertOrThrow("zndl_tb_sale_item", null, values);
        }
        ZndlSaleDao dao = new ZndlSaleDao(db);
        assertEquals(3, dao.getAllSales().size());
        assertEquals(460100, dao.getAllSales().get(0).cityCode);
        List<String> seen = new ArrayList<String>();
        // Three draws must cover all three ids, so getRandomSale has to give out each stored sale
        // before it repeats one.
        for (int i = 0; i < 3; i++) {
            seen.add(dao.getRandomSale().id);
        }
        assertTrue(seen.containsAll(java.util.Arrays.asList("s1", "s2", "s3")));
        // getSaleNearby is expected to return one sale at a time, following the order the random
        // draws produced from its start.
        ArrayList<ZndlSaleItem> nearby = dao.getSaleNearby();
        assertEquals(1, nearby.size());
        assertEquals(seen.get(0), nearby.get(0).id);
        ArrayList<ZndlSaleItem> next = dao.getSaleNearby();
        assertEquals(1, next.size());
        assertEquals(seen.get(1), next.get(0).id);
    }

    @Test
    public void fileUtilsWriteAppendReadListRenameCopyAndDelete() throws Exception {
        Host.pinSdCard();
        // The length arguments limit the bytes used: two of abc are written, then xyz is appended,
        // giving abxyz.
        assertTrue(FileUtils.writeFile(app, "a.txt", "abc".getBytes(), 2));
        assertTrue(FileUtils.appendFile(app, "a.txt", "xyz".getBytes(), 3));
        assertArrayEquals("abxyz".getBytes(), FileUtils.readFile(app, "a.txt"));
        assertTrue(FileUtils.fileExists(app, "a.txt"));

        FileUtils.createSDCardDirectory("ZNDL/t/sub");
        FileUtils.writeSDCardFile("ZNDL/t/one.txt", "一二");
        // The character 三 is three bytes in UTF-8, so the file ends up holding 一二三 in nine bytes.
        FileUtils.appendSDCardFile("ZNDL/t/one.txt", "三".getBytes(StandardCharsets.UTF_8), 3);
        assertEquals("一二三", new String(FileUtils.readSDCardFile("ZNDL/t/one.txt"), StandardCharsets.UTF_8));
        assertEquals(9, FileUtils.SDCardFileLength("ZNDL/t/one.txt"));
        FileUtils.writeSDCardFile("ZNDL/t/sub/two.txt", new byte[] {1, 2}, 2);
        List<String> files = new ArrayList<String>();
        // The listing walks subdirectories and adds only files, so it finds two paths and not sub.
        FileUtils.getSDCardFileList("ZNDL/t", files);
        assertTrue(files.contains("ZNDL/t/sub/two.txt") && files.contains("ZNDL/t/one.txt") && files.size() == 2);

        FileUtils.renameSDCardFile("ZNDL/t/one.txt", "ZNDL/t/sub");
        assertEquals("一二三", new String(FileUtils.readSDCardFile("ZNDL/t/sub"), StandardCharsets.UTF_8));

        // Copies a bundled image to the SD card; the decoded result must be 64 by 64.
        FileUtils.copyBigDataToSD(app, FileUtils.SD_CARD_ROOT_PATH + "/ZNDL/t/share.png");
        Bitmap share = BitmapFactory.decodeFile(FileUtils.SD_CARD_ROOT_PATH + "/ZNDL/t/share.png");
        assertEquals(64, share.getWidth());
        assertEquals(64, share.getHeight());
        // Deleting the directory must remove it together with its contents.
        FileUtils.deleteSDCardFile("ZNDL/t");
        assertFalse(FileUtils.SDCardFileExists("ZNDL/t"));
    }
}
