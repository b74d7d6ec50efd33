/*
 * Plays a full-screen ad video from the URI kept in the shared Global application object, then
 * moves on to Main2Activity. Once the player is prepared, a five-second countdown runs in the skip
 * label, and only after it ends does a tap on the skip area leave early; otherwise natural
 * completion leaves. Global also holds the playback position, which onPause and onError save and
 * onResume seeks back to. On a player error, checkConnection either shows an offline dialog or,
 * when online, skips ahead to Main2Activity.
 */
package com.quadara.quadara;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.afollestad.easyvideoplayer.EasyVideoProgressCallback;

public class Advideo extends AppCompatActivity implements EasyVideoCallback, EasyVideoProgressCallback {

    private Global global;
    private EasyVideoPlayer player;
    private RelativeLayout rl_skip;
    private TextView tv_skip;
    private ImageView iv_skip;
    /**
     * Gates onCompletion. onPrepared sets it and onError clears it, so a completion reported after
     * a failure does not open Main2Activity. checkConnection sets it again when it closes its
     * dialog.
     */
    private boolean is_prepared = false;
    /**
     * 0 when no offline dialog is up. checkConnection raises it to 1 before showing one, and EXIT
     * or RETRY puts it back to 0, so repeated errors while offline add no second dialog.
     */
    int count = 0;
    private AlertDialog offlineDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_advideo);
        global = (Global) getApplicationContext();

        tv_skip = findViewById(R.id.tv_skip);
        player = findViewById(R.id.player);
        rl_skip = findViewById(R.id.rl_skip);
        iv_skip = findViewById(R.id.iv_skip);


        // The source string is read from Global, so it must be stored there before this activity
        // starts.
        player.setSource(Uri.parse(global.getVideouri()));
        player.setCallback(this);
        player.setProgressCallback(this);
        rl_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label itself is the gate: it reads exactly "Skip Ad " (trailing space
                // included) only after the countdown's onFinish, so taps during the countdown do
                // nothing. The two strings must stay identical.
                if (tv_skip.getText().equals("Skip Ad ")) {
                    startActivity(new Intent(getApplicationContext(), Main2Activity.class));
                    finish();
                }
            }
        });

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("test_","low_memory");
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {


    }

    @Override
    public void onPaused(EasyVideoPlayer player) {
        Log.d("test","pause");


    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {
        Log.d("test","preparing");

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {
        is_prepared = true;
        // Counts 5000 ms in 1000 ms steps. The seconds shown use integer division, so 4999 ms left
        // shows as 4 s.
        new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                tv_skip.setText("You can skip ad in " + millisUntilFinished / 1000 + " s");
            }

            @Override
            public void onFinish() {
                iv_skip.setVisibility(View.VISIBLE);
                tv_skip.setText("Skip Ad ");

            }
        }.start();
    }

    @Override
    public void onBuffering(int percent) {


    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
        is_prepared = false;
        // The position is saved only while the player reports playing, so onResume can seek back
        // to it.
        if (player.isPlaying()) {
            player.pause();
            global.setCurrentPosition(player.getCurrentPosition());
        }
        checkConnection();

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {

        Log.d("test", "completed");
        if (is_prepared && player != null) {
            startActivity(new Intent(getApplicationContext(), Main2Activity.class));
            finish();
        }


    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {
        Log.d("test","retry1233");
    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {
        Log.d("test","submit");

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (player != null) {
                // Seeks to the position Global kept from the last pause or error, then restarts.
                // The long is cast back to int, which holds because it was stored from an int.
                // Exceptions here are ignored.
                player.seekTo((int) global.getCurrentPosition());

                player.start();

            }
        }catch (Exception e){}
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (player != null) {
                // Saved before pausing so the value reflects where playback stopped.
                global.setCurrentPosition(player.getCurrentPosition());
                player.pause();

            }
        }catch (Exception e){}
    }


    /**
     * Called from onError and from RETRY. Offline, it shows one non-cancelable EXIT/RETRY dialog.
     * Online, it dismisses any open dialog, sets is_prepared again and, as the failed ad will not
     * play on, opens Main2Activity.
     */
    private void checkConnection() {
        if (!global.isConnected()) {
            // Only the first offline check shows a dialog; later errors while it is up are
            // dropped.
            if (count == 0) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(false);
                alertDialog.setMessage("You are NOT connected to internet!");
                alertDialog.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        count = 0;
                    }
                });
                alertDialog.setNegativeButton("RETRY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting count first lets the recursive check show a fresh dialog if
                        // the device is still offline.
                        count = 0;
                        checkConnection();

                    }
                });
                count++;
                offlineDialog = alertDialog.show();
            }
        } else {
            if (offlineDialog != null && offlineDialog.isShowing()){
                offlineDialog.dismiss();
                is_prepared = true;
            }
            startActivity(new Intent(getApplicationContext(), Main2Activity.class));
            finish();

        }
    }

    @Override
    public void onVideoProgressUpdate(int position, int duration) {
        Log.d("test_load",String.valueOf(position) + " , " + String.valueOf(duration));
    }
}
