package cn.wellevex.seawave;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;
import backend.Operator;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;

/**
 * Runs the app as its users do: the backend stand-in in-process, this device's IMEI, position and
 * permissions set, FirstActivity started and each started screen followed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.DeviceGeocoder.class)
public abstract class AppRun {
    /** A device beside the seeded port 青岛港 (36.08, 120.32). */
    public static final double LAT = 36.07, LNG = 120.33;
    public static final String IMEI = "860000000000001";

    protected BackendServer server;
    protected Application app;
    private HttpServer page;

    @Before
    public void startDevice() {
        server = BackendServer.start(BackendServer.PORT);
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // A fresh Glide: a load that an earlier test left in flight lost its answer with that
        // test's main looper, and would hold every later load of the same picture.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        StaticClass.user = null;
        StaticClass.config = new Hashtable<String, String>();
        StaticClass.location = null;
        StaticClass.refresh = false;
        StaticClass.imei = "";
        StaticClass.mContext = null;
        StaticClass.stHelper = null;
        Logs.mContext = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void endSignInPage() {
        if (page != null) page.stop(0);
    }

    /** The network answers every call with a web page (a hotspot's sign-in page), not the service's JSON. */
    protected void signInPage() throws Exception {
        server.stop();
        page = HttpServer.create(new InetSocketAddress("127.0.0.1", BackendServer.PORT), 0);
        page.createContext("/", ex -> {
            byte[] html = "<html><body>请先登录热点</body></html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, html.length);
            ex.getResponseBody().write(html);
            ex.close();
        });
        page.start();
    }

    /** How many live threads run code of the screen's own inner classes (its workers). */
    protected static int threadsOf(Class<?> screen) {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(screen.getName() + "$")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /** This device's geocoder: every Geocoder answers the address of the device's place. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("山东省");
            address.setLocality("青岛市");
            address.setSubLocality("市南区");
            address.setLatitude(lat);
            address.setLongitude(lng);
            return Collections.singletonList(address);
        }
    }

    /** The service operator sets the device user's points or admin flag; answers its userid. */
    protected String operator(String key, String value) {
        return Operator.setUser(server, IMEI, key, value);
    }

    /** Makes the device's user VIP for 30 days through the call that a paid answer makes; answers its userid. */
    protected String vip() throws Exception {
        String id = ask("user_login", "{\"imei\":\"" + IMEI + "\"}").getString("userid");
        call("uset_addvip", "{\"userid\":\"" + id + "\",\"imei\":\"" + IMEI + "\",\"days\":\"30\"}");
        return id;
    }

    /** Starts FirstActivity (the launcher) and follows it through the countdown to MainActivity. */
    protected MainActivity startApp() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        MainActivity main = (MainActivity) follow(first, 6000);
        waitFor(() -> StaticClass.isLogin(), 5000);
        return main;
    }

    /** Waits (moving the main looper's clock) until `from` starts a screen; answers its intent. */
    protected Intent started(Activity from, long ms) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
        if (next[0] == null) throw new AssertionError("no screen started from " + from);
        return next[0];
    }

    /** Waits until `from` starts a screen, then creates it. */
    protected Activity follow(Activity from, long ms) {
        return open(started(from, ms));
    }

    /** Creates, starts and resumes the screen an intent names. */
    protected Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            pump(300);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return cls.cast(open(new Intent(app, cls)));
    }

    /** Runs the main looper for `ms` of its clock while workers talk to the service. */
    protected void pump(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(0);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Pumps until the condition holds or `ms` of real time have passed; answers the last check. */
    protected boolean waitFor(Callable<Boolean> done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            try {
                if (Boolean.TRUE.equals(done.call())) return true;
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A pull on a refresh layout, as the user's gesture ends: its listener's onRefresh. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected android.app.Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Asks the service from the test thread through the app's own call (StaticClass.LoadDataByService). */
    protected org.json.JSONObject ask(String name, String json) throws Exception {
        if (StaticClass.mContext == null) StaticClass.mContext = app;
        return new org.json.JSONObject(StaticClass.LoadDataByService(name, "param", json));
    }

    /** A service call that must succeed. */
    protected org.json.JSONObject call(String name, String json) throws Exception {
        org.json.JSONObject answer = ask(name, json);
        org.junit.Assert.assertEquals(name, "success", answer.getString("result"));
        return answer;
    }
}
