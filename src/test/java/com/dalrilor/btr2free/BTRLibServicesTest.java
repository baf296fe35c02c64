/*
 * Exercises BTRLib's helper services: fetching a url into bytes, MD5 hashing, making parent
 * directories, starting view intents, finishing the game, reading connectivity, and the unlocked
 * flag in the activity's preferences. Each test first builds and sets up a BTRActivity before
 * BTRLib.getInstance() is used.
 */
package com.dalrilor.btr2free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BTRLibServicesTest {

    private static BTRActivity start() {
        return Robolectric.buildActivity(BTRActivity.class).setup().get();
    }

    @Test
    public void runUrlReturnsTheServedBytesAndNullOnErrors() throws Exception {
        start();
        byte[] body = new byte[1300];
        // (byte)(i * 7) wraps past 127, for example i = 20 gives 140, which is stored as -116, so
        // lost, reordered or altered bytes fail the comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 7);
        // Port 0 lets the system pick a free local port, which is read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data", x -> {
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertArrayEquals(body, BTRLib.getInstance().runUrl(base + "/data"));
            // An unregistered path gets the server's 404, and an unparseable url fails before
            // connecting; runUrl must return null for both.
            assertNull(BTRLib.getInstance().runUrl(base + "/missing"));
            assertNull(BTRLib.getInstance().runUrl("no url"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void md5AndCreateParentDirs() throws Exception {
        start();
        BTRLib lib = BTRLib.getInstance();
        // The expected value is the lowercase hex MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", lib.md5("abc"));
        String dir = lib.getFilePath();
        assertTrue(lib.createParentDirs(dir + "/a/b/save.dat"));
        assertTrue(new File(dir + "/a/b").isDirectory());
        // Another file in the directory that now exists still reports true.
        assertTrue(lib.createParentDirs(dir + "/a/b/other.dat"));
        assertTrue(new File(dir, "f").createNewFile());
        // Directories can't be made under the regular file f, so the call reports false.
        assertFalse(lib.createParentDirs(dir + "/f/x/save.dat"));
    }

    @Test
    public void launchWebPageAndAppPlaceStartViewIntents() {
        BTRActivity a = start();
        BTRLib.getInstance().launchWebPage("http://example.com/p");
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com/p", web.getDataString());
        // Opening a web page leaves the game running, while launchAppPlace finishes the activity
        // after starting an appplace: intent.
        assertFalse(a.isFinishing());
        BTRLib.getInstance().launchAppPlace();
        Intent place = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, place.getAction());
        assertEquals("appplace", place.getData().getScheme());
        assertTrue(a.isFinishing());
    }

    @Test
    public void exitGameAndroidFinishes() {
        BTRActivity a = start();
        BTRLib.getInstance().exitGameAndroid();
        assertTrue(a.isFinishing());
    }

    @Test
    public void checkInternetConnectionFollowsTheNetwork() {
        BTRActivity a = start();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(BTRLib.getInstance().checkInternetConnection());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(BTRLib.getInstance().checkInternetConnection());
        // Having no active network at all also counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(BTRLib.getInstance().checkInternetConnection());
    }

    @Test
    public void isUnlockedOnlyForABooleanTrueInTheActivityPreferences() {
        BTRActivity a = start();
        assertFalse(a.isUnlocked());
        a.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("unlocked", true).commit();
        assertTrue(a.isUnlocked());
        // putString replaces the boolean under the same key, and the string "true" must not count
        // as unlocked.
        a.getPreferences(Context.MODE_PRIVATE).edit().putString("unlocked", "true").commit();
        assertFalse(a.isUnlocked());
    }
}
