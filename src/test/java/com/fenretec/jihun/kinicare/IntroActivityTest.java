/*
 * Launches the app under Robolectric through AppRunner and checks where the splash screen routes.
 * With no stored login it reaches LoginActivity, and after AppRunner.login() it reaches
 * NewMainMissionActivity. When the standin.maintenance or standin.update system property is set,
 * the app stays on IntroActivity and its message must appear in runner.log.
 */
package com.fenretec.jihun.kinicare;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J02: the splash screen checks the device, reports it and routes by the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * System properties live for the whole JVM, so both gates are cleared after each test;
     * otherwise a flag set here would still be on in the next test.
     */
    @After
    public void gatesOff() {
        System.clearProperty("standin.maintenance");
        System.clearProperty("standin.update");
    }

    @Test
    public void withoutALoginGoesToLogin() {
        // runUntil waits for the named screen, and runner.log becomes the failure message so a
        // wrong route can be traced.
        AppRunner runner = AppRunner.launch().runUntil(LoginActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof LoginActivity);
    }

    @Test
    public void withAStoredLoginGoesHome() {
        AppRunner.login();
        AppRunner runner = AppRunner.launch().runUntil(NewMainMissionActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof NewMainMissionActivity);
    }

    @Test
    public void maintenanceShowsTheServerCheckWithItsReason() {
        System.setProperty("standin.maintenance", "true");
        // A fixed run of 1500 ms is used instead of runUntil because the screen is expected to
        // stay on IntroActivity, so there is no later screen to wait for.
        AppRunner runner = AppRunner.launch().run(1500);
        assertTrue(runner.log.toString(), runner.screen instanceof IntroActivity && runner.log.toString().contains("서버 정기점검"));
    }

    @Test
    public void anOldAppIsAskedToUpdate() {
        System.setProperty("standin.update", "true");
        AppRunner runner = AppRunner.launch().run(1500);
        assertTrue(runner.log.toString(), runner.screen instanceof IntroActivity && runner.log.toString().contains("새로운 업데이트 버젼이 있습니다"));
    }
}
