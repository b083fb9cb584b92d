/*
 * Robolectric tests that drive the five home pages, the bottom menu, the weight entry screen and
 * the evaluation screen, checking shown text, selection and badges and the intents each tap
 * starts. Each test logs in first, may record meals or fetch server URLs through AppRunner to set
 * up the day, and then starts a screen through runner, which holds the current screen and a log of
 * toasts. Anything loaded asynchronously is polled with waitFor, which keeps running the runner
 * until a condition holds. Started intents are taken one at a time from the shadow application by
 * next(), so every click that starts a screen is followed by its own next() before the next click.
 */
package com.fenretec.jihun.kinicare;

import static com.fenretec.jihun.kinicare.AppRunner.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.fenretec.jihun.kinicare.component.GraphPentagon;
import com.fenretec.jihun.kinicare.component.MissionAdapter;
import com.fenretec.jihun.kinicare.model.MissionModel;
import com.fenretec.jihun.kinicare.shopping.ShopMainActivity;
import com.fenretec.jihun.kinicare.utils.Constants;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J18-J27: the five home pages and their swipes, the bottom menu, the shop and exercise gates, weight and evaluation. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * JUnit creates a new test instance per test method, so each test gets its own runner, screen
     * and log.
     */
    private final AppRunner runner = new AppRunner();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * ISO yyyy-MM-dd form, so substring(8) is the two-digit day of the month and the whole string
     * matches the diaryDate and SearchDate extras.
     */
    private final String today = LocalDate.now().toString();
    /**
     * Filled by login() before every test and used to build the education-view URLs that mark an
     * entry as seen.
     */
    private String custIdx;

    @Before
    public void login() {
        // Runs before each test, so every screen starts for a logged-in customer.
        custIdx = AppRunner.login().getCustIdx();
    }

    @Test
    public void firstPageShowsScoreMissionsAndWeightAndOpensItsCards() throws Exception {
        // The isJoinFirst extra makes the page show the tutorial dialog and the join-complete
        // toast checked below.
        runner.start(new Intent(app, NewMainMissionActivity.class).putExtra("isJoinFirst", true));
        Activity home = runner.screen;
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        assertNotNull(tutorial.findViewById(R.id.img_tutorial));
        // The toast reaches runner.log only after the page's request completes, so it is polled
        // rather than asserted at once.
        waitFor(() -> runner.log.contains("toast: 가입이 완료되었습니다.\n고객님이 낫도록 희망하고 노력하겠습니다."));
        assertEquals("홍길동님\n오늘의 컨디션은 어떠신가요?", text(home, R.id.txv_page_title));
        assertEquals("72.5Kg", text(home, R.id.txv_bottom_weight));
        assertEquals("오늘 몸무게를 입력 하셨습니다.", text(home, R.id.txv_bottom_weight_date));

        // Rows of this list are the score card (0), the three missions (1), the education card (2)
        // and the guide card (3).
        RecyclerView cards = home.findViewById(R.id.list_mission);
        View score = row(cards, 0);
        assertEquals("15", text(score, R.id.txv_score_current));
        assertEquals("/100점", text(score, R.id.txv_score_max));
        assertEquals("레드 1", text(score, R.id.txv_level_name));
        View missions = row(cards, 1);
        assertEquals("세\u00a0끼\u00a0식사\u00a0기록하기", text(missions, R.id.txv_mission_2));
        assertTrue(missions.findViewById(R.id.btn_mission1_checker).isSelected());
        assertFalse(missions.findViewById(R.id.btn_mission2_checker).isSelected());

        score.performClick();
        // Each next() removes the intent it returns, so the following card's click is checked
        // against its own intent only.
        assertEquals(EvaluateNutActivity.class.getName(), next().getComponent().getClassName());
        row(cards, 2).performClick();
        assertEquals(EducationActivity.class.getName(), next().getComponent().getClassName());
        row(cards, 3).performClick();
        Intent guide = next();
        assertEquals(WebNotSubActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(Constants.INSTANCE.getServerUrl() + "/kini/include/guide/home.html", guide.getStringExtra("contentUrl"));
        assertTrue(AppRunner.fetch(guide.getStringExtra("contentUrl"), null).contains("세 끼 식사 기록하기"));

        // A reply with no grade colour still shows its score card.
        MissionModel reply = new MissionModel();
        // MissionRetModel is an inner class, so it needs the outer reply to create it; left empty,
        // its score fields keep their defaults and the card shows "0".
        reply.setJsonValue(reply.new MissionRetModel());
        cards.setAdapter(new MissionAdapter(home, reply, 0));
        assertEquals("0", text(row(cards, 0), R.id.txv_score_current));
    }

    @Test
    public void missionsScoreAndEvaluationFollowWhatTheCustomerDidToday() throws Exception {
        // The first argument is the diary type (0 breakfast up to 3 extra, as the diary intents
        // below show); with three meals recorded, the meal mission is complete.
        AppRunner.record("0", "1", "1.0");
        AppRunner.record("1", "1", "1.0");
        AppRunner.record("2", "3", "1.0");
        // Fetching the education view for entry 1 counts as reading it, which completes the third
        // mission.
        AppRunner.fetch(Constants.INSTANCE.getServerUrl() + "/kini/m_Education/education_view/" + custIdx + "/1", null);
        runner.start(NewMainMissionActivity.class);
        RecyclerView cards = runner.screen.findViewById(R.id.list_mission);
        // The adapter is set only after the server reply, so rows cannot be read before this.
        waitFor(() -> cards.getAdapter() != null);
        View missions = row(cards, 1);
        for (int id : new int[] {R.id.btn_mission1_checker, R.id.btn_mission2_checker, R.id.btn_mission3_checker}) {
            assertTrue(missions.findViewById(id).isSelected());
        }
        View score = row(cards, 0);
        // 59 is the sum of the five row scores checked below: 4 + 15 + 10 + 15 + 15.
        assertEquals("59", text(score, R.id.txv_score_current));

        score.performClick();
        runner.runUntil(EvaluateNutActivity.class);
        Activity evaluation = runner.screen;
        // The comment line is filled from the reply, so polling on the name waits for the data.
        waitFor(() -> text(evaluation, R.id.txv_page_cmt).startsWith("홍길동"));
        assertEquals("홍길동님의 영양관리 습관을\n평가해드립니다.", text(evaluation, R.id.txv_page_cmt));
        int[] rows = {R.id.inc_nut_nqa, R.id.inc_nut_diary, R.id.inc_weight, R.id.inc_nut_contents, R.id.inc_nut_mission};
        String[] scores = {"4/40", "15/20", "10/10", "15/15", "15/15"};
        for (int i = 0; i < rows.length; i++) assertEquals(scores[i], text(evaluation.findViewById(rows[i]), R.id.txv_score));
        // With no exercise set up the exercise row is hidden, and the pentagon graph is drawn
        // exactly once.
        assertEquals(View.GONE, evaluation.findViewById(R.id.inc_nut_exercise).getVisibility());
        assertEquals(1, graphs(evaluation));

        // The level tab hides the evaluation panel and shows the level block once its own request
        // completes.
        evaluation.findViewById(R.id.btn_today_level).performClick();
        View level = evaluation.findViewById(R.id.inc_level);
        waitFor(() -> "레드 1 등급".equals(text(level, R.id.txv_level_name)));
        assertEquals(View.GONE, evaluation.findViewById(R.id.inc_evaluate).getVisibility());
        assertEquals("레드 1", text(level.findViewById(R.id.inc_level_1), R.id.txv_level_name));

        // A snack since: back on the score tab the graph is drawn once, with the new scores.
        AppRunner.record("3", "3", "1.0");
        evaluation.findViewById(R.id.btn_today_score).performClick();
        waitFor(() -> "20/20".equals(text(evaluation.findViewById(R.id.inc_nut_diary), R.id.txv_score)));
        // Redrawing must replace the pentagon rather than add a second one.
        assertEquals(1, graphs(evaluation));
    }

    @Test
    public void bottomMenuOpensItsScreensAndMarksWhatIsNew() {
        // The menu is opened from the nutrition page, whose btn_first toggles it.
        Dialog menu = menu();
        assertEquals(View.VISIBLE, runner.screen.findViewById(R.id.img_new).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.img_report_new).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_alarm_new).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_notice_new).getVisibility());

        // Buttons and screens are matched by index, so both arrays must keep the same length and
        // order.
        int[] buttons = {R.id.btn_menu_report, R.id.btn_menu_search, R.id.btn_menu_educate, R.id.btn_menu_notice, R.id.btn_menu_alarm,
                R.id.btn_menu_private, R.id.btn_menu_setting};
        Class<?>[] screens = {ReportActivity.class, FoodSearchActivity.class, EducationActivity.class, NoticeActivity.class,
                MyPushActivity.class, PersonalInfoActivity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Choosing an item dismisses the menu, so it is reopened each round; isShowing on the
            // same Dialog shows the page reuses one dialog.
            runner.screen.findViewById(R.id.btn_first).performClick();
            assertTrue(menu.isShowing());
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
            assertFalse(menu.isShowing());
        }
        runner.screen.findViewById(R.id.btn_first).performClick();
        menu.findViewById(R.id.btn_cancel).performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void shopMenuOpensTheShopOnlyWhereTheInstituteHasIt() {
        // The default login's institute offers the shop, so the shop screen opens.
        menu().findViewById(R.id.btn_menu_shopping).performClick();
        runner.runUntil(ShopMainActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof ShopMainActivity);

        // This login belongs to an institute without the shop; menu() then starts a fresh
        // nutrition page for it.
        AppRunner.login("care2019");
        Dialog menu = menu();
        menu.findViewById(R.id.btn_menu_shopping).performClick();
        waitFor(() -> runner.log.contains("toast: 소속 기관에서는 키니몰을 이용하실 수 없습니다."));
        assertFalse(menu.isShowing());
        // The page stays on top and only the toast explains the refusal.
        assertTrue(runner.screen instanceof NewMainNutritionActivity);
    }

    /** Needs the exercise area's getExerciseCheck on the stand-in. */
    @Test
    public void exerciseMenuOpensTheExerciseSetupThroughTheServerGate() {
        menu().findViewById(R.id.btn_menu_exercise).performClick();
        // The shop and exercise items pass through a server check before their screen opens, so
        // the test runs until the screen appears.
        runner.runUntil(ExerciseSetActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof ExerciseSetActivity);
        assertTrue(runner.screen.getIntent().hasExtra("isFirst"));
    }

    @Test
    public void newWeightTypedDigitByDigitShowsOnTheFirstPage() {
        // Built with a controller so the test can pause and resume the page around the weight
        // screen.
        ActivityController<NewMainMissionActivity> home = open(NewMainMissionActivity.class);
        waitFor(() -> "72.5Kg".equals(text(home.get(), R.id.txv_bottom_weight)));
        home.get().findViewById(R.id.btn_weight_modify).performClick();
        runner.runUntil(WeightModifyActivity.class);
        // Pausing here lets the later resume make the page reload the weight.
        home.pause();
        Activity weight = runner.screen;
        assertEquals("72.5", weight.getIntent().getStringExtra("fWeight"));
        // The box shows the hint "0" rather than the old weight's digits.
        assertEquals("0", ((EditText) weight.findViewById(R.id.edt_Weight1)).getHint().toString());

        // Each digit moves on to the next box; DEL in an empty last box goes back and clears that box.
        type(weight, "6");
        type(weight, "8");
        // The key goes straight to the focused box; after 6 and 8 fill the second and third boxes
        // the last box is empty, so DEL returns to the third and clears its 8.
        focused(weight).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertTrue(weight.findViewById(R.id.edt_Weight3).isFocused());
        // The 9 replaces the cleared digit, giving the 69.5 the home page shows after resuming.
        type(weight, "9");
        weight.findViewById(R.id.btn_modify).performClick();
        // The screen finishes itself only after the server accepts the new weight.
        waitFor(weight::isFinishing);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 몸무게가 정상적으로 변경되었습니다."));

        // Resuming reloads the page's data, which now carries the new weight dated today.
        home.resume();
        waitFor(() -> "69.5Kg".equals(text(home.get(), R.id.txv_bottom_weight)));
        assertEquals("오늘 몸무게를 입력 하셨습니다.", text(home.get(), R.id.txv_bottom_weight_date));
    }

    @Test
    public void leavingTheWeightScreenStopsItsBlinkingLine() {
        // Built directly with the fWeight extra, since only the blinking line is under test.
        ActivityController<WeightModifyActivity> weight = Robolectric.buildActivity(WeightModifyActivity.class,
                new Intent(app, WeightModifyActivity.class).putExtra("fWeight", "72.5")).setup();
        View line = weight.get().findViewById(R.id.img_line2);
        // The line blinks by toggling its selected state on a timer; after 700 ms of main-looper
        // time it is in the other state.
        boolean lit = line.isSelected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNotEquals(lit, line.isSelected());

        weight.get().findViewById(R.id.btn_cancel).performClick();
        // Cancel and destroy must remove the pending blink callbacks, so idling the looper
        // afterwards leaves the state unchanged.
        weight.pause().stop().destroy();
        lit = line.isSelected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(lit, line.isSelected());
    }

    @Test
    public void nutritionTilesShowTheDayAndTapsFollowTheirColours() {
        // The second argument picks the food group: 1 is cereal and 3 is the vegetable group, as
        // the suggestIdx of 3 with its name checked below shows.
        AppRunner.record("0", "1", "3.0");
        AppRunner.record("1", "3", "1.0");
        ActivityController<NewMainNutritionActivity> controller = open(NewMainNutritionActivity.class);
        Activity page = controller.get();
        // The cereal tile shows 9.0 against a maximum of 8, so it is over; vegetables at 1.0 are
        // under; milk has nothing yet.
        waitFor(() -> "9.0".equals(text(page, R.id.currentCereal)));
        assertEquals("/8", text(page, R.id.maxCereal));
        assertEquals("1.0", text(page, R.id.currentVerdure));
        // Calories are shown with thousands separators, as consumed over the day's target.
        assertEquals("1,020 / 1,800kcal", text(page, R.id.txv_bottom_cal));

        // Over: the over dialog. Under: the under dialog, whose button searches the group. None yet: the search.
        page.findViewById(R.id.lay_cereal).performClick();
        assertTrue(shown(R.id.img_text_overflow));
        page.findViewById(R.id.lay_verdure).performClick();
        assertTrue(shown(R.id.img_text_underflow));
        // The under dialog's button searches the tile's own group, passing its index and name as
        // extras.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_prefer).performClick();
        Intent search = next();
        assertEquals(FoodSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(3, search.getIntExtra("suggestIdx", 0));
        assertEquals("채소군", search.getStringExtra("suggestName"));
        page.findViewById(R.id.lay_milk).performClick();
        search = next();
        assertEquals(5, search.getIntExtra("suggestIdx", 0));
        assertEquals("우유군", search.getStringExtra("suggestName"));

        // Over the day's calories, every tile gives the calorie notice.
        AppRunner.record("2", "1", "3.0");
        // Pause then resume reloads the page so the new total is read.
        controller.pause().resume();
        waitFor(() -> "1,920 / 1,800kcal".equals(text(page, R.id.txv_bottom_cal)));
        page.findViewById(R.id.lay_milk).performClick();
        assertTrue(shown(R.id.img_text_overflow));
        // No search was started, so the milk tile gave only the calorie notice.
        assertNull(next());
    }

    @Test
    public void mealsPageShowsTodaysCaloriesAndOpensEachMealsDiary() {
        AppRunner.record("0", "1", "1.0");
        // The meals page lists the day's calories per meal and today's date.
        runner.start(NewMainDayTotalCalActivity.class);
        Activity page = runner.screen;
        waitFor(() -> "300kcal".equals(text(page, R.id.txv_breakfastcal)));
        assertEquals("0kcal", text(page, R.id.txv_lunchcal));
        // The page shows the day of the month as two digits and the weekday name in Korean.
        assertEquals(today.substring(8), text(page, R.id.txv_date));
        assertEquals(LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.KOREAN), text(page, R.id.txv_day));
        assertEquals("항암치료 중의 식사 관리", text(page, R.id.txv_bottom_sub));

        page.findViewById(R.id.btnlay_breakfast).performClick();
        Intent diary = next();
        assertEquals(DayDiaryActivity.class.getName(), diary.getComponent().getClassName());
        assertEquals(today, diary.getStringExtra("diaryDate"));
        assertEquals("0", diary.getStringExtra("diaryType"));
        page.findViewById(R.id.btnlay_extra).performClick();
        // The extra-meal row opens the diary with type 3, as breakfast opens it with type 0.
        assertEquals("3", next().getStringExtra("diaryType"));
        page.findViewById(R.id.lay_cal).performClick();
        Intent calendar = next();
        assertEquals(ScheduleActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(today, calendar.getStringExtra("SearchDate"));
        page.findViewById(R.id.img_bottom).performClick();
        assertEquals(EducationActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void bannerPageNamesTheCustomerAndOpensTheAdvert() throws Exception {
        // The banner reads the name from preferences, so it is written before the page starts;
        // commit writes synchronously.
        app.getSharedPreferences("ref", 0).edit().putString("CustName", "홍길동").commit();
        runner.start(NewMainAdvertiseActivity.class);
        Activity page = runner.screen;
        waitFor(() -> !text(page, R.id.txvment).isEmpty());
        assertEquals("홍길동 님께 추천", text(page, R.id.txvment));
        assertEquals(View.VISIBLE, page.findViewById(R.id.txvment).getVisibility());
        // The confirm button is shown selected once the advert has loaded.
        assertTrue(page.findViewById(R.id.btnConfirm).isSelected());

        page.findViewById(R.id.btnConfirm).performClick();
        Intent advert = next();
        assertEquals(WebNotSubActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals(Constants.INSTANCE.getServerUrl() + "/kini/include/advert/1.html", advert.getStringExtra("contentUrl"));
        assertTrue(AppRunner.fetch(advert.getStringExtra("contentUrl"), null).contains("항암치료 중 영양식 도시락"));
    }

    @Test
    public void lastPageRecommendsUnseenEducationFirstAndOpensIt() throws Exception {
        // Marks entry 1 as seen, so it loses its new badge and drops behind the unseen entries.
        AppRunner.fetch(Constants.INSTANCE.getServerUrl() + "/kini/m_Education/education_view/" + custIdx + "/1", null);
        runner.start(NewMainPreferEduActivity.class);
        Activity page = runner.screen;
        RecyclerView list = page.findViewById(R.id.list_prefer_edu);
        // All five entries must be bound before rows can be read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // The bottom title repeats the first recommendation, an unseen entry.
        assertEquals("수술 후 회복을 돕는 단백질 섭취", text(page, R.id.txv_bottom_title));
        View first = row(list, 0);
        assertEquals("수술 후 회복을 돕는 단백질 섭취", text(first, R.id.txv_item_name));
        assertNotNull(((ImageView) first.findViewById(R.id.img_badge)).getDrawable());
        View seen = row(list, 3);
        assertEquals("항암치료 중의 식사 관리", text(seen, R.id.txv_item_name));
        assertNull(((ImageView) seen.findViewById(R.id.img_badge)).getDrawable());

        row(list, 0).performClick();
        Intent edu = next();
        assertEquals(WebNotSubActivity.class.getName(), edu.getComponent().getClassName());
        // The first row's entry opens in the web screen with its code as the eduCd extra, while
        // the last row opens the education list.
        assertEquals("2", edu.getStringExtra("eduCd"));
        row(list, 4).performClick();
        assertEquals(EducationActivity.class.getName(), next().getComponent().getClassName());
        page.findViewById(R.id.img_bottom).performClick();
        assertEquals(EducationActivity.class.getName(), next().getComponent().getClassName());

        // A row that showed the new badge, reused for a seen entry, shows none.
        RecyclerView.ViewHolder reused = list.getChildViewHolder(row(list, 0));
        list.getAdapter().bindViewHolder(reused, 3);
        assertNull(((ImageView) reused.itemView.findViewById(R.id.img_badge)).getDrawable());
    }

    @Test
    public void swipingMovesThroughTheFivePagesAndEachEndSaysSo() {
        runner.start(NewMainMissionActivity.class);
        // A drag held still before the finger lifts moves no page, and the next swipe goes its own way.
        dragAndHold();
        swipe(false);
        waitFor(() -> runner.log.contains("toast: 첫번째 페이지 입니다."));
        // The remaining four pages in order; swiping up from each shows the next.
        for (Class<? extends Activity> page : new Class[] {NewMainNutritionActivity.class, NewMainDayTotalCalActivity.class,
                NewMainAdvertiseActivity.class, NewMainPreferEduActivity.class}) {
            swipe(true);
            runner.runUntil(page);
            assertTrue(runner.log.toString(), page.isInstance(runner.screen));
        }
        // Swiping up on the fifth page only shows the last-page toast.
        swipe(true);
        waitFor(() -> runner.log.contains("toast: 마지막 페이지 입니다."));
        Activity last = runner.screen;
        // Swiping down on the last page finishes it, returning to the page beneath.
        swipe(false);
        waitFor(last::isFinishing);
    }

    @Test
    public void aRequestThatFailsWithNoMessageIsToldOnEachScreen() {
        // Every request inside this block fails without a message, and each screen must still
        // report the failure.
        AppRunner.whileRequestsFail(() -> {
            for (Class<? extends Activity> type : List.of(NewMainMissionActivity.class, NewMainNutritionActivity.class,
                    NewMainDayTotalCalActivity.class, NewMainAdvertiseActivity.class, NewMainPreferEduActivity.class, EvaluateNutActivity.class)) {
                runner.toldAsFailed(() -> runner.start(type));
            }
            // After the loop the evaluation screen is on top, so its level button is there to
            // press.
            runner.toldAsFailed(() -> runner.screen.findViewById(R.id.btn_today_level).performClick());
            runner.start(new Intent(app, WeightModifyActivity.class).putExtra("fWeight", "72.5"));
            runner.toldAsFailed(() -> runner.screen.findViewById(R.id.btn_modify).performClick());
            runner.start(NewMainNutritionActivity.class);
            // The shop and exercise menu items each make their own server check, so both must
            // report the failure.
            for (int item : new int[] {R.id.btn_menu_shopping, R.id.btn_menu_exercise}) {
                runner.screen.findViewById(R.id.btn_first).performClick();
                runner.toldAsFailed(() -> ShadowDialog.getLatestDialog().findViewById(item).performClick());
            }
        });
    }

    /** Drags a finger up or down the screen, as the system delivers it. */
    private void swipe(boolean up) {
        // All events share one down time; the event times advance by 10 ms per move, as a real
        // gesture would.
        long start = SystemClock.uptimeMillis();
        // Up drags from y 700 to 200 and down from 200 to 700, always at x 160.
        float from = up ? 700 : 200;
        float to = up ? 200 : 700;
        runner.screen.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 160, from, 0));
        for (int i = 1; i <= 5; i++) {
            // Five even steps: for an upward swipe i = 1 gives 700 + (200 - 700) * 1 / 5 = 600,
            // then 500, 400, 300 and 200.
            runner.screen.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, 160, from + (to - from) * i / 5, 0));
        }
        // Lifting 60 ms after the touch, 500 px away, gives a fast fling that the page treats as a
        // swipe.
        runner.screen.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, 160, to, 0));
    }

    /** Drags a finger up the screen and holds it still before lifting it, so no fling follows. */
    private void dragAndHold() {
        long start = SystemClock.uptimeMillis();
        runner.screen.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 160, 700, 0));
        // A 100 px move in 10 ms, then a second move to the same spot 490 ms later, so the speed
        // at lift is near zero.
        runner.screen.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, 160, 600, 0));
        runner.screen.dispatchTouchEvent(MotionEvent.obtain(start, start + 500, MotionEvent.ACTION_MOVE, 160, 600, 0));
        runner.screen.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_UP, 160, 600, 0));
    }

    /** Types a digit into the box that has the focus. */
    private static void type(Activity screen, String digit) {
        // Appending fires the box's text watcher, which moves the focus to the next box as typing
        // would.
        focused(screen).append(digit);
    }

    /**
     * Returns the first of the four weight boxes that has the focus, and fails the test if none
     * does.
     */
    private static EditText focused(Activity weight) {
        for (int id : new int[] {R.id.edt_Weight1, R.id.edt_Weight2, R.id.edt_Weight3, R.id.edt_Weight4}) {
            if (weight.findViewById(id).isFocused()) return weight.findViewById(id);
        }
        throw new AssertionError("no box has the focus");
    }

    /** Opens the bottom menu of the second home page once its data is shown. */
    private Dialog menu() {
        // Waits until the calorie line ends with "kcal", so the page's data has loaded before the
        // menu opens.
        runner.start(NewMainNutritionActivity.class);
        Activity screen = runner.screen;
        waitFor(() -> text(screen, R.id.txv_bottom_cal).endsWith("kcal"));
        screen.findViewById(R.id.btn_first).performClick();
        // The latest dialog is the menu just opened by btn_first.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * setup() takes the page through create, start and resume; setting runner.screen makes the
     * swipe and wait helpers act on it.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> page) {
        ActivityController<T> controller = Robolectric.buildActivity(page).setup();
        runner.screen = controller.get();
        return controller;
    }

    /**
     * Counts only GraphPentagon children, so a redraw that adds a second graph instead of
     * replacing the first shows as 2.
     */
    private int graphs(Activity evaluation) {
        ViewGroup graph = evaluation.findViewById(R.id.lay_graph);
        int count = 0;
        for (int i = 0; i < graph.getChildCount(); i++) if (graph.getChildAt(i) instanceof GraphPentagon) count++;
        return count;
    }

    /** Whether the dialog shown last is the one with the given view. */
    private static boolean shown(int view) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs are told apart by a view only one of them contains.
        return dialog.isShowing() && dialog.findViewById(view) != null;
    }


    private Intent next() {
        // Returns and removes the oldest intent not yet taken, or null when no screen was started
        // since.
        return shadowOf(app).getNextStartedActivity();
    }

    private void waitFor(BooleanSupplier condition) {
        // Runs the runner up to 100 times, stopping as soon as the condition holds; the final
        // assertion prints the log when it never does.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) runner.run(100);
        assertTrue(runner.log.toString(), condition.getAsBoolean());
    }

    private static String text(Object parent, int id) {
        // Looks the id up in an Activity or in a View, and expects the view found to be a
        // TextView.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

}
