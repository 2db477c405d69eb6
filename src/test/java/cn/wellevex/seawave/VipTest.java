/*
 * Drives the VIP purchase from the Me tab through VipActivity's buy button. Each test checks four
 * things: the state text on the screen, the toast, the user record the service holds, and
 * StaticClass's login state. The billing answer counts as unpaid unless PaidPay.set() is in force,
 * so the first test sees nothing granted and the second sees thirty days added.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.com.seawave.R;
import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import cn.wellevex.classes.StaticClass;
import com.wanpu.pay.PaidPay;

public class VipTest extends AppRun {
    /**
     * Reads the signed-in user back through the service call, so assertions check what the service
     * stored rather than the app's cached StaticClass.user.
     */
    private JSONObject serviceUser() throws Exception {
        return ask("user_info", "{\"userid\":\"" + StaticClass.user.userid + "\"}");
    }

    private String state(VipActivity vip) {
        return text(vip.getWindow().getDecorView(), R.id.txt_vip_state);
    }

    // the VIP prompt (Me tab avatar of a normal user) opens VipActivity; the unpaid billing answer grants nothing
    @Test
    public void vipPromptOpensVipAndUnpaidGrantsNothing() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.layout_tab4).performClick();
        pump(300);
        // The pump lets the tab switch run on the main looper before the Me tab's view is read
        // through StaticClass.tab4.
        StaticClass.tab4.getView().findViewById(R.id.img_headimg).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VipActivity vip = (VipActivity) follow(main, 2000);
        assertFalse(prompt.isShowing());
        assertEquals("普通用户", state(vip));
        vip.findViewById(R.id.btn_buy).performClick();
        pump(500);
        assertEquals("支付未完成", lastToast());
        assertEquals("普通用户", state(vip));
        assertEquals("0", serviceUser().getString("isvip"));
        // After a fresh autoLogin, the app's own view of the user must still not be VIP, not just
        // the screen's label.
        StaticClass.autoLogin();
        assertFalse(StaticClass.isVip());
    }

    // a paid answer adds the VIP days on the service and refreshes the user and the Me tab to VIP
    @Test
    public void paidAnswerAddsVipDays() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.layout_tab4).performClick();
        pump(300);
        StaticClass.tab4.getView().findViewById(R.id.menu_vip).performClick();
        VipActivity vip = (VipActivity) follow(main, 2000);
        // PaidPay.set makes billing answer as paid. clear sits in finally so that a failed wait
        // does not leave later tests with paid answers.
        PaidPay.set();
        try {
            vip.findViewById(R.id.btn_buy).performClick();
            assertTrue(waitFor(() -> "开通成功".equals(lastToast()), 5000));
        } finally {
            PaidPay.clear();
        }
        // The state text shows today's ISO date in brackets, while the service's vipenddate must
        // be exactly 30 days after that same date.
        String today = LocalDate.now().toString();
        assertTrue(waitFor(() -> ("VIP用户 [" + today + "]").equals(state(vip)), 5000));
        assertTrue(StaticClass.isVip());
        JSONObject user = serviceUser();
        assertEquals("1", user.getString("isvip"));
        assertEquals(LocalDate.now().plusDays(30).toString(), user.getString("vipenddate"));
        vip.finish();
        // Leaving the Me tab and returning shows it anew. It must then reflect the refreshed user:
        // a VIP label and a hidden btn_vip.
        main.findViewById(R.id.layout_tab1).performClick();
        main.findViewById(R.id.layout_tab4).performClick();
        pump(300);
        assertEquals("VIP用户", text(StaticClass.tab4.getView(), R.id.txt_vip));
        assertEquals(View.GONE, StaticClass.tab4.getView().findViewById(R.id.btn_vip).getVisibility());
    }
}
