package com.fenremex.zndl.android.udb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fenremex.zndl.android.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UDBInterfaceTest {
    private static final String UDB_URL = "http://www.tour-server.example:8081/udb";
    private StandInServer server;

    /**
     * The server is stopped only if this test started one.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // Without this reset, the static URL and key from one test would leak into the next and
        // break the unset-parameter checks.
        UDBInterface.wsUrl = null;
        UDBInterface.key = null;
    }

    /**
     * Every call sends the same request, so the IMSI 460031234567890 should come back as UserID
     * imsi460031234567890.
     */
    private static IMSILoginResult signIn(String url, String key) throws Exception {
        UDBInterface udb = UDBInterface.getInstance();
        udb.setUDBUrl(url);
        udb.setKey(key);
        return udb.IMSILogin(new IMSILoginRequest("0001", "0002", "460031234567890", "1", "10.0.0.2", "20261216120000", "zndl"));
    }

    @Test
    public void rightKeySignsIn() throws Exception {
        server = Host.startServer();
        IMSILoginResult result = signIn(UDB_URL, Host.UDB_KEY);
        assertEquals("0", result.ResultCode);
        assertEquals("imsi460031234567890", result.UserID);
        assertEquals("zndl", result.Extension);
        assertNotNull(result.UDBToken);
        assertNull(result.ErrorDescription);
    }

    @Test
    public void wrongKeyGivesTheErrorCode() throws Exception {
        server = Host.startServer();
        IMSILoginResult result = signIn(UDB_URL, "another-key");
        assertEquals("1002", result.ResultCode);
        assertEquals("Authenticator mismatch", result.ErrorDescription);
        assertNull(result.UDBToken);
    }

    @Test
    public void unsetParametersThrowAndNoServerGivesAnEmptyResult() throws Exception {
        // A null URL must make IMSILogin throw UDBParaNotInitedException and leave the field null.
        try {
            signIn(null, Host.UDB_KEY);
            fail("no URL");
        } catch (UDBInterface.UDBParaNotInitedException e) {
            assertNull(UDBInterface.wsUrl);
        }
        try {
            signIn(UDB_URL, null);
            fail("no key");
        } catch (UDBInterface.UDBParaNotInitedException e) {
            assertNull(UDBInterface.key);
        }
        // No server is started in this test, so the call should return a result whose fields are
        // all null rather than throw.
        IMSILoginResult result = signIn(UDB_URL, Host.UDB_KEY);
        assertNull(result.ResultCode);
        assertNull(result.UserID);
    }
}
