/*
 * Tests how screens react to a lost connection. The test switches the shadowed ConnectivityManager
 * between the real active network and a disconnected Wi-Fi info, then calls
 * onWindowFocusChanged(true) by hand to make a screen check the network. It follows the handover
 * to NetActivity, its retry button, and a splash start without network.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.com.seawave.R;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NetTest extends AppRun {
    // without a connection a screen getting focus hands over to NetActivity, whose button says "网络未连接" until connected, then restarts FirstActivity
    @Test
    public void noNetworkOpensNetScreenUntilConnected() {
        MainActivity main = startApp();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the connected info so the network can be restored later in the test.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(main).clearNextStartedActivities();
        main.onWindowFocusChanged(true);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // A disconnected Wi-Fi NetworkInfo. Once it is set as active, the screens see no
        // connection.
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(none);
        main.onWindowFocusChanged(true);
        assertTrue(main.isFinishing());
        NetActivity net = (NetActivity) follow(main, 1000);
        net.findViewById(R.id.btn_net).performClick();
        pump(300);
        assertEquals("网络未连接", lastToast());
        assertNull(shadowOf(net).getNextStartedActivity());
        assertFalse(net.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(connected);
        net.findViewById(R.id.btn_net).performClick();
        // Once connected, the button restarts the app at FirstActivity and finishes itself.
        assertEquals(FirstActivity.class.getName(), shadowOf(net).getNextStartedActivity().getComponent().getClassName());
        assertTrue(net.isFinishing());

        // A start without network hands over to NetActivity alone: the countdown ends with the splash.
        shadowOf(cm).setActiveNetworkInfo(none);
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        first.get().onWindowFocusChanged(true);
        assertTrue(first.get().isFinishing());
        // Destroying the splash and then pumping 5000 ms lets any countdown it scheduled run out.
        // The loop then drains every queued start and requires each to be NetActivity.
        first.pause().stop().destroy();
        pump(5000);
        for (Intent next; (next = shadowOf(first.get()).getNextStartedActivity()) != null; ) {
            assertEquals(NetActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
