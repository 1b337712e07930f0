/*
 * Checks that NetworkStatus counts only a connected mobile or Wi-Fi network as connected, by
 * setting the shadow ConnectivityManager's active network before each query.
 */
package com.valrevex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusTest {

    private boolean connectedOn(Integer type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type sets no active network at all; any other type sets a network of that type in
        // the CONNECTED state.
        shadowOf(connectivity).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The shared instance is asked only after the shadow is set, so each call sees the network
        // set just before it.
        return NetworkStatus.getInstance().isConnected();
    }

    @Test
    public void mobileAndWifiCountAsConnectedOtherNetworksAndNoneDoNot() {
        assertTrue(connectedOn(ConnectivityManager.TYPE_MOBILE));
        assertTrue(connectedOn(ConnectivityManager.TYPE_WIFI));
        assertFalse(connectedOn(ConnectivityManager.TYPE_ETHERNET));
        assertFalse(connectedOn(null));
    }
}
