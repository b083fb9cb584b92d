/*
 * Covers the meal diary for one day and meal, the food search with its amount and meal-time
 * dialogs, the calendar and its day marks, the treatment schedule, and the report page the app
 * posts to. Foods are first put on today's diary through AppRunner.record, then screens are opened
 * with intents carrying the meal type and today's date. Most waits go through waitFor, which runs
 * the runner in 100 ms steps until a condition holds, while rows waits for an exact item count and
 * AppRunner's row picks a row's view. Dialogs are reached through ShadowDialog's latest dialog,
 * and some tests keep one and use it again after it is shown a second time.
 */
package com.fenretec.jihun.kinicare;

import static com.fenretec.jihun.kinicare.AppRunner.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** J28-J35: the food diary, food search, the calendar, the treatment schedule and the report. */
@RunWith(RobolectricTestRunner.class)
public class FoodJobsTest {
    private final AppRunner runner = new AppRunner();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * LocalDate.toString gives ISO yyyy-MM-dd, the form the diary and report extras are compared
     * against.
     */
    private final String today = LocalDate.now().toString();
    private String custIdx;

    @Before
    public void login() {
        // The customer index is what the report must post, checked against the body below.
        custIdx = AppRunner.login().getCustIdx();
    }

    @Test
    public void mealDiaryShowsItsGroupsFoodsAndTheDayWarning() {
        // record takes a meal type, a comma-separated list of food ids and matching amounts: foods
        // 1 and 3 at 3.0 and 2.5 for meal type 1.
        AppRunner.record("1", "1, 3", "3.0, 2.5");
        runner.start(diary("1"));
        // Three rows for two foods; row 0 holds the day's warning text.
        RecyclerView list = rows(runner.screen, R.id.list_food, 3);
        assertEquals("점심식사", text(runner.screen, R.id.txv_title));
        // 9.0 cereal is over the maximum of 8 shown beside it, and 2384.0 is the sodium total,
        // both named in the warning.
        assertEquals("9.0", text(runner.screen, R.id.currentCereal));
        assertEquals("/8", text(runner.screen, R.id.maxCereal));
        assertEquals("2384.0", text(runner.screen, R.id.currentNatrium));
        assertEquals("곡류군, 나트륨 섭취가 하루 권장량을 넘었습니다.", text(row(list, 0), R.id.txv_warningment));

        // btnListMove hides the nutrient panel.
        click(R.id.btnListMove);
        assertEquals(View.GONE, runner.screen.findViewById(R.id.layoutNut).getVisibility());
        // btnReg opens the search with this diary's meal type and date passed on.
        click(R.id.btnReg);
        runner.runUntil(FoodSearchActivity.class);
        assertEquals("1", runner.screen.getIntent().getStringExtra("diaryType"));
        assertEquals(today, runner.screen.getIntent().getStringExtra("diaryDate"));
    }

    @Test
    public void recordedFoodChangesAmountInItsStepsAndIsDeleted() {
        AppRunner.record("0", "1", "1.0");
        runner.start(diary("0"));
        RecyclerView list = rows(runner.screen, R.id.list_food, 1);
        row(list, 0).performClick();
        Dialog amount = ShadowDialog.getLatestDialog();
        StringBuilder steps = new StringBuilder(text(amount, R.id.txv_amount));
        for (int id : new int[] {R.id.btn_minus, R.id.btn_minus, R.id.btn_minus, R.id.btn_minus, R.id.btn_plus, R.id.btn_plus,
                R.id.btn_plus, R.id.btn_plus, R.id.btn_plus}) {
            amount.findViewById(id).performClick();
            steps.append(' ').append(text(amount, R.id.txv_amount));
        }
        // Each minus steps down a quarter and stops at 1/4; each plus steps up a quarter up to 1,
        // then a half: 1, 3/4, 2/4, 1/4, 1/4, 2/4, 3/4, 1, 1.5, 2.
        assertEquals("1 3/4 2/4 1/4 1/4 2/4 3/4 1 1.5 2", steps.toString());
        assertEquals("수정", text(amount, R.id.btn_first));
        amount.findViewById(R.id.btn_first).performClick();
        // Food 1 counts 3.0 cereal per serving, so the amount of 2 gives 6.0.
        waitFor(() -> "6.0".equals(text(runner.screen, R.id.currentCereal)));
        assertTrue(runner.log.toString(), runner.log.contains("toast: 다이어리에 있는 음식 양을 수정하였습니다."));

        row(rows(runner.screen, R.id.list_food, 1), 0).performClick();
        // The reopened dialog is the same object and now shows the saved 2.
        assertEquals("2", text(amount, R.id.txv_amount));
        RecyclerView nutrients = amount.findViewById(R.id.list_nut);
        // The cal field of the last nutrient row reads 600.0 at an amount of 2.
        assertEquals("600.0", text(row(nutrients, nutrients.getAdapter().getItemCount() - 1), R.id.cal));
        amount.findViewById(R.id.btn_second).performClick();
        // Deleting leaves no rows, and the cereal total falls back to 0.0.
        rows(runner.screen, R.id.list_food, 0);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 다이어리에 있는 음식을 삭제하였습니다."));
        assertEquals("0.0", text(runner.screen, R.id.currentCereal));

        // An amount with a zero after the point is shown and sent as it is.
        AppRunner.record("0", "1", "1.05");
        runner.start(diary("0"));
        row(rows(runner.screen, R.id.list_food, 1), 0).performClick();
        Dialog eaten = ShadowDialog.getLatestDialog();
        assertEquals("1.05", text(eaten, R.id.txv_amount));
        // The log is cleared so the wait below sees only this save's toast.
        runner.log.clear();
        eaten.findViewById(R.id.btn_first).performClick();
        waitFor(() -> runner.log.contains("toast: 다이어리에 있는 음식 양을 수정하였습니다."));
        runner.start(diary("0"));
        rows(runner.screen, R.id.list_food, 1);
        // 1.05 servings at 3.0 cereal each is 3.15, shown as 3.2.
        assertEquals("3.2", text(runner.screen, R.id.currentCereal));
    }

