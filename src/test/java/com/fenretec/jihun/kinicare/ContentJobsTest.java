/*
 * Drives the education list, the web content viewer, notices with their attachments, and the
 * push-history and hospital-memo tabs through an AppRunner, logging in first in most tests. Each
 * test starts an activity and waits on the runner until a RecyclerView's adapter holds enough rows
 * or has been replaced. It then checks views, the URLs the WebView loaded, the intents started
 * through the application's shadow, and the runner's log of toast lines. The row helper measures
 * and lays out a list by hand so that view holders exist for lookup. The failure test wraps each
 * screen start in whileRequestsFail and expects every one to be told as failed.
 */
package com.fenretec.jihun.kinicare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.fenretec.jihun.kinicare.model.CustomerModel;
import com.fenretec.jihun.kinicare.utils.Constants;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.Content;

/** J36-J40: education, the web content viewer, notices and their files, and my alerts. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    /**
     * JUnit builds a new instance for each test method, so the runner's screen and log never carry
     * over from one test to the next.
     */
    private final AppRunner runner = new AppRunner();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void educationTabsListEachTypeAndARowOpensItsPage() throws Exception {
        // The account's customer index is part of the education page URL and is the key of the
        // view record checked below.
        CustomerModel.list account = AppRunner.login();
        runner.start(EducationActivity.class);
        // Waits until the first tab's list has at least two rows before the tab is switched.
        row(R.id.list_educate, 1);
        // tab waits for a new adapter, so row 0 below comes from the normal-education reply and
        // not from the first tab.
        tab(R.id.btn_normal_edu, R.id.list_educate);
        row(R.id.list_educate, 0).findViewById(R.id.img_edu).performClick();
        runner.runUntil(WebNotSubActivity.class);

        // The page URL is the server URL, then the education_view path, then the customer index,
        // then 3, which is the item behind row 0 of this tab.
        String url = shadowOf((WebView) runner.screen.findViewById(R.id.webcont)).getLastLoadedUrl();
        assertEquals(Constants.INSTANCE.getServerUrl() + "/kini/m_Education/education_view/" + account.getCustIdx() + "/3", url);
        // A null second argument fetches the page without a body, unlike the report test, which
        // passes the posted data.
        assertTrue(AppRunner.fetch(url, null).contains("제철 채소로 차리는 한 끼"));
        // Opening the page has recorded a view under key 3 for this customer.
        assertTrue(Content.INSTANCE.eduViews(account.getCustIdx()).containsKey("3"));

        runner.screen.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(NewMainMissionActivity.class.getName(), home.getComponent().getClassName());
        // Masking the flags tests the CLEAR_TASK bit on its own, because other flags may be set
        // alongside it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String guide = Constants.INSTANCE.getServerUrl() + "/kini/include/notice/2_schedule.txt";
        // The contentUrl extra on its own is enough to open the viewer on a given file.
        runner.start(new Intent(app, WebNotSubActivity.class).putExtra("contentUrl", guide));
        assertEquals(guide, shadowOf((WebView) runner.screen.findViewById(R.id.webcont)).getLastLoadedUrl());
        runner.screen.findViewById(R.id.btn_back).performClick();
        assertTrue(runner.screen.isFinishing());
    }

    @Test
    public void noticeDetailOpensItsAttachmentsInAnAppOrTheViewer() throws Exception {
        AppRunner.login();
        runner.start(NoticeActivity.class);
        // Row 1 shows the new badge before any notice is opened; row 0 is the one opened next.
        assertEquals(View.VISIBLE, row(R.id.list_notice, 1).findViewById(R.id.img_notice_new).getVisibility());
        row(R.id.list_notice, 0).performClick();
        runner.runUntil(NoticeDetailActivity.class);
        // The detail text arrives by request, so the checks wait until it is no longer empty.
        runner.until(() -> !text(R.id.txv_content).isEmpty());
        assertEquals("9월 영양교육 안내", text(R.id.txv_sub));
        assertEquals("9월 영양교육 일정과 식단 안내를 첨부파일로 확인해 주세요.", text(R.id.txv_content));

        runner.screen.findViewById(R.id.btn_attach).performClick();
        RecyclerView files = ShadowDialog.getLatestDialog().findViewById(R.id.list_noticedialog);
        // The dialog's list gets no layout pass in the test, so measure with UNSPECIFIED specs and
        // a 1000x1000 layout make it bind view holders.
        files.measure(0, 0);
        files.layout(0, 0, 1000, 1000);
        assertEquals(2, files.getAdapter().getItemCount());
        // Row 1 is the second attachment; tapping it starts a viewer intent that carries the file
        // URL in contentUrl.
        files.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        String file = Constants.INSTANCE.getServerUrl() + "/kini/include/notice/2_menu.txt";
        assertEquals(file, open.getStringExtra("contentUrl"));

        // No app opens it: the viewer shows the file.
        runner.start(open);
        // The title shows the attachment's file name, not its URL.
        assertEquals("9월 식단 안내.txt", text(R.id.txv_title));
        String viewer = shadowOf((WebView) runner.screen.findViewById(R.id.webcont)).getLastLoadedUrl();
        // With no app able to open the file, the viewer loads it through the server's /viewer
        // path, with the raw file URL appended.
        assertEquals(Constants.INSTANCE.getServerUrl() + "/viewer?url=" + file, viewer);
        assertTrue(AppRunner.fetch(viewer, null).contains("아침: 잡곡밥, 두부조림, 시금치나물"));

        // An app for text opens it instead.
        ComponentName reader = new ComponentName("com.example.reader", "com.example.reader.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataType("text/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, filter);
        runner.start(open);
        Intent handed = shadowOf(app).getNextStartedActivity();
        assertEquals("text/*", handed.getType());
        assertEquals(file, handed.getDataString());
        assertTrue(runner.screen.isFinishing());

        // The opened notice is no longer new.
        runner.start(NoticeActivity.class);
        // Only the notice opened in this test has lost its badge; row 1 keeps its own.
        assertEquals(View.GONE, row(R.id.list_notice, 0).findViewById(R.id.img_notice_new).getVisibility());
        assertEquals(View.VISIBLE, row(R.id.list_notice, 1).findViewById(R.id.img_notice_new).getVisibility());
    }

    @Test
    public void webDocumentWithoutSubjectHidesTheTitle() {
        // The intent carries only a file URL and no subject, and with that the title bar is GONE.
        runner.start(new Intent(app, WebviewActivity.class).putExtra("contentUrl", Constants.INSTANCE.getServerUrl() + "/kini/include/notice/2_menu.txt"));
        assertEquals(View.GONE, runner.screen.findViewById(R.id.titlebar).getVisibility());
    }

    @Test
    public void myAlertsShowPushHistoryAndHospitalMemos() {
        AppRunner.login();
        runner.start(MyPushActivity.class);
        // Row 1 of the default push-history tab; the tab helper below then switches to the memos.
        assertEquals("식단 기록 알림", ((TextView) row(R.id.list_ment, 1).findViewById(R.id.txv_sub)).getText().toString());
        tab(R.id.btn_hospitalment, R.id.list_ment);
        assertEquals("단백질 섭취를 조금 더 늘려 주세요.", ((TextView) row(R.id.list_ment, 0).findViewById(R.id.txv_sub)).getText().toString());
        // No toast line at all may appear in the log while both tabs load.
        assertTrue(runner.log.toString(), runner.log.stream().noneMatch(line -> line.startsWith("toast")));
    }

    @Test
    public void anInstituteWithoutNoticesOrAlertsGetsTheCodesMessages() {
        // This account is the one the test expects to have no notices, alerts or memos.
        AppRunner.login("care2019");
        runner.start(NoticeActivity.class);
        // expect waits until this exact line is in the log, prefix included.
        expect("toast: 공지사항이 없습니다.");
        runner.start(MyPushActivity.class);
        expect("toast: 알림이 없습니다.");
        runner.screen.findViewById(R.id.btn_hospitalment).performClick();
        expect("toast: 병원메모가 없습니다.");
    }

    @Test
    public void aRequestThatFailsWithNoMessageIsToldOnEachScreen() {
        AppRunner.whileRequestsFail(() -> {
            // MyPushActivity is last in the list, so after the loop it is on screen and its
            // hospital-memo tab sends one more request, which must fail too.
            for (Class<? extends Activity> type : List.of(EducationActivity.class, NoticeActivity.class, NoticeDetailActivity.class, MyPushActivity.class)) {
                runner.toldAsFailed(() -> runner.start(type));
            }
            runner.toldAsFailed(() -> runner.screen.findViewById(R.id.btn_hospitalment).performClick());
        });
    }

    /** Waits until the list on the screen holds more than the given row, then returns that row. */
    private View row(int list, int position) {
        RecyclerView view = runner.screen.findViewById(list);
        // Waits until an adapter is set and its item count is above the position asked for.
        runner.until(() -> view.getAdapter() != null && view.getAdapter().getItemCount() > position);
        view.measure(0, 0);
        // Only rows that fit in the 1000x2000 layout get a holder, so a high position can still
        // come back null and fail the assertion below.
        view.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(position);
        // The runner's log is the failure message, so a missing row shows what the app did.
        assertNotNull(runner.log.toString(), holder);
        return holder.itemView;
    }

    /** Taps a tab and waits until its reply replaces the list. */
    private void tab(int button, int list) {
        RecyclerView view = runner.screen.findViewById(list);
        // The adapter instance, not the item count, is compared, so a reply with the same number
        // of rows still counts as arrived.
        RecyclerView.Adapter<?> before = view.getAdapter();
        runner.screen.findViewById(button).performClick();
        runner.until(() -> view.getAdapter() != before);
    }

    private void expect(String line) {
        // Log entries are whole lines such as the toast lines, so the match must be exact.
        runner.until(() -> runner.log.contains(line));
    }


    private String text(int id) {
        return ((TextView) runner.screen.findViewById(id)).getText().toString();
    }

}
