/*
 * Covers three areas after AppRunner.login(): the body edit screen started directly with a
 * CustDataModel extra, the settings hub with the static screens it opens, and the four push
 * switches of NotificationActivity. Results are read from views of runner.screen or from lines of
 * runner.log such as "toast: ..." entries. The push test relies on state that persists between
 * starts of the screen: what one start stores through tap, the next start loads, so the three
 * starts in that test must run in order.
 */
package com.fenretec.jihun.kinicare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.fenretec.jihun.kinicare.model.CustDataModel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J44-J46: the body edit nothing starts, the settings hub and its static screens, and push preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    /**
     * One runner is shared by the test and by the text, tap and switches helpers, which all read
     * runner.screen.
     */
    private final AppRunner runner = new AppRunner();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        AppRunner.login();
    }

    @Test
    public void bodyEditStoresHeightAndWeight() {
        CustDataModel body = new CustDataModel();
        body.setCustHeight("170");
        body.setCustWeight("72.5");
        // The model goes in as the custBodyData extra, so the form opens prefilled; the weight
        // assertion checks that prefill.
        runner.start(new Intent(app, BodyModifyActivity.class).putExtra("custBodyData", body));
        assertEquals("72.5", text(R.id.weight));
        ((EditText) runner.screen.findViewById(R.id.weight)).setText("70.2");
        runner.screen.findViewById(R.id.btn_confirm).performClick();
        // The save ends with the screen finishing, so this polls for that before the success toast
        // is looked for in the log.
        runner.until(() -> runner.screen.isFinishing());
        assertTrue(runner.log.toString(), runner.log.contains("toast: 개인정보가 정상적으로 수정되었습니다."));

        // A fresh PersonalInfoActivity loads the body data again, so seeing "70.2kg" there shows
        // the new weight was stored and not only shown.
        runner.start(PersonalInfoActivity.class);
        runner.until(() -> text(R.id.txv_weight).equals("70.2kg"));
    }

    @Test
    public void bodyEditNeedsAHeight() {
        // Without the extra the height field is empty; only the weight is filled, so the height
        // check is the one that fails.
        runner.start(BodyModifyActivity.class);
        ((EditText) runner.screen.findViewById(R.id.weight)).setText("70.2");
        runner.screen.findViewById(R.id.btn_confirm).performClick();
        runner.run(300);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 키를 입력해 주세요"));
        // After a validation toast the screen must stay open for correction.
        assertFalse(runner.screen.isFinishing());
    }

    @Test
    public void settingsOpenEachScreen() {
        runner.start(SettingActivity.class);
        // buttons and screens are paired by index, so both arrays must stay in the same order.
        int[] buttons = {R.id.btnNotification, R.id.btnAgreement, R.id.btnMaker, R.id.btnVersion, R.id.btnOpenlicense};
        Class<?>[] screens = {NotificationActivity.class, LawActivity.class, CopyrightActivity.class, VersionActivity.class, OpenLicenseActivity.class};
        String[] opened = new String[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            runner.screen.findViewById(buttons[i]).performClick();
            // runner.screen stays on SettingActivity through the loop, so each click's intent is
            // taken from the application's started-activity queue right away, which keeps the
            // order matching the buttons.
            opened[i] = shadowOf(app).getNextStartedActivity().getComponent().getClassName();
        }
        for (int i = 0; i < screens.length; i++) assertEquals(screens[i].getName(), opened[i]);

        runner.start(CopyrightActivity.class);
        assertEquals("저작권 및 서비스 구성", text(R.id.txv_title));
        runner.start(OpenLicenseActivity.class);
        assertEquals("오픈소스 라이선스", text(R.id.txv_title));
        runner.start(TextAcvitivy.class);
        // TextAcvitivy has no title to compare, so only its content root's first child being a
        // FrameLayout is asserted.
        assertTrue(((ViewGroup) runner.screen.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
    }

    @Test
    public void pushPreferencesLoadAndStoreEachSwitch() {
        runner.start(NotificationActivity.class);
        // The first start waits until the loaded preferences select btn_all; all four switches are
        // expected on at that point.
        runner.until(() -> runner.screen.findViewById(R.id.btn_all).isSelected());
        tap(R.id.btn_report);
        // Turning report off also turns the all switch off, so from all on the result is {false,
        // false, true, true}.
        assertArrayEquals(new boolean[] {false, false, true, true}, switches());

        // The second start must load exactly what the first stored. Tapping report again brings
        // all four back on, which shows that all follows the other three.
        runner.start(NotificationActivity.class);
        runner.until(() -> runner.screen.findViewById(R.id.btn_schedule).isSelected());
        assertArrayEquals(new boolean[] {false, false, true, true}, switches());
        tap(R.id.btn_report);
        assertArrayEquals(new boolean[] {true, true, true, true}, switches());
        // Tapping all turns every switch off, and then hospital turns only itself back on, so the
        // third start must load {false, false, false, true}.
        tap(R.id.btn_all);
        tap(R.id.btn_hospital);

        runner.start(NotificationActivity.class);
        runner.until(() -> runner.screen.findViewById(R.id.btn_hospital).isSelected());
        assertArrayEquals(new boolean[] {false, false, false, true}, switches());
    }

    /** Taps a switch and waits for the code's message that it was stored. */
    private void tap(int id) {
        // Counts the store toasts already in the log before tapping, so a toast from an earlier
        // tap does not count as this one's.
        long stored = runner.log.stream().filter("toast: 정상적으로 알림설정이 완료되었습니다."::equals).count();
        runner.screen.findViewById(id).performClick();
        runner.until(() -> runner.log.stream().filter("toast: 정상적으로 알림설정이 완료되었습니다."::equals).count() > stored);
    }

    private boolean[] switches() {
        // The order of ids fixes the order of the returned flags that the assertions compare
        // against.
        int[] ids = {R.id.btn_all, R.id.btn_report, R.id.btn_schedule, R.id.btn_hospital};
        boolean[] on = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) on[i] = runner.screen.findViewById(ids[i]).isSelected();
        return on;
    }

    private String text(int id) {
        return ((TextView) runner.screen.findViewById(id)).getText().toString();
    }

}