    @Test
    public void searchFiltersByNameCategoriesAndSuggestion() {
        runner.start(FoodSearchActivity.class);
        // All seven foods are listed before any search is made.
        rows(runner.screen, R.id.list_food, 7);
        search("밥");
        // The first query matches two foods; the second matches none, and the list view goes GONE.
        rows(runner.screen, R.id.list_food, 2);
        search("피자");
        waitFor(() -> runner.screen.findViewById(R.id.list_food).getVisibility() == View.GONE);

        // An empty search brings back all seven.
        search("");
        rows(runner.screen, R.id.list_food, 7);
        click(R.id.btn_category);
        Dialog categories = shown();
        assertEquals("카테고리 선택", text(categories, R.id.txvSub));
        // Categories 3 and 4 together narrow the list to three foods, and the button shows how
        // many categories were chosen.
        pick(categories, 3);
        pick(categories, 4);
        categories.findViewById(R.id.btn_confirm).performClick();
        rows(runner.screen, R.id.list_food, 3);
        assertEquals("2 개", text(runner.screen, R.id.btn_category));

        click(R.id.btn_suggest);
        Dialog suggestions = shown();
        // Suggestion row 3 leaves one food and puts that group's name on the button; the food name
        // is compared with zero-width spaces removed.
        pick(suggestions, 3);
        suggestions.findViewById(R.id.btn_confirm).performClick();
        RecyclerView list = rows(runner.screen, R.id.list_food, 1);
        assertEquals("채소군", text(runner.screen, R.id.btn_suggest));
        assertEquals("시금치나물", text(row(list, 0), R.id.txv_name).replace("\u200B", ""));
    }

    @Test
    public void oneFoodIsRecordedAtThePickedMealTime() {
        runner.start(FoodSearchActivity.class);
        row(rows(runner.screen, R.id.list_food, 7), 0).performClick();
        Dialog amount = ShadowDialog.getLatestDialog();
        // From an amount of 1, one plus gives 1.5, so the diary below reads 4.5 cereal at 3.0 per
        // serving.
        amount.findViewById(R.id.btn_plus).performClick();
        amount.findViewById(R.id.btn_register).performClick();
        runner.run(300);
        Dialog time = ShadowDialog.getLatestDialog();
        assertEquals("식사 시각", text(time, R.id.txvSub));
        // Confirming with no meal time picked only gives a toast.
        time.findViewById(R.id.btn_confirm).performClick();
        runner.run(300);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 식사시간을 선택해 주세요."));

        // Meal-time row 1 records to meal type 1, the diary opened below, and the search screen
        // finishes.
        pick(time, 1);
        time.findViewById(R.id.btn_confirm).performClick();
        Activity search = runner.screen;
        waitFor(search::isFinishing);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 정상적으로 다이어리에 적었습니다."));
        runner.start(diary("1"));
        rows(runner.screen, R.id.list_food, 1);
        assertEquals("4.5", text(runner.screen, R.id.currentCereal));
    }

