/*
 * Checks three paths: how a logged-in screen leaves when its session fails, how the intro pager
 * leads to identity checking, and how the SMS-auth guide does the same. One AppRunner field is
 * shared by the tests and by click, which reads a button's label before clicking it and then lets
 * 300 ms pass. The maintenance and update gates are system properties that the tests set and
 * gatesOff clears after each test.
 */
package com.fenretec.jihun.kinicare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J08-J10: the session paths out of any screen, the intro pages and the SMS-auth guide. */
@RunWith(RobolectricTestRunner.class)
public class SessionAndIntroTest {
    /**
     * This is the "ref" preferences file the app reads SessionKey and CustIdx from; mode 0 is
     * MODE_PRIVATE.
     */
    private final SharedPreferences ref = RuntimeEnvironment.getApplication().getSharedPreferences("ref", 0);
    private AppRunner runner = new AppRunner();

    @After
    public void gatesOff() {
        System.clearProperty("standin.maintenance");
        System.clearProperty("standin.update");
    }

    @Test
    public void aStaleSessionLogsOut() {
        AppRunner.login();
        // Overwriting the stored key after login makes the screen's next request carry a session
        // the server rejects.
        ref.edit().putString("SessionKey", "stale").commit();
        runner.start(PersonalInfoActivity.class).runUntil(LoginActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof LoginActivity);
        // Besides routing to login, logging out must also wipe the stored CustIdx, which is read
        // back here with an empty default.
        assertEquals("", ref.getString("CustIdx", ""));
    }

    @Test
    public void maintenanceAndUpdateSendAnyScreenBackToTheSplashGates() {
        AppRunner.login();
        System.setProperty("standin.maintenance", "true");
        // A logged-in screen must hand off to IntroActivity, and the extra second lets the splash
        // gate show its message.
        runner.start(PersonalInfoActivity.class).runUntil(IntroActivity.class).run(1000);
        assertTrue(runner.log.toString(), runner.screen instanceof IntroActivity && runner.log.toString().contains("서버 정기점검"));

        // The maintenance flag is cleared before the update flag is set, so the second half sees
        // only the update gate.
        System.clearProperty("standin.maintenance");
        System.setProperty("standin.update", "true");
        runner.start(PersonalInfoActivity.class).runUntil(IntroActivity.class).run(1000);
        assertTrue(runner.log.toString(), runner.screen instanceof IntroActivity && runner.log.toString().contains("새로운 업데이트 버젼이 있습니다"));
    }

    @Test
    public void theIntroPagesLeadToTheIdentityCheck() {
        // launch() returns a new runner, so the field is replaced and click works on the launched
        // app.
        runner = AppRunner.launch().runUntil(LoginActivity.class);
        ViewPager pager = runner.screen.findViewById(R.id.view_page);
        // The pager has three pages. The clicks on pages 0 and 1 must show the next label and move
        // the pager to 1 and then 2; the third click, checked below, carries the start label and
        // leaves the pager.
        for (int page = 1; page < 3; page++) {
            assertEquals("다음", click(R.id.btn_next));
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("시작하기", click(R.id.btn_next));
        runner.runUntil(AuthenActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof AuthenActivity);
    }

    @Test
    public void theSmsAuthGuideLeadsToTheIdentityCheck() {
        // The guide's single button changes label: the first click shows the next step and the
        // second opens the identity check.
        runner.start(ExpAuthActivity.class);
        assertEquals("다음", click(R.id.btn_permit_agree));
        assertEquals("인증하러 가기", click(R.id.btn_permit_agree));
        runner.runUntil(AuthenActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof AuthenActivity);
    }

    /** Clicks the button of the current screen and returns the text it had. */
    private String click(int id) {
        // The label is read before the click because the click may change it or replace the
        // screen.
        Button button = runner.screen.findViewById(id);
        String text = button.getText().toString();
        button.performClick();
        // 300 ms lets the click's posted work and any started screen run before the caller looks
        // at runner.screen again.
        runner.run(300);
        return text;
    }
}
