/*
 * Stand-in for the EasyVideoPlayer library (com.afollestad.easyvideoplayer), which no registry
 * reachable here serves: the playback progress that EasyVideoPlayer reports while playing.
 */
package com.afollestad.easyvideoplayer;

public interface EasyVideoProgressCallback {
    void onVideoProgressUpdate(int position, int duration);
}
