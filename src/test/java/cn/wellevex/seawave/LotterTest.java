/*
 * Tests of LotterActivity's points draw, opened from the third tab. GO charges 5 points and spins
 * the panel, STOP or the 10 s auto-stop lands it on a cell, and that cell's prize is paid through
 * the service. The tests force the landing cell by setting stayIndex and calling panel.tryToStop,
 * then check the label, the toast, the points and the winner ticker. Points are set with operator
 * and read back through user_login, and ShadowMediaPlayer hooks collect the players the screen
 * creates.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.com.seawave.R;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.wellevex.classes.Logs;
import cn.wellevex.classes.LotterPanelView;
import cn.wellevex.classes.StaticClass;

public class LotterTest extends AppRun {
    /**
     * These are the eight cell ids in panel order; an index here matches stayIndex and prizes.
     */
    private static final int[] CELLS = {R.id.lotter_item1, R.id.lotter_item2, R.id.lotter_item3, R.id.lotter_item4,
            R.id.lotter_item5, R.id.lotter_item6, R.id.lotter_item7, R.id.lotter_item8};

    // GO costs 5, STOP lands on a cell, its prize is paid, a win over 5 is posted and scrolls in the ticker, a 0 prize is told too, the sound loops.
    @Test
    public void drawFromDiscoverTab() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports a 1000 ms duration so it can be prepared, and each player
        // created is collected for the sound checks.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        operator("points", "12");
        MainActivity main = startApp();
        main.findViewById(R.id.layout_tab3).performClick();
        pump(300);
        StaticClass.tab3.getView().findViewById(R.id.layout_lotter).performClick();
        LotterActivity lotter = (LotterActivity) follow(main, 3000);
        View root = lotter.getWindow().getDecorView();
        // 12 points allow 12 / 5 = 2 draws.
        assertTrue(waitFor(() -> text(root, R.id.txt_points_left).equals("积分：12")
                && text(root, R.id.txt_lotter_left).equals("剩余2次"), 5000));
        assertTrue(waitFor(() -> !players.isEmpty() && players.get(0).isPlaying(), 5000));
        // The sound is an app resource given by an android.resource URI; it plays and loops.
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/2131492864")),
                shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isLooping());

        root.findViewById(R.id.btn_action).performClick();
        assertTrue(waitFor(() -> text(root, R.id.btn_action).equals("STOP"), 5000));
        // GO charged 5 points: 12 − 5 = 7.
        assertEquals(7, points());
        LotterPanelView panel = root.findViewById(R.id.lotter_panel);
        pump(1000);
        root.findViewById(R.id.btn_action).performClick();
        // STOP shows ! ! ! while the panel slows down.
        assertEquals("! ! !", text(root, R.id.btn_action));
        lotter.stayIndex = 7;
        // stayIndex and tryToStop(7) force the landing cell to 7, whose prize is 10.
        panel.tryToStop(7);
        assertTrue(waitFor(() -> !panel.isGameRunning() && text(root, R.id.btn_action).equals("GO"), 8000));
        assertEquals("10积分", label(root, 7));
        assertTrue(waitFor(() -> "抽奖完成，获得10积分".equals(lastToast()), 5000));
        // The 10 points are paid, 7 + 10 = 17, which allows 17 / 5 = 3 draws.
        assertEquals(17, points());
        assertTrue(waitFor(() -> text(root, R.id.txt_lotterlist).contains("抽奖获得了 10 积分"), 5000));
        assertTrue(waitFor(() -> text(root, R.id.txt_points_left).equals("积分：17")
                && text(root, R.id.txt_lotter_left).equals("剩余3次"), 5000));

        root.findViewById(R.id.btn_action).performClick();
        assertTrue(waitFor(() -> text(root, R.id.btn_action).equals("STOP"), 5000));
        root.findViewById(R.id.btn_action).performClick();
        // Cell 0 pays 0: 17 − 5 + 0 = 12, and the 0 prize is still told in a toast.
        lotter.stayIndex = 0;
        panel.tryToStop(0);
        assertTrue(waitFor(() -> "抽奖完成，获得0积分".equals(lastToast()), 8000));
        assertEquals(12, points());
    }

    // without a user the points loop logs its failure about once a second (earlier screens' loops too), not in a tight loop.
    @Test
    public void pointsLoopWaitsAfterError() throws Exception {
        Logs.mContext = app;
        StaticClass.mContext = app;
        File log = new File(StaticClass.getSdCardPath(app) + "CloudTide/log/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        // Deleting the file first means only this run's lines are counted.
        log.delete();
        open(LotterActivity.class);
        Thread.sleep(2500);
        String text = new String(Files.readAllBytes(log.toPath()), "GBK");
        // The limit −1 keeps trailing empty parts, so the number of parts minus one is the number
        // of flag matches.
        int errors = text.split("flag:LotterActivity;", -1).length - 1;
        // About 2 errors are expected in 2.5 s; the bound of 20 also allows for loops left running
        // by earlier screens, and fails on a tight loop.
        assertTrue(errors + " errors", errors >= 1 && errors <= 20);
    }

    // short of points refuses the draw; the 10 s auto-stop pays the cell it stops on; wins up to 5 are not posted;
    // a prize the service can't take is told and the button comes back.
    @Test
    public void shortPointsAndAutoStop() throws Exception {
        operator("points", "4");
        MainActivity main = startApp();
        main.findViewById(R.id.layout_tab3).performClick();
        pump(300);
        StaticClass.tab3.getView().findViewById(R.id.layout_lotter).performClick();
        LotterActivity lotter = (LotterActivity) follow(main, 3000);
        View root = lotter.getWindow().getDecorView();
        LotterPanelView panel = root.findViewById(R.id.lotter_panel);
        // 4 points allow 4 / 5 = 0 draws.
        assertTrue(waitFor(() -> text(root, R.id.txt_lotter_left).equals("剩余0次"), 5000));
        root.findViewById(R.id.btn_action).performClick();
        assertTrue(waitFor(() -> "积分不足".equals(lastToast()), 5000));
        pump(500);
        assertFalse(panel.isGameRunning());
        assertEquals("GO", text(root, R.id.btn_action));
        // The draw is refused before any charge, so the points stay at 4.
        assertEquals(4, points());

        operator("points", "9");
        root.findViewById(R.id.btn_action).performClick();
        assertTrue(waitFor(() -> panel.isGameRunning(), 5000));
        // At 9 s the panel is still running; after a further 1.1 s the auto-stop has begun.
        pump(9000);
        assertTrue(panel.isGameRunning());
        pump(1100);
        assertEquals("! ! !", text(root, R.id.btn_action));
        assertTrue(waitFor(() -> !panel.isGameRunning() && text(root, R.id.btn_action).equals("GO"), 8000));
        int won = lotter.prizes[lotter.stayIndex];
        for (int i = 0; i < CELLS.length; i++) {
            // Only the landing cell's overlay is hidden.
            assertEquals(i == lotter.stayIndex ? View.INVISIBLE : View.VISIBLE,
                    root.findViewById(CELLS[i]).findViewById(R.id.overlay).getVisibility());
        }
        assertEquals(won + "积分", label(root, lotter.stayIndex));
        assertTrue(waitFor(() -> ("抽奖完成，获得" + won + "积分").equals(lastToast()), 5000));
        // 9 − 5 + won = 4 + won.
        assertEquals(4 + won, points());
        // Only a win over 5 is posted to the winner list.
        assertEquals(won > 5 ? 1 : 0, ask("user_lotterlist", "{}").getJSONArray("datas").length());
        // For example won = 10 gives 14 / 5 = 2 draws left.
        assertTrue(waitFor(() -> text(root, R.id.txt_lotter_left).equals("剩余" + (4 + won) / 5 + "次"), 5000));

        operator("points", "9");
        root.findViewById(R.id.btn_action).performClick();
        assertTrue(waitFor(() -> text(root, R.id.btn_action).equals("STOP"), 5000));
        // The server stops after GO has charged, so the payment at STOP fails; the toast says so
        // and the button returns to GO.
        server.stop();
        root.findViewById(R.id.btn_action).performClick();
        assertTrue(waitFor(() -> "积分未到账，请联系管理员".equals(lastToast()), 8000));
        assertTrue(waitFor(() -> text(root, R.id.btn_action).equals("GO"), 3000));
    }

    // without a user, GO says so and closes its dialog; the points loop ends with the screen.
    @Test
    public void noUserGoAndLoopEndsWithScreen() {
        // Counting from the current number allows for loops still running from earlier screens.
        int before = threadsOf(LotterActivity.class);
        ActivityController<LotterActivity> lotter = Robolectric.buildActivity(LotterActivity.class).setup();
        lotter.get().findViewById(R.id.btn_action).performClick();
        assertTrue(waitFor(() -> "兑换失败，请联系管理员".equals(lastToast()) && lotter.get().dialog == null, 5000));
        lotter.pause().stop().destroy();
        // The points loop must end once the screen is destroyed.
        assertTrue(waitFor(() -> threadsOf(LotterActivity.class) == before, 3000));
    }

    /**
     * Returns the text of the cell's first TextView child, or null if it has none.
     */
    private String label(View root, int cell) {
        ViewGroup item = root.findViewById(CELLS[cell]);
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof TextView) return ((TextView) item.getChildAt(i)).getText().toString();
        }
        return null;
    }

    private int points() throws Exception {
        // Reads this device's points through user_login with its IMEI.
        return Integer.parseInt(ask("user_login", "{\"imei\":\"" + IMEI + "\"}").getString("points"));
    }
}
