/*
 * Streams a fixed live HLS source into a SurfaceView through MediaPlayer. playuri runs on create,
 * on resume and at full buffering. Offline, it shows an EXIT/RETRY dialog; online, it registers
 * the surface callback, and surfaceCreated builds a player that prepares asynchronously and starts
 * in onPrepared. Errors release the player and show a similar dialog from the same builder. Pause
 * and destroy release the player, so each resume rebuilds it through playuri. Taps on the root
 * layout toggle the menu button, and the menu button and the back key both open after_splash and
 * finish.
 */
package com.quadara.quadara;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.IOException;

public class Main2Activity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        GestureDetector.OnGestureListener{
    /**
     * Null whenever no player exists: surfaceCreated creates it and releaseMediaPlayer nulls it.
     * playuri relies on that null to know a kept surface needs a new player.
     */
    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private ProgressBar progressBar;
    private GestureDetector gd;
    private static final String VIDEO_PATH =
            "http://live.stream.example/channel/stream.sdp/index.m3u8";
    /**
     * One builder serves both the offline and error dialogs. Each use overwrites its message and
     * buttons before show(), which creates a new dialog every time.
     */
    private AlertDialog.Builder alertDialog;
    private ConstraintLayout cl_main ;
    private ImageView iv_menu;
    private LinearLayout ll_menu_btn;
    private DrawerLayout drawerLayout;
    /** True between surfaceCreated and surfaceDestroyed. */
    private boolean hasSurface;
    /** Set to 1 while the offline dialog is showing, so onCreate and onResume show only one. */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main2);


        mSurfaceView = findViewById(R.id.surface_view);
        progressBar = findViewById(R.id.progress_bar);
        iv_menu = findViewById(R.id.iv_menu);
        ll_menu_btn = findViewById(R.id.ll_menu_btn);
        ll_menu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),after_splash.class));
                finish();

            }
        });
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),after_splash.class));
                finish();
            }
        });
        cl_main = findViewById(R.id.cl_main);
        alertDialog = new AlertDialog.Builder(this);

        // Until playuri and onPrepared run, the spinner shows in place of the video.
        mSurfaceView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        playuri();
        // Every touch on the root layout goes to a gesture detector. A confirmed single tap (one
        // not part of a double tap) or a context click toggles the menu icon, and both menu
        // controls are disabled while it is hidden so they cannot be tapped unseen.
        cl_main.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(Main2Activity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onContextClick(MotionEvent e) {
                    if (iv_menu.getVisibility() == View.VISIBLE){
                        iv_menu.setVisibility(View.GONE);
                        ll_menu_btn.setEnabled(false);
                        iv_menu.setEnabled(false);
                    }
                    else{
                        iv_menu.setVisibility(View.VISIBLE);
                        ll_menu_btn.setEnabled(true);
                        iv_menu.setEnabled(true);
                    }

                    return super.onContextClick(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (iv_menu.getVisibility() == View.VISIBLE){
                        iv_menu.setVisibility(View.GONE);
                        ll_menu_btn.setEnabled(false);
                        iv_menu.setEnabled(false);
                    }
                    else{
                        iv_menu.setVisibility(View.VISIBLE);
                        ll_menu_btn.setEnabled(true);
                        iv_menu.setEnabled(true);
                    }
                    return super.onSingleTapConfirmed(e);
                }
            });
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("TEST", "Raw event: " + event.getAction() + ", (" + event.getRawX() + ", " + event.getRawY() + ")");
                gestureDetector.onTouchEvent(event);
                // Returning true claims the whole gesture. Without it, the layout would stop
                // receiving events after ACTION_DOWN and no tap would be detected.
                return true;

            }

        });


    }
    /**
     * Online, it shows the surface and registers this as the holder callback, so surfaceCreated
     * builds the player; a surface kept through a pause gets its new player here. Offline, it shows
     * one non-cancelable dialog from the shared builder, and RETRY runs this again. Called from
     * onCreate, onResume and onBufferingUpdate.
     */
    public void playuri(){
        if (isConnected()) {
            mSurfaceView.setVisibility(View.VISIBLE);
            mSurfaceHolder = mSurfaceView.getHolder();
            // The surface type is deprecated and ignored on newer platform versions, which set it
            // automatically.
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mSurfaceHolder.addCallback(this);
            if (hasSurface && mMediaPlayer == null) surfaceCreated(mSurfaceHolder);
        }else if (count == 0) {
            count++;
            // Both views are hidden so neither a spinner nor a blank surface shows behind the
            // dialog.
            progressBar.setVisibility(View.GONE);
            mSurfaceView.setVisibility(View.GONE);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("You are NOT connected to internet!");
            alertDialog.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.setNegativeButton("RETRY", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    count = 0;
                    playuri();
                }
            });
            alertDialog.show();
        }

    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        progressBar.setVisibility(View.GONE);
        mMediaPlayer.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player is built each time the surface is created, or by playuri when a kept
        // surface has none. onPause releases the previous one.
        hasSurface = true;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setDisplay(mSurfaceHolder);
        try {
            mMediaPlayer.setDataSource(VIDEO_PATH);
            // Prepares in the background; onPrepared starts it, onError reports a failure.
            mMediaPlayer.prepareAsync();
            // Listeners are attached after prepareAsync. Callbacks arrive through the main
            // thread's message loop, so none can run before this method returns.
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // With the device locked, the new player is dropped at once, so nothing plays behind
            // the lock screen. Because hasSurface stays true, the next playuri builds a fresh one.
            if (isDeviceLocked(this)){
                releaseMediaPlayer();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A bad data source goes through the same dialog as a playback error, reported as
            // MEDIA_ERROR_UNKNOWN with extra 0.
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so playuri builds no player for a surface that no longer exists; the next
        // surfaceCreated does that.
        hasSurface = false;

    }

    @Override
    protected void onPause() {
        super.onPause();

        // No position is kept: the player is released on every pause, and onResume's playuri
        // starts the live stream again with a new one.
        releaseMediaPlayer();
        if (isDeviceLocked(this)){
            releaseMediaPlayer();

        }
    }

    @Override
    protected void onDestroy() {
        Log.d("destroy","video stoped");
        super.onDestroy();

        releaseMediaPlayer();
        if (isDeviceLocked(this)){
            releaseMediaPlayer();

        }
    }

    private void releaseMediaPlayer() {

        // The null check makes repeated calls harmless. Nulling the field keeps a released player
        // from being reused. Only a playing player is stopped: stop() throws on one that is still
        // preparing or has failed.
        if (mMediaPlayer != null) {
            Log.d("test","123");
            if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;


        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        // At 100 % nothing is left to load: the spinner is hidden and playuri runs again.
        if (percent ==100){
            progressBar.setVisibility(View.GONE);

        }
        Log.d("ttt",String.valueOf(percent));


        switch (percent){
            case 100:
                progressBar.setVisibility(View.GONE);
                playuri();

        }

    }

    /** The stream could not be opened or played: a non-cancelable EXIT/RETRY dialog. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Released first so RETRY's playuri finds no player and builds a new one when the surface
        // still exists.
        releaseMediaPlayer();
        progressBar.setVisibility(View.GONE);
        alertDialog.setCancelable(false);
        alertDialog.setMessage("The live stream could not be played!");
        alertDialog.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.setNegativeButton("RETRY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The spinner comes back for the new attempt; onPrepared or another error hides
                // it.
                progressBar.setVisibility(View.VISIBLE);
                playuri();
            }
        });
        alertDialog.show();
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {


    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception thrown while restarting playback is ignored here.
            playuri();

        }catch (Exception e){}
    }

    /**
     * Static and needing only a Context, so surfaceCreated, onPause and onDestroy all share it.
     * Example: with no lock screen set and the screen off, the keyguard check is false but the
     * power check makes the result true.
     */
    public static boolean isDeviceLocked(Context context) {

        boolean isLocked = false;

        // First we check the locked state
        KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean inKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();

        if (inKeyguardRestrictedInputMode) {
            isLocked = true;
        } else {
            // If password is not set in the settings, the inKeyguardRestrictedInputMode() returns false,
            // so we need to check if screen on for this case
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                // API 20+ checks if screen on
                if (!powerManager.isInteractive()) {
                    isLocked = true;
                }
            } else {
                // API <20 checks if screen on
                if (!powerManager.isScreenOn()) {
                    isLocked = true;
                }
            }
        }

        return isLocked;
    }

    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isConnected = false;
        // Same rule as Global.isConnected: true only for an active network that is connected or
        // connecting.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isConnected = true;

        } else if (networkInfo != null && networkInfo.getState() != NetworkInfo.State.DISCONNECTED && networkInfo.getState() != NetworkInfo.State.DISCONNECTING && networkInfo.getState() != NetworkInfo.State.SUSPENDED && networkInfo.getState() == NetworkInfo.State.UNKNOWN) {

        }
        return isConnected;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    /**
     * Back is replaced: super is not called, so after_splash opens and this activity finishes
     * itself, which also releases the player through onPause and onDestroy.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),after_splash.class));
        finish();
    }
}
