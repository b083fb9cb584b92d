/*
 * Tests the entry points the system calls rather than the user: application creation, Firebase
 * token and message delivery, meal reminders, boot and SMS retrieval. It also tests AlarmActivity,
 * which sets those reminders up. The helpers copy system dispatch: broadcast() resolves receivers
 * through the package manager, service() resolves the messaging service by its action, and
 * notification() drains the main looper before reading notification id 0. Alarms are found through
 * ShadowAlarmManager by their "alarmType" extra (0, 1 and 2 for breakfast, lunch and dinner, as
 * the meal test shows). The "ref" preferences hold the session, and the "alarm" preferences hold
 * reminder times and on flags.
 */
package com.fenretec.jihun.kinicare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;
import com.fenretec.jihun.kinicare.component.CustomApplication;
import com.fenretec.jihun.kinicare.component.HttpSendServiceTest;
import com.fenretec.jihun.kinicare.model.CustomerModel;
import com.fenretec.jihun.kinicare.services.AlarmReceiver;
import com.fenretec.jihun.kinicare.services.BootAlarmReceiver;
import com.fenretec.jihun.kinicare.services.MyFirebaseMessagingService;
import com.fenretec.jihun.kinicare.utils.AES256Cipher;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import io.branch.referral.Branch;
import java.io.File;
import java.util.Calendar;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import standin.Portal;
import standin.StandIn;

