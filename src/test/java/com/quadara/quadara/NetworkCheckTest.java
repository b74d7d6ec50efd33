/*
 * Sets the networks of Robolectric's shadowed ConnectivityManager and compares the app's two
 * connectivity checks, CheckNetwork.isNetworkAvailable and Global.isConnected, in each state.
 */
package com.quadara.quadara;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckTest {
    private final Global global = (Global) RuntimeEnvironment.getApplication();
    private final ShadowConnectivityManager connectivity =
            shadowOf((ConnectivityManager) global.getSystemService(Context.CONNECTIVITY_SERVICE));

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // The arguments are no detailed state, the type, subtype 0, available, and the given
        // state.
        return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
    }

    @Test
    public void connectedOnlyWithConnectedOrConnectingNetwork() {
        // A Wi-Fi network that is still connecting already counts as connected for both checks.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING));
        assertTrue(CheckNetwork.isNetworkAvailable(global));
        assertTrue(global.isConnected());

        // With no active network both report offline.
        connectivity.setActiveNetworkInfo(null);
        assertFalse(CheckNetwork.isNetworkAvailable(global));
        assertFalse(global.isConnected());

        // CheckNetwork falls back to the mobile network when the active one is down; Global does not.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        // A disconnected Wi-Fi network alone is not enough, while the connected mobile network
        // added next is.
        assertFalse(CheckNetwork.isNetworkAvailable(global));
        // setNetworkInfo adds the mobile network by type without making it the active one.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        assertTrue(CheckNetwork.isNetworkAvailable(global));
        assertFalse(global.isConnected());
    }
}
