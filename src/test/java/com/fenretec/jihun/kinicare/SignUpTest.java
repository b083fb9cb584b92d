/*
 * Drives the sign-up screens with AppRunner, starting each test at AuthenActivity and handing it a
 * verification result so the flow goes on as it would after identity verification. The first test
 * walks the terms, body and disease screens to the main mission screen. On the way it checks the
 * weight toast, and at the end it checks the institute name and shared key saved in the "ref"
 * preferences. The second test creates an account with HttpSendServiceTest.join and links this
 * device to it, expecting the same customer index and a new session key.
 */
package com.fenretec.jihun.kinicare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import com.fenretec.jihun.kinicare.component.HttpSendServiceTest;
import com.fenretec.jihun.kinicare.model.CustomerModel;
import com.fenretec.jihun.kinicare.utils.AES256Cipher;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J11-J16 and J12: after identity verification, a new customer joins and a known one links this device. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own AppRunner.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * Mode 0 is MODE_PRIVATE; these are the preferences the app writes and the tests read back at
     * the end.
     */
    private final SharedPreferences ref = RuntimeEnvironment.getApplication().getSharedPreferences("ref", 0);

    @Test
    public void aNewCustomerJoinsThroughTermsBodyAndDisease() {
        // A fresh random DI keeps this sign-up apart from the accounts other tests create.
        verified().resultJoin("홍길동", "1970-01-01", "M", "01012345678", UUID.randomUUID().toString());
        // Lets AuthenActivity act on the result and open the terms screen before anything is
        // clicked.
        runner.run(300);
        // All-check and the institute code are both set before btnAgreeok is pressed.
        click(R.id.btn_allcheck);
        ((EditText) runner.screen.findViewById(R.id.hospCd)).setText("KINI2019");
        click(R.id.btnAgreeok);
        // Waits for the body screen, which the agree step opens.
        runner.runUntil(MemberBodyActivity.class);
        ((EditText) runner.screen.findViewById(R.id.height)).setText("170");
        ((EditText) runner.screen.findViewById(R.id.weight)).setText(".");
        click(R.id.btn_next);
        // The runner log is the failure message, so a failed check shows what the app did.
        assertTrue(runner.log.toString(), runner.screen instanceof MemberBodyActivity && runner.log.contains("toast: 몸무게를 정확하게 입력해 주세요\n사람몸무게가 1000을 넘을수 없답니다."));
        ((EditText) runner.screen.findViewById(R.id.weight)).setText("72.5");
        click(R.id.btn_next);
        // The extra 300 ms lets the disease screen finish loading its lists before the buttons are
        // pressed.
        runner.runUntil(MemberDiseaseActivity.class).run(300);
        click(R.id.btnSurgery);
        // The disease button opens a dialog with a list, which is read through ShadowDialog.
        click(R.id.btnDisease);
        Dialog diseases = ShadowDialog.getLatestDialog();
        RecyclerView list = diseases.findViewById(R.id.popuplistview);
        // A RecyclerView binds no view holders until it is laid out, so without this call
        // findViewHolderForAdapterPosition returns null; 480 by 800 leaves room for position 2.
        list.layout(0, 0, 480, 800);
        // Position 2 is the disease HttpSendServiceTest.join also picks, with get(2).
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        diseases.findViewById(R.id.btn_confirm).performClick();
        click(R.id.btn_next);

        runner.runUntil(NewMainMissionActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof NewMainMissionActivity);
        // The institute name is never typed; it must come back from the institute code entered on
        // the terms screen.
        assertEquals("키니대학교병원", ref.getString("InstName", ""));
        assertEquals(32, ref.getString("SharedKey", "").length());
    }

    @Test
    public void aKnownCustomerLinksThisDevice() {
        String di = UUID.randomUUID().toString();
        // The account exists on the server before the device links to it, under its own throwaway
        // shared key.
        CustomerModel.list joined = HttpSendServiceTest.join(AES256Cipher.INSTANCE.newSharedkey(), di);
        // The account-link result is a JSON object carrying the joined account's CustIdx, InstCd
        // and DI, so the link matches that account.
        verified().resultAccountCon("{\"CustIdx\":\"" + joined.getCustIdx() + "\",\"CustName\":\"홍길동\",\"InstCd\":\""
                + joined.getInstCd() + "\",\"DI\":\"" + di + "\"}");
        runner.run(300);
        click(R.id.btn_confirm);

        runner.runUntil(NewMainMissionActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof NewMainMissionActivity);
        assertEquals(joined.getCustIdx(), ref.getString("CustIdx", ""));
        // Linking opens a new session, so the stored key must differ from the one the join
        // returned.
        assertNotEquals(joined.getSessionKey(), ref.getString("SessionKey", ""));
    }

    /**
     * Starts AuthenActivity and returns the runner's current screen, cast to that activity.
     */
    private AuthenActivity verified() {
        return (AuthenActivity) runner.start(AuthenActivity.class).screen;
    }

    /**
     * Each click is followed by 300 ms of running so that posted work and screen changes settle
     * before the next step.
     */
    private void click(int id) {
        runner.screen.findViewById(id).performClick();
        runner.run(300);
    }
}
