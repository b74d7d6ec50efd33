/*
 * Stand-in for the EasyVideoPlayer library (com.afollestad.easyvideoplayer), which no registry
 * reachable here serves. Written from Advideo's calls: a SurfaceView that plays one source with
 * android.media.MediaPlayer. seekTo and start before the source is prepared take effect once it is.
 */
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The EasyVideoPlayer library's view is a FrameLayout with its own playback controls drawn over a
 * TextureView; this stub is a bare SurfaceView with no controls.
 */
public class EasyVideoPlayer extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private static final int PROGRESS_INTERVAL_MS = 100;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private EasyVideoCallback callback;
    private EasyVideoProgressCallback progressCallback;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;

    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                progressCallback.onVideoProgressUpdate(getCurrentPosition(), mediaPlayer.getDuration());
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setProgressCallback(EasyVideoProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setSource(Uri source) {
        prepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getContext(), source);
            mediaPlayer.prepareAsync();
            if (callback != null) callback.onPreparing(this);
        } catch (IOException e) {
            if (callback != null) callback.onError(this, e);
        }
    }

    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        mediaPlayer.start();
        callback.onStarted(this);
        removeCallbacks(progressUpdate);
        post(progressUpdate);
    }

    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
            callback.onPaused(this);
        }
    }

    public void seekTo(int position) {
        if (prepared) mediaPlayer.seekTo(position);
        else seekWhenPrepared = position;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : seekWhenPrepared;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        callback.onPrepared(this);
        if (seekWhenPrepared > 0) mediaPlayer.seekTo(seekWhenPrepared);
        if (startWhenPrepared) start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        callback.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        callback.onError(this, new Exception("MediaPlayer error: what " + what + ", extra " + extra));
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        callback.onBuffering(percent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progressUpdate);
        prepared = false;
        mediaPlayer.release();
    }
}