/** J01, J03-J07, J17: the jobs the system starts (process start, push, reminders, boot, SMS) and the reminder set-up. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
    static {
        // The static block runs once, when the class loads, so StandIn is started before any test
        // instance or field exists.
        StandIn.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences ref = app.getSharedPreferences("ref", Context.MODE_PRIVATE);
    private final SharedPreferences stored = app.getSharedPreferences("alarm", Context.MODE_PRIVATE);
    /**
     * The boot receiver's component, whose enabled state the reminder tests set and read.
     */
    private final ComponentName boot = new ComponentName(app, BootAlarmReceiver.class);
    private final AppRunner runner = new AppRunner();
    /**
     * The shadow records every alarm set on the application's AlarmManager; the tests read it to
     * see which reminders are armed.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void theProcessStartsTheManifestApplicationWithBranch() {
        // Robolectric creates the Application class the manifest names, so this checks the
        // manifest entry as well as the class.
        assertTrue(app instanceof CustomApplication);
        assertNotNull(Branch.getInstance());
    }

    @Test
    public void aNewTokenReachesTheServerAtTheNextSplash() {
        String di = UUID.randomUUID().toString();
        CustomerModel.list account = HttpSendServiceTest.join(AES256Cipher.INSTANCE.newSharedkey(), di);
        // Stores a real session so the device counts as logged in when the splash runs.
        ref.edit().putString("CustIdx", account.getCustIdx()).putString("SessionKey", account.getSessionKey()).commit();
        // The token only reaches the server at the next splash, which the following lines launch.
        service(new Intent("com.google.firebase.MESSAGING_EVENT")).onNewToken("new-push-token");

        AppRunner splash = AppRunner.launch().runUntil(NewMainMissionActivity.class);
        assertTrue(splash.log.toString(), splash.screen instanceof NewMainMissionActivity);
        // Looks the device token up on the server by the account's DI.
        assertEquals("new-push-token", Portal.INSTANCE.byDi(di).getDeviceTok());
    }

    @Test
    public void aPushIsShownAndOpensLoginOrHome() {
        // A file URI to an image in the resources, so the big picture loads from disk.
        String picture = new File("src/main/res/drawable/alarm_01.png").toURI().toString();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "병원 알림")
                .putExtra("body", "오늘 식사일지를 기록하세요.").putExtra("icon", "icon_alarm").putExtra("imgurllink", picture);
        Notification shown = push(push);
        assertEquals("병원 알림", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("오늘 식사일지를 기록하세요.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        // Before login, a tap on the notification opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        AppRunner.login();
        shown = push(push);
        // After AppRunner.login(), the same push opens NewMainNutritionActivity instead.
        assertEquals(NewMainNutritionActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // putExtra changes push in place, so this push carries an icon name that names no
        // resource; the notification must still get a small icon.
        assertNotNull(push(push.putExtra("icon", "no_such_icon")).getSmallIcon());
    }

    @Test
    public void eachMealReminderNotifiesForItsMeal() {
        String[] meals = {"아침", "점심", "저녁"};
        // Alarm types 0, 1 and 2 match the meals array by index; each type is sent through
        // broadcast and read back from notification id 0.
        for (int type = 0; type < 3; type++) {
            broadcast(new Intent(app, AlarmReceiver.class).putExtra("alarmType", type));
            Notification shown = notification();
            assertEquals(meals[type] + " 기록시간 알림", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(meals[type] + "에 드셨던 내용을 식사일지에 기록하세요.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }

    @Test
    public void bootReArmsTheActiveRemindersAtTheirTimes() {
        // Times are stored as "hh:mm AM/PM" text with a separate on flag for each meal; dinner is
        // off here.
        stored.edit()
                .putString("AlarmBreakfast", "07:30 AM").putBoolean("BreakfastActive", true)
                .putString("AlarmLunch", "12:10 PM").putBoolean("LunchActive", true)
                .putString("AlarmDinner", "07:00 PM").putBoolean("DinnerActive", false).commit();
        // The boot receiver is set to enabled so the boot broadcast is delivered to it, the state
        // AlarmActivity leaves it in while a reminder is on.
        app.getPackageManager().setComponentEnabledSetting(boot,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Only the two active meals are re-armed; dinner, stored but off, is skipped.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertAlarm(0, 7, 30);
        assertAlarm(1, 12, 10);
        // Firing the lunch alarm's own saved intent checks that the re-armed alarm carries the
        // right type.
        broadcast(shadowOf(alarm(1).operation).getSavedIntent());
        assertEquals("점심 기록시간 알림", notification().extras.getString(Notification.EXTRA_TITLE));

        // The splash retires the reminders on every start, these too.
        AppRunner.launch().runUntil(LoginActivity.class);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theSmsRetrieverReportsSuccessAndTimeout() {
        // The message length is checked through the log, since the receiver writes it there rather
        // than returning it.
        String sms = "<#> [키니케어] 인증번호 123456";
        // setPackage makes the intent resolve only to this app's receivers.
        broadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(app.getPackageName())
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
        broadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(app.getPackageName())
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_TIMEOUT));
        assertTrue(logged("마사지:" + sms.length()));
        assertTrue(logged("시간이 초과되었습니다. 다시 시도하세요"));
    }

    @Test
    public void theRowsSetTheDailyRemindersAndTheBootReceiver() {
        // With nothing stored, the lunch row shows 12:00 and no alarm is armed on opening.
        runner.start(AlarmActivity.class);
        assertEquals("12:00", text(R.id.txv_lunch_time));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Turning lunch on at once arms type 1 daily at 12:00, stores the time and on flag, and
        // enables the boot receiver.
        click(R.id.btn_lunch);
        assertAlarm(1, 12, 0);
        assertTrue(stored.getBoolean("LunchActive", false));
        assertEquals("12:00 PM", stored.getString("AlarmLunch", null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        // Choosing a time saves it (19:15 is stored as "07:15 PM") but does not arm an alarm that
        // is off, so the count stays at one.
        click(R.id.txv_dinner_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(19, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:15 PM", stored.getString("AlarmDinner", null));
        assertEquals(1, alarms.getScheduledAlarms().size());
        click(R.id.btn_dinner);
        assertAlarm(2, 19, 15);
        // Turning lunch off cancels only its alarm, leaving dinner.
        click(R.id.btn_lunch);
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Once the last reminder is off, a reopened screen still shows the saved dinner time, no
        // alarm is armed and the boot receiver is disabled.
        click(R.id.btn_dinner);
        runner.start(AlarmActivity.class);
        assertEquals("07:15", text(R.id.txv_dinner_time));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));
    }

    @Test
    public void joiningStartsWithTheDefaultsOnAndSetsThemAtOnce() {
        // A stored breakfast time that is off must be ignored when joining; the screen shows the
        // 07:00 default instead.
        stored.edit().putString("AlarmBreakfast", "09:00 AM").putBoolean("BreakfastActive", false).commit();
        runner.start(new Intent(app, AlarmActivity.class).putExtra("isJoinFirst", true));
        assertEquals("07:00", text(R.id.txv_breakfast_time));
        // While joining, a row tap arms nothing; here it leaves dinner off.
        click(R.id.btn_dinner);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // The set button arms every meal that is on, here breakfast at 7:00 and lunch at 12:00,
        // stores the 07:00 PM dinner default, shows the join toast and closes the screen.
        click(R.id.btn_alarm_set);
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertAlarm(0, 7, 0);
        assertAlarm(1, 12, 0);
        assertEquals("07:00 PM", stored.getString("AlarmDinner", null));
        assertTrue(runner.log.contains("toast: 가입이 완료되었습니다.\n고객님이 낫도록 희망하고 노력하겠습니다.") && runner.screen.isFinishing());
    }

    private String text(int id) {
        return ((TextView) runner.screen.findViewById(id)).getText().toString();
    }

    /**
     * Runs 100 ms after each click so that handlers and dialogs settle.
     */
    private void click(int id) {
        runner.screen.findViewById(id).performClick();
        runner.run(100);
    }

    /** Hands the broadcast to each receiver the manifest enables for it, as the system would. */
    private void broadcast(Intent intent) {
        // Only receivers the package manager resolves for the intent run, so a disabled component
        // or a filter that does not match gets nothing; each one gets a new instance.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                // Wraps a reflection failure so it fails the test instead of being skipped.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Creates the messaging service the manifest names for this intent, as the system would. */
    private MyFirebaseMessagingService service(Intent intent) {
        // setPackage limits resolution to this app, and the assertion checks that the manifest
        // maps the action to MyFirebaseMessagingService.
        String name = app.getPackageManager().resolveService(intent.setPackage(app.getPackageName()), 0).serviceInfo.name;
        assertEquals(MyFirebaseMessagingService.class.getName(), name);
        // create() runs onCreate, so the returned service is ready for onNewToken or
        // onStartCommand.
        return Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().get();
    }

    private Notification push(Intent intent) {
        Service service = service(intent);
        // The push intent goes in as the start command with start id 1.
        service.onStartCommand(intent, 0, 1);
        return notification();
    }

    private Notification notification() {
        // Runs any work the receiver or service posted to the main looper, so the notification
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Every check reads id 0, so the latest post under that id is what is returned.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /**
     * Alarms without an "alarmType" extra get -1 and never match; get() throws when no alarm of
     * the type is armed.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(int type) {
        return alarms.getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getIntExtra("alarmType", -1) == type).findFirst().get();
    }

    private void assertAlarm(int type, int hour, int minute) {
        // Reads the trigger time in the default time zone; both sides of the comparison use
        // unpadded numbers, so 12:00 compares as "12:0".
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm(type).triggerAtTime);
        assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // Every reminder must repeat once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(type).interval);
    }

    private static boolean logged(String text) {
        // Matches any part of any logged message, from any tag.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }
}