    @Test
    public void severalCheckedFoodsAreEachKeptOrDroppedThenRecordedTogether() {
        // With the meal type and date given, register records the checked foods to that meal's
        // diary without asking for a time.
        runner.start(new Intent(app, FoodSearchActivity.class).putExtra("diaryType", "2").putExtra("diaryDate", today));
        RecyclerView list = rows(runner.screen, R.id.list_food, 7);
        // Register with nothing checked only gives a toast.
        click(R.id.btn_register);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 실제 등록할 음식이 없습니다."));
        row(list, 0).findViewById(R.id.btn_check).performClick();
        click(R.id.btn_register);
        Dialog amount = shown();
        assertEquals("빼기", text(amount, R.id.btn_first));
        // btn_first drops the only checked food, which leaves nothing to record.
        amount.findViewById(R.id.btn_first).performClick();
        runner.run(300);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 등록할 음식이 없습니다."));

        for (int i = 0; i < 3; i++) row(list, i).findViewById(R.id.btn_check).performClick();
        // The register button counts the checked foods.
        assertEquals("등록 ( 3 )", text(runner.screen, R.id.btn_register));
        click(R.id.btn_register);
        waitFor(amount::isShowing);
        // btn_second moves on from the first food, and cancel closes the dialog without recording
        // anything.
        amount.findViewById(R.id.btn_second).performClick();
        amount.findViewById(R.id.btn_cancel).performClick();
        click(R.id.btn_register);
        waitFor(amount::isShowing);
        // Drop the first food, raise the second to 1.5 and keep it, keep the third: two rows,
        // cereal 4.5 and verdure 1.0.
        amount.findViewById(R.id.btn_first).performClick();
        amount.findViewById(R.id.btn_plus).performClick();
        amount.findViewById(R.id.btn_second).performClick();
        amount.findViewById(R.id.btn_second).performClick();
        Activity search = runner.screen;
        waitFor(search::isFinishing);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 정상적으로 다이어리에 적었습니다."));
        runner.start(diary("2"));
        rows(runner.screen, R.id.list_food, 2);
        assertEquals("4.5", text(runner.screen, R.id.currentCereal));
        assertEquals("1.0", text(runner.screen, R.id.currentVerdure));
    }

    @Test
    public void calendarMarksTheDaysMealsAndOpensDiaryAndReportOnlyWithData() {
        // Food 6 at 1.0 goes on meal type 0 today, which marks only that meal and the report.
        AppRunner.record("0", "6", "1.0");
        runner.start(new Intent(app, ScheduleActivity.class).putExtra("SearchDate", today));
        Activity calendar = runner.screen;
        waitFor(() -> calendar.findViewById(R.id.btn_breakfast).isSelected());
        assertFalse(calendar.findViewById(R.id.btn_lunch).isSelected());
        assertTrue(calendar.findViewById(R.id.btn_report).isSelected());

        // The kept calendar is used for clicks even after the runner follows each screen it opens.
        calendar.findViewById(R.id.btn_breakfast).performClick();
        runner.runUntil(DayDiaryActivity.class);
        assertEquals("아침식사", text(runner.screen, R.id.txv_title));
        calendar.findViewById(R.id.btn_report).performClick();
        runner.runUntil(ReportActivity.class);
        assertEquals(today, runner.screen.getIntent().getStringExtra("reportDate"));

        calendar.findViewById(R.id.btn_cal).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("일정날짜 선택", text(picker, R.id.txv_sub));
        LocalDate before = LocalDate.now().minusDays(1);
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(before.getYear(), before.getMonthValue() - 1, before.getDayOfMonth());
        picker.findViewById(R.id.btn_confirm).performClick();
        // Yesterday has no records, so the report mark clears and the button only gives a toast.
        waitFor(() -> !calendar.findViewById(R.id.btn_report).isSelected());
        // The date label uses the pattern yyyy년 MM월 dd일.
        assertEquals(before.format(DateTimeFormatter.ofPattern("yyyy년 MM월 dd일")), text(calendar, R.id.btn_cal));
        calendar.findViewById(R.id.btn_report).performClick();
        runner.run(300);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 기준일자에 건강일지정보가 없습니다."));
    }

    @Test
    public void treatmentScheduleIsAddedFromAProgramAndDateThenDeleted() {
        runner.start(ScheduleActivity.class);
        click(R.id.btn_schedule);
        // The schedule list starts empty.
        rows(runner.screen, R.id.list_schedule, 0);
        click(R.id.btn_schedule_reg);
        Dialog programs = shown();
        // Confirming with no program chosen only gives a toast.
        programs.findViewById(R.id.btn_confirm).performClick();
        runner.run(300);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 일정을 선택하세요."));

        RecyclerView list = programs.findViewById(R.id.popuplistview);
        // The tap goes on the row's subject text view.
        row(list, 0).findViewById(R.id.txv_subject).performClick();
        programs.findViewById(R.id.btn_confirm).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("치료일정 선택", text(picker, R.id.txv_sub));
        // Confirming the picker's default date adds the program, and its row shows an end date 21
        // days from today.
        picker.findViewById(R.id.btn_confirm).performClick();
        View added = row(rows(runner.screen, R.id.list_schedule, 1), 0);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 일정이 정상적으로 등록되었습니다."));
        assertEquals("항암화학요법", text(added, R.id.txv_subject));
        assertTrue(added.findViewById(R.id.txv_subject).isSelected());
        assertEquals(LocalDate.now().plusDays(21).format(DateTimeFormatter.ofPattern("yyyy년 MM월 dd일 까지")), text(added, R.id.txv_enddate));

        // A meal reply that comes after the schedule tab was chosen leaves the schedule list as it is.
        AppRunner.whileRequests(reply -> reply.delay(1, TimeUnit.SECONDS), () -> runner.screen.findViewById(R.id.btn_eatten).performClick());
        // The meal reply, delayed 1 s, lands during the 1500 ms run, after the schedule tab is
        // already chosen.
        click(R.id.btn_schedule);
        runner.run(1500);
        added = row(rows(runner.screen, R.id.list_schedule, 1), 0);
        added.performClick();
        // Tapping the row opens a dialog whose delete empties the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        rows(runner.screen, R.id.list_schedule, 0);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 일정이 정상적으로 삭제되었습니다."));
    }


