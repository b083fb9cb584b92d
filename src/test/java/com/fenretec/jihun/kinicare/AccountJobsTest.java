/*
 * Robolectric tests that log in a newly joined customer before each test and drive the account
 * screens through AppRunner. AppRunner starts screens from intents, runs the looper, and logs
 * toasts, dialogs and screen changes. The tests assert on view text, that log, and the "ref"
 * shared preferences that login fills.
 */
package com.fenretec.jihun.kinicare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.fenretec.jihun.kinicare.model.CustDataModel;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J14, J41-J43, J47, J48: a logged-in customer's terms, profile, version and withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own runner, log and
     * current screen.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * These are the same "ref" preferences that AppRunner.login writes CustIdx, SessionKey,
     * SharedKey and InstCd into; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences ref = RuntimeEnvironment.getApplication().getSharedPreferences("ref", 0);

    @Before
    public void login() {
        // Each test runs as a fresh customer of institute "kini2019", so edits and withdrawal
        // leave no state for other tests.
        AppRunner.login();
    }

    @Test
    public void termsListTheSevenAgreements() {
        // run(500) gives the list request time to come back before the row count is read.
        runner.start(new Intent(RuntimeEnvironment.getApplication(), LawActivity.class).putExtra("position", "fromsetting")).run(500);
        RecyclerView list = runner.screen.findViewById(R.id.listview);
        assertEquals(7, list.getAdapter().getItemCount());
        // row() lays out the list so position 1 has a view holder to click. The click then leads
        // to WebviewActivity.
        AppRunner.row(list, 1).performClick();
        runner.runUntil(WebviewActivity.class);
        // Robolectric's WebView does not load pages, so the URL it was last given is fetched
        // directly and its HTML is checked.
        String page = AppRunner.fetch(shadowOf((WebView) runner.screen.findViewById(R.id.webcont)).getLastLoadedUrl(), null);
        assertTrue(page, page.contains("<h3>개인정보 처리방침</h3>"));
    }

    @Test
    public void personalInfoShowsTheProfileAndEditsTheBody() {
        runner.start(PersonalInfoActivity.class).run(500);
        assertEquals("유방암", text(R.id.txvDisease));
        click(R.id.btn_modify);
        // btn_modify opens a choice dialog; btn_personal in it leads to the personal-info editing
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_personal).performClick();
        runner.run(300);
        ((EditText) runner.screen.findViewById(R.id.customName)).setText("김철수");
        click(R.id.btn_next);
        runner.run(500);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 개인정보가 정상적으로 수정되었습니다."));
        // The new name must also reach the locally stored CustName, not only the server.
        assertEquals("김철수", ref.getString("CustName", ""));
    }

    @Test
    public void programAndDiseaseAreEdited() {
        runner.start(PersonalInfoActivity.class).run(500);
        click(R.id.btn_modify);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disease).performClick();
        runner.run(500);
        // btnCancer selects a programme on the disease screen, and btn_next sends the change.
        click(R.id.btnCancer);
        click(R.id.btn_next);
        runner.run(500);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 질병정보 수정이 완료되었습니다."));
        // A fresh start makes the screen load its data again, so the programme text reflects what
        // the server now holds.
        runner.start(PersonalInfoActivity.class).run(500);
        assertEquals("항암치료 중", text(R.id.txvProgram));
    }

    @Test
    public void versionShowsTheLatest() {
        runner.start(VersionActivity.class).run(500);
        // The exact text, label and version together, as the screen builds it from the version
        // reply.
        assertEquals("최신버전 :Ver. 55", text(R.id.txv_recent));
    }

    @Test
    public void withdrawalNeedsThePhraseAndEndsTheAccount() {
        runner.start(SettingActivity.class);
        click(R.id.btnAccountDel);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_text)).setText("키니케어 탈퇴");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        runner.run(300);
        assertTrue(runner.screen instanceof SettingActivity);

        click(R.id.btnAccountDel);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_text)).setText("키니케어 탈퇴요청");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        runner.runUntil(IntroActivity.class);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 회원탈퇴가 완료되었습니다."));
        // "" is also the default here, so this passes whether CustIdx was removed or set to an
        // empty string.
        assertEquals("", ref.getString("CustIdx", ""));
    }

    @Test
    public void aRequestThatFailsWithNoMessageIsToldOnEachScreen() {
        // Inside this block, every Retrofit-made Observable fails with an IOException that has no
        // message. toldAsFailed checks that the count of "toast: null" log entries grew, that is,
        // a toast built from the null message.
        AppRunner.whileRequestsFail(() -> {
            for (Class<? extends Activity> type : List.of(IntroActivity.class, NotificationActivity.class, VersionActivity.class,
                    PersonalInfoActivity.class, MemberDiseaseActivity.class)) {
                // Each of these screens sends a request as soon as it starts, so starting it is
                // the failing step.
                runner.toldAsFailed(() -> runner.start(type));
            }
            runner.toldAsFailed(() -> runner.start(new Intent(RuntimeEnvironment.getApplication(), LawActivity.class).putExtra("position", "fromsetting")));
            runner.start(MemberAgreeActivity.class);
            // All terms are checked and an institute code is filled in, so the agree button gets
            // as far as sending its request.
            click(R.id.btn_allcheck);
            ((EditText) runner.screen.findViewById(R.id.hospCd)).setText("kini2019");
            runner.toldAsFailed(() -> click(R.id.btnAgreeok));

            // A filled body so that btn_next on the body screen has data to send.
            CustDataModel body = new CustDataModel();
            body.setPhoneNum("01012345678");
            body.setCustName("홍길동");
            body.setCustGender("M");
            body.setCustBirth("1970-03-01");
            body.setCustHeight("170");
            body.setCustWeight("72.5");
            runner.start(new Intent(RuntimeEnvironment.getApplication(), MemberBodyActivity.class).putExtra("menuType", 1).putExtra("custData", body));
            runner.toldAsFailed(() -> click(R.id.btn_next));

            runner.start(SettingActivity.class);
            click(R.id.btnAccountDel);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_text)).setText("키니케어 탈퇴요청");
            // Withdrawal with the exact phrase must also report a failed request.
            runner.toldAsFailed(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick());
        });
    }

    private String text(int id) {
        return ((TextView) runner.screen.findViewById(id)).getText().toString();
    }

    /**
     * Each click is followed by 300 ms of running, so its request, toast and any screen change can
     * finish before the next step.
     */
    private void click(int id) {
        runner.screen.findViewById(id).performClick();
        runner.run(300);
    }
}
