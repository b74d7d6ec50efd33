/*
 * Tests Main2Activity, the live stream screen, under Robolectric with ShadowMediaPlayer. STREAM is
 * registered as a 60-second source that takes one second to prepare. Every MediaPlayer created is
 * kept in players in creation order, so index 0 is the first play attempt and index 1 the next.
 * Surface creation, which Robolectric never triggers, is done by createSurface, and playback time
 * is moved by idling the main looper. The tests cover online play, release on pause and replay on
 * resume, the error and offline dialogs with retry and exit, a locked device and the tap-toggled
 * menu.
 */
package com.quadara.quadara;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {
    /**
     * Must equal the source Main2Activity plays, as the data source check shows, since
     * ShadowMediaPlayer needs registered media info for it.
     */
    private static final String STREAM = "http://live.stream.example/channel/stream.sdp/index.m3u8";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new list for each test, as JUnit builds a new test instance each time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void registerStream() {
        // 60000 ms long, prepared 1000 ms after prepareAsync.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 1000));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** What Android does once the shown surface exists. */
    private static void createSurface(Main2Activity activity) {
        // The fake holder never calls its callbacks itself; here each one registered on it,
        // Main2Activity's included, is told the surface exists, and then the work it posted runs.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        // A down and an up at the same point 50 ms apart make a tap; the second of idling
        // afterwards lets any delayed handling of it run.
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        listener.onTouch(view, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String nextStarted(Main2Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void onlinePlaysStreamUntilPausedAndAgainOnResume() {
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surface_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());

        // The stream takes a second to prepare, and the screen is not held up meanwhile.
        long before = SystemClock.uptimeMillis();
        createSurface(activity);
        // The fake clock moves only when the test idles it forward, so an equal reading shows that
        // creating the surface returned without waiting out the 1000 ms preparation.
        assertEquals(before, SystemClock.uptimeMillis());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        // Once the second passes, preparation ends, the player starts and the progress bar goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(STREAM), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        controller.pause();
        // Pausing releases the player rather than pausing it, so resume needs a new one.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        // The surface outlived the pause: resuming plays on it again.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The replay runs on a second MediaPlayer, at index 1 of players.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void streamErrorAsksToRetryOrExit() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        createSurface(activity);
        // Reports an IO error straight to the listener the activity set on the first player.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_IO, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        // The negative button retries, preparing a new player that starts a second later with the
        // progress bar hidden; the positive button exits.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedDeviceReleasesPlayer() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Restricted input mode stands for a locked keyguard; with it set, creating the surface
        // leaves the first player released rather than playing.
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        createSurface(activity);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // With no secure lock the keyguard says nothing: a screen that is off counts as locked.
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // Each surface creation builds a new player, so this case's player is at index 1.
        createSurface(activity);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void offlineAsksToRetryOrExit() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Set before setup so onCreate already sees no network: the surface stays hidden and the
        // dialog shows.
        connectivity.setActiveNetworkInfo(null);
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.surface_view).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("You are NOT connected to internet!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Counted here rather than assumed, as a baseline for the retries below.
        int shown = ShadowDialog.getShownDialogs().size();
        // Retry while still offline shows exactly one more dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // Back on a connected Wi-Fi network, the retry below shows no new dialog and makes the
        // surface visible.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surface_view).getVisibility());

        // The positive button of the first dialog still exits.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapTogglesMenuAndMenuOpensMenuScreen() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        View screen = activity.findViewById(R.id.cl_main);
        View icon = activity.findViewById(R.id.iv_menu);
        View row = activity.findViewById(R.id.ll_menu_btn);
        // Tapping the screen toggles the menu: the first tap hides and disables both the icon and
        // its row, and the second restores them.
        tap(screen);
        assertEquals(View.GONE, icon.getVisibility());
        assertFalse(icon.isEnabled());
        assertFalse(row.isEnabled());
        tap(screen);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(icon.isEnabled());
        assertTrue(row.isEnabled());

        // The icon, the row and the system back each open after_splash, and back leaves the screen
        // finishing.
        icon.performClick();
        assertEquals(after_splash.class.getName(), nextStarted(activity));
        row.performClick();
        assertEquals(after_splash.class.getName(), nextStarted(activity));
        activity.onBackPressed();
        assertEquals(after_splash.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }
}
