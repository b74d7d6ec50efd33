/*
 * Tests after_splash under Robolectric against a real JDK HttpServer bound to the port of
 * server_url, so Retrofit's request goes over the local network and its callback comes back
 * through the main looper. serve sets the status and body for a test, and watchLive taps the row
 * and polls for the started screen. The tests cover the contact row, an ad list, an empty list, an
 * error status, no server and being offline.
 */
package com.quadara.quadara;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AfterSplashTest {
    /**
     * Field initialisers run for each test, so every test gets a freshly set-up activity.
     */
    private final after_splash activity = Robolectric.buildActivity(after_splash.class).setup().get();
    private final Global global = (Global) activity.getApplicationContext();
    private HttpServer server;

    @After
    public void stopServer() {
        // stop(0) frees the port at once so the next serve can bind it again.
        if (server != null) server.stop(0);
    }

    /** Serves /videolist.php on the port of server_url with the given status and body. */
    private void serve(final int status, String body) throws Exception {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Binds every local address on server_url's port; a server_url with no explicit port gives
        // -1, which InetSocketAddress rejects.
        server = HttpServer.create(new InetSocketAddress(URI.create(activity.getString(R.string.server_url)).getPort()), 0);
        server.createContext("/videolist.php", exchange -> {
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    /** Taps "Watch live" and waits for the screen that the server's answer opens. */
    private String watchLive() throws InterruptedException {
        activity.findViewById(R.id.ll_live).performClick();
        // Up to 100 rounds of 50 ms, about five seconds. Each round idles the main looper so a
        // callback posted from Retrofit's thread can run, and null means nothing started in time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next.getComponent().getClassName();
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void startsWithGlobalAndOpensContact() {
        assertTrue(activity.getApplication() instanceof Global);
        activity.findViewById(R.id.ll_contact).performClick();
        assertEquals(Contact_us.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void watchLivePlaysFirstListedAdFromStart() throws Exception {
        serve(200, "{\"videos\": [\"http://localhost:8080/a.mp4\", \"http://localhost:8080/b.mp4\"]}");
        // A stale position, to show the tap resets it to 0.
        global.setCurrentPosition(4000);
        assertEquals(Advideo.class.getName(), watchLive());
        assertEquals("http://localhost:8080/a.mp4", global.getVideouri());
        assertEquals(0, global.getCurrentPosition());
    }

    @Test
    public void withNoAdWatchLiveOpensStream() throws Exception {
        // No server is bound yet, so the call fails and onFailure opens the stream.
        assertEquals("no server", Main2Activity.class.getName(), watchLive());
        serve(200, "{\"videos\": []}");
        assertEquals("empty list", Main2Activity.class.getName(), watchLive());
        // Stopped first because the next serve binds the same port.
        server.stop(0);
        serve(500, "{\"videos\": [\"http://localhost:8080/a.mp4\"]}");
        assertEquals("error status", Main2Activity.class.getName(), watchLive());
        assertNull(global.getVideouri());
    }

    @Test
    public void offlineWatchLiveOpensNothing() throws Exception {
        serve(200, "{\"videos\": [\"http://localhost:8080/a.mp4\"]}");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.ll_live).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