    @Test
    @Config(shadows = PostingWebView.class)
    public void reportPostsTheCustomerAndDateToThePageOfThatDay() throws Exception {
        AppRunner.record("1", "1, 6", "1.0, 2.0");
        runner.start(new Intent(app, ReportActivity.class).putExtra("reportDate", today));
        PostingWebView web = Shadow.extract(runner.screen.findViewById(R.id.webcont));
        // The post goes to the kinicare.server system property plus the report view path.
        assertEquals(System.getProperty("kinicare.server") + "/kini/m_Report/view", web.url);
        // The body is form-encoded CustIdx and Date, decoded as UTF-8 to compare.
        assertEquals("CustIdx=" + custIdx + "&Date=" + today, new String(web.data, StandardCharsets.UTF_8));
        String page = AppRunner.fetch(web.url, web.data);
        // The day's page shows food 6 at 2.0 servings and cereal 3.0 of 8, from food 1 at 1.0.
        assertTrue(page, page.contains("점심 400kcal") && page.contains("사과 2.0인분 100kcal") && page.contains("<td>곡류군</td><td>3.0 / 8</td>"));
    }


    @Test
    public void aRequestThatFailsWithNoMessageIsToldOnEachScreen() {
        AppRunner.record("0", "1", "1.0");
        runner.start(diary("0"));
        row(rows(runner.screen, R.id.list_food, 1), 0).performClick();
        // The amount dialog is opened before requests fail, so its save is the first step that
        // must be told as failed.
        Dialog amount = ShadowDialog.getLatestDialog();
        AppRunner.whileRequestsFail(() -> {
            runner.toldAsFailed(() -> amount.findViewById(R.id.btn_first).performClick());
            runner.toldAsFailed(() -> runner.start(diary("0")));
            runner.toldAsFailed(() -> runner.start(FoodSearchActivity.class));
            runner.toldAsFailed(() -> click(R.id.btn_category));
            runner.toldAsFailed(() -> click(R.id.btn_suggest));
            runner.toldAsFailed(() -> runner.start(ScheduleActivity.class));
            runner.toldAsFailed(() -> click(R.id.btn_schedule));
            runner.toldAsFailed(() -> click(R.id.btn_schedule_reg));
        });
    }

    private Intent diary(String timeType) {
        // A diary screen for meal type timeType on today.
        return new Intent(app, DayDiaryActivity.class).putExtra("diaryType", timeType).putExtra("diaryDate", today);
    }

    private void search(String name) {
        ((EditText) runner.screen.findViewById(R.id.edt_search)).setText(name);
        click(R.id.btn_search);
    }

    /** Ticks row i of a picker dialog's list. */
    private void pick(Dialog dialog, int i) {
        // The dialog's list is reached through the dialog, and AppRunner's row picks the row's
        // view.
        row(dialog.findViewById(R.id.popuplistview), i).performClick();
    }

    /** Waits until the list shows the given number of rows, and lays it out. */
    private RecyclerView rows(Activity screen, int id, int count) {
        RecyclerView list = screen.findViewById(id);
        // The count must match exactly, so a list still showing older rows cannot pass early; a
        // count of 0 passes as soon as an adapter is set.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private Dialog shown() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void waitFor(BooleanSupplier condition) {
        // Up to 100 rounds of 100 ms; the final assert carries the log as its message, so a
        // timeout shows what the app did.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) runner.run(100);
        assertTrue(runner.log.toString(), condition.getAsBoolean());
    }

    private void click(int id) {
        runner.screen.findViewById(id).performClick();
        // The 300 ms run lets posted work and replies land before the caller checks.
        runner.run(300);
    }

    private static String text(Object parent, int id) {
        // Activity, Dialog and View each have their own findViewById, so the parent is matched by
        // type; anything else is cast to View.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

}
