package com.fenremex.zndl.android.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Looper;

import com.fenremex.zndl.android.util.FileUtils;

import java.io.File;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;

import server.StandInServer;

/** What the tests do as the host: the stand-in server, waiting for the app's threads, geocoder answers. */
public class Host {
    public static final String UDB_KEY = "zndl-shared-key";

    public static StandInServer startServer() throws Exception {
        return new StandInServer(new File("stubs/server"), UDB_KEY).start();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the SD card where FileUtils first found it, as on a phone; Robolectric gives each test
     * its own, which FileUtils.SD_CARD_ROOT_PATH does not follow.
     */
    public static void pinSdCard() {
        new File(FileUtils.SD_CARD_ROOT_PATH).mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileUtils.SD_CARD_ROOT_PATH));
    }

    /** What the Geocoder answers from now on: one address in the city and district given. */
    public static void geocodeTo(String city, String district) {
        HostShadows.SharedGeocoder.addresses.clear();
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("海南省");
        a.setLocality(city);
        a.setSubLocality(district);
        a.setAddressLine(0, "海南省" + city + district);
        HostShadows.SharedGeocoder.addresses.add(a);
    }
}
