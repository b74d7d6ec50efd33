/*
 * Application-wide state reached by casting getApplicationContext(). It holds the ad video URI
 * that Advideo plays, the playback position Advideo saves on pause or error and restores on
 * resume, and a connectivity check. Because it lives as long as the process, these values survive
 * activity restarts.
 */
package com.quadara.quadara;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class Global extends Application {
    /**
     * Returned by reference, so callers share and change this same list.
     */
    private final ArrayList<HashMap<String, Object>> processList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<String> packages = new ArrayList<String>();
    private long currentPosition;

    /**
     * Takes an int but stores a long; Advideo casts the getter's result back to int.
     */
    public  void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public  long getCurrentPosition() {
        return currentPosition;
    }

    private String videouri;

    public  void setVideouri(String videouri) {
        this.videouri = videouri;
    }

    public  String getVideouri() {
        return videouri;
    }

    /**
     * True only when an active network exists and is connected or connecting. Every other case, a
     * null network included, gives false.
     */
    public  boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isConnected = false;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isConnected = true;

        } else if (networkInfo != null && networkInfo.getState() != NetworkInfo.State.DISCONNECTED && networkInfo.getState() != NetworkInfo.State.DISCONNECTING && networkInfo.getState() != NetworkInfo.State.SUSPENDED && networkInfo.getState() == NetworkInfo.State.UNKNOWN) {

        }
        return isConnected;
    }

    public ArrayList<HashMap<String, Object>> getProcessList() {
        return processList;
    }

    public ArrayList<String> getPackages() {
        return packages;
    }
}
