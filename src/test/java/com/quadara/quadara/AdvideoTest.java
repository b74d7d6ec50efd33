/*
 * Drives Advideo under Robolectric against ShadowMediaPlayer, with a ten-second ad registered for
 * AD and Global seeded before each test, and moves playback time forward by idling the main
 * looper. The tests check the skip countdown, which screen follows completion or an error, the
 * retry-or-exit dialog when an error happens offline, and that a paused position stored in Global
 * is where a new player resumes.
 */
package com.quadara.quadara;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvideoTest {
    /**
     * Must match the URL put in Global and registered in listAd, since ShadowMediaPlayer needs
     * registered media info for a source; nothing is fetched.
     */
    private static final String AD = "http://localhost:8080/a.mp4";
    private final Global global = (Global) RuntimeEnvironment.getApplication();
    /**
     * 10000 ms long and prepared with no delay. JUnit builds a new instance for each test, so an
     * error scheduled on it in one test does not reach the others.
     */
    private final ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(10000, 0);

    @Before
    public void listAd() {
        // As after_splash leaves it after the ad list.
        global.setVideouri(AD);
        global.setCurrentPosition(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AD), media);
    }

    /**
     * idleFor moves the paused looper's clock forward, which is what advances ShadowMediaPlayer's
     * playback; play(0) only runs work already due.
     */
    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String nextStarted(Advideo activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void skipOpensStreamOnlyAfterCountdown() {
        Advideo activity = Robolectric.buildActivity(Advideo.class).setup().get();
        // With no preparation delay this lets the player prepare and start.
        play(0);
        TextView tvSkip = activity.findViewById(R.id.tv_skip);
        View rlSkip = activity.findViewById(R.id.rl_skip);
        assertTrue(tvSkip.getText().toString().startsWith("You can skip ad in "));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_skip).getVisibility());
        rlSkip.performClick();
        // Before the countdown ends, a tap on the skip row starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After 5000 ms of play the countdown has ended.
        play(5000);
        assertEquals("Skip Ad ", tvSkip.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_skip).getVisibility());
        rlSkip.performClick();
        assertEquals(Main2Activity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void completionOpensStream() {
        Advideo activity = Robolectric.buildActivity(Advideo.class).setup().get();
        // 11000 ms passes the 10000 ms end, so completion has fired.
        play(11000);
        assertEquals(Main2Activity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorOnlineMovesOnToStream() {
        // The error fires one second into the ad, and play(2000) passes it.
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Advideo activity = Robolectric.buildActivity(Advideo.class).setup().get();
        play(2000);
        assertEquals(Main2Activity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorOfflineAsksToRetryOrExit() {
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // No active network makes the app see itself as offline when the error arrives.
        shadowOf((ConnectivityManager) global.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Advideo activity = Robolectric.buildActivity(Advideo.class).setup().get();
        play(2000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("You are NOT connected to internet!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The negative button retries while still offline and so shows a second dialog; the
        // positive button then exits.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        play(0);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(again.isShowing());

        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        play(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseSavesPositionAndResumeSeeksBack() {
        ActivityController<Advideo> controller = Robolectric.buildActivity(Advideo.class).setup();
        play(2000);
        int position = ((EasyVideoPlayer) controller.get().findViewById(R.id.player)).getCurrentPosition();
        assertTrue(position >= 2000);
        controller.pause();
        assertEquals(position, global.getCurrentPosition());

        // A new Advideo (a new player) resumes where the last one paused.
        controller.recreate();
        play(0);
        assertEquals(position, ((EasyVideoPlayer) controller.get().findViewById(R.id.player)).getCurrentPosition());
    }
}
