package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.com.seawave.R;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NetTest extends AppRun {
    // J29: without a connection a screen getting focus hands over to NetActivity, whose button says "网络未连接" until connected, then restarts FirstActivity
    @Test
    public void noNetworkOpensNetScreenUntilConnected() {
        MainActivity main = startApp();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(main).clearNextStartedActivities();
        main.onWindowFocusChanged(true);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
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
        assertEquals(FirstActivity.class.getName(), shadowOf(net).getNextStartedActivity().getComponent().getClassName());
        assertTrue(net.isFinishing());
    }
}
