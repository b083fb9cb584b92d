package com.fenretec.jihun.kinicare;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.fenretec.jihun.kinicare.component.HttpSendServiceTest;
import com.fenretec.jihun.kinicare.model.CustomerModel;
import com.fenretec.jihun.kinicare.utils.AES256Cipher;
import java.util.UUID;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J02: the splash screen checks the device, reports it and routes by the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    @After
    public void gatesOff() {
        System.clearProperty("standin.maintenance");
        System.clearProperty("standin.update");
    }

    @Test
    public void withoutALoginGoesToLogin() {
        AppRunner runner = AppRunner.launch().runUntil(LoginActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof LoginActivity);
    }

    @Test
    public void withAStoredLoginGoesHome() {
        String sharedKey = AES256Cipher.INSTANCE.newSharedkey();
        CustomerModel.list account = HttpSendServiceTest.join(sharedKey, UUID.randomUUID().toString());
        RuntimeEnvironment.getApplication().getSharedPreferences("ref", Context.MODE_PRIVATE).edit()
                .putString("CustIdx", account.getCustIdx())
                .putString("SessionKey", account.getSessionKey())
                .putString("SharedKey", sharedKey)
                .commit();

        AppRunner runner = AppRunner.launch().runUntil(NewMainMissionActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof NewMainMissionActivity);
    }

    @Test
    public void maintenanceShowsTheServerCheckWithItsReason() {
        System.setProperty("standin.maintenance", "true");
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
