/*
 * Walks the exercise flow: choosing and approving a program, picking a level, the symptom check,
 * the exercise home with its cards and dates, a video session with its countdown and pain check,
 * and the side pages reached by swipe. Every test logs in first; the tests share an AppRunner
 * whose screen field the helpers read and at times set by hand, and the EXERCISE preferences where
 * progCd and exerciseLevel are kept. approved skips the approval screens by sending the agree
 * request itself and writing those two preferences. Where a screen was started for a result,
 * backTo hands the finished screen's result to its caller so the caller's reaction can be checked.
 */
package com.fenretec.jihun.kinicare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.fenretec.jihun.kinicare.component.HttpSendService;
import com.fenretec.jihun.kinicare.model.CustomerModel;
import com.fenretec.jihun.kinicare.model.ExerPainModel;
import com.fenretec.jihun.kinicare.model.ExerciseModel;
import com.fenretec.jihun.kinicare.model.exerciseList;
import com.fenretec.jihun.kinicare.utils.Ututils;
import com.google.android.youtube.player.YouTubePlayer;
import io.reactivex.Observable;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/** J49-J55: exercise program and approval, level, symptom check, exercise home, a session, the pain check, side pages. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseJobsTest {
    private final AppRunner runner = new AppRunner();
    /**
     * The same preferences the program and level screens write, as the progCd and exerciseLevel
     * checks show; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences exercise = RuntimeEnvironment.getApplication().getSharedPreferences("EXERCISE", 0);
    private CustomerModel.list account;

    @Before
    public void login() {
        // Runs before each test, so account holds the customer index and session key that approved
        // sends.
        account = AppRunner.login();
    }

    @Test
    public void aNewProgramIsApprovedThenTheLevelIsChosen() {
        // set is kept so that results from the approval and level screens can be handed back to it
        // later.
        Activity set = openProgram();
        // Surgery starts selected; after choosing btnCancer and going through approval, the stored
        // progCd is 1.
        assertTrue(runner.screen.findViewById(R.id.btnSurgery).isSelected());
        assertEquals("유방암", text(R.id.txv_diesase));
        click(R.id.btnCancer);
        click(R.id.btn_confirm);
        runner.runUntil(ExerciseAuthActivity.class);
        click(R.id.btn_exer_agree);
        click(R.id.btn_approval_yes);
        // Ticking the terms and confirming staff approval makes the approval screen finish itself.
        runner.until(() -> runner.screen.isFinishing());
        // Handing the approval result back leads the program screen on to the level screen.
        backTo(set);
        runner.runUntil(ExerciseProcActivity.class);
        assertEquals("1", exercise.getString("progCd", null));

        Activity proc = runner.screen;
        // levelCard lays the list out first so that the holder for card 3 exists.
        levelCard(3).performClick();
        click(R.id.btn_next);
        runner.runUntil(ExerSymptomActivity.class);
        // The level screen is the one that reports back to set, so the runner's screen is set to
        // it before backTo takes it as the finished screen.
        runner.screen = proc;
        backTo(set);
        // A completed chain must not produce the toast that the cancelled case shows.
        assertFalse(runner.log.toString(), runner.log.contains("toast: 운동승인과정을 취소하였습니다. 다시시도하세요."));

        // On a second visit the program is already approved, so confirm goes straight to the
        // symptom check.
        openProgram();
        click(R.id.btn_confirm);
        runner.runUntil(ExerSymptomActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof ExerSymptomActivity);
    }

    @Test
    public void approvalNeedsTheTermsAndTheStaffAndCanBeLeft() {
        Activity set = openProgram();
        click(R.id.btnRadiation);
        click(R.id.btn_confirm);
        runner.runUntil(ExerciseAuthActivity.class);
        // Confirming without the terms ticked and declining each only give a toast and leave the
        // approval screen open.
        click(R.id.btn_approval_yes);
        click(R.id.btn_approval_no);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 운동 약관을 동의해주세요."));
        assertTrue(runner.log.toString(), runner.log.contains("toast: 해당 병원의 의료진의 승인을 받고 운동을 시작해 주세요."));
        assertFalse(runner.screen.isFinishing());

        // btn_first leaves approval; once its result is back, set shows the cancel toast and
        // surgery is the only choice still selected.
        click(R.id.btn_first);
        assertTrue(runner.screen.isFinishing());
        backTo(set);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 운동승인과정을 취소하였습니다. 다시시도하세요."));
        assertTrue(runner.screen.findViewById(R.id.btnSurgery).isSelected());
        assertFalse(runner.screen.findViewById(R.id.btnRadiation).isSelected());

        // Without an approved program, the exercise home refuses with a toast.
        runner.start(ExerciseMainActivity.class);
        runner.until(() -> runner.log.contains("toast: 운동프로그램 승인 후 이용할 수 있습니다."));
    }

    @Test
    public void theLevelMustBeChosen() {
        runner.start(ExerciseProcActivity.class);
        // Next with no level chosen only gives a toast.
        click(R.id.btn_next);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 운동단계를 선택해주세요."));
        levelCard(4).performClick();
        click(R.id.btn_next);
        runner.runUntil(ExerSymptomActivity.class);
        // Level 4 is stored as the string "4".
        assertEquals("4", exercise.getString("exerciseLevel", null));
    }

    @Test
    public void symptomsAreSentOrSkippedOnTheWayToTheExerciseHome() {
        // Program 2 at level 2 is approved directly, so this test skips the approval and level
        // screens.
        approved("2", "2");
        runner.start(ExerSymptomActivity.class);
        // With two symptoms chosen, next sends them and then opens the exercise home.
        click(R.id.btn_symptom_1);
        click(R.id.btn_symptom_4);
        click(R.id.btn_next);
        runner.runUntil(ExerciseMainActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof ExerciseMainActivity);

        runner.start(ExerSymptomActivity.class);
        // Two taps on one symptom leave none chosen, so nothing is sent and the home is already on
        // screen after click's 300 ms run.
        click(R.id.btn_symptom_1);
        click(R.id.btn_symptom_1);
        click(R.id.btn_next);
        assertTrue(runner.screen instanceof ExerciseMainActivity);
    }

    @Test
    public void exerciseHomeShowsCardsHistoryAndLevel() {
        approved("2", "2");
        // CustName in the ref preferences supplies the greeting's name.
        RuntimeEnvironment.getApplication().getSharedPreferences("ref", 0).edit().putString("CustName", "홍길동").commit();
        RecyclerView cards = home();
        // Level 2 gives two cards, and the header states the level and an expected time of 270
        // seconds, formatted by secToTime.
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("2레벨 오늘의 운동 예상시간 " + Ututils.INSTANCE.secToTime(270), text(R.id.txv_today_level));
        assertEquals("홍길동님 반갑습니다.", text(R.id.txv_greeting));
        // txv_date shows today in ISO form and the seventh date button shows today's day of the
        // month; with no session done yet it has no background.
        assertEquals(LocalDate.now().toString(), text(R.id.txv_date));
        assertEquals(String.valueOf(LocalDate.now().getDayOfMonth()), text(R.id.btn_date_7));
        assertNull(runner.screen.findViewById(R.id.btn_date_7).getBackground());

        click(R.id.btn_exercise_start);
        // With the first card wholly on screen, start opens the pain check at page index 0.
        assertTrue(runner.screen instanceof ExerCheckActivity);
        assertEquals(0, runner.screen.getIntent().getIntExtra("currentIdx", -1));

        cards = home();
        cards.scrollBy(50, 0); // mid-scroll: no card is wholly on screen, so start does nothing
        click(R.id.btn_exercise_start);
        assertTrue(runner.screen instanceof ExerciseMainActivity);

        cards = home();
        // After scrolling to card 1 and letting the scroll settle for 300 ms, start opens the
        // intro at page index 4.
        cards.scrollToPosition(1);
        runner.run(300);
        click(R.id.btn_exercise_start);
        assertTrue(runner.screen instanceof ExerIntroActivity);
        assertEquals(4, runner.screen.getIntent().getIntExtra("currentIdx", -1));

        home();
        // Tapping the level text goes back to the level choice.
        click(R.id.txv_today_level);
        assertTrue(runner.screen instanceof ExerciseProcActivity);
    }

    @Test
    public void aSessionPlaysTheVideoRecordsItAndTurnsThePage() throws InterruptedException {
        approved("2", "2");
        home();
        click(R.id.btn_exercise_start);
        // Answering no pain leads to the video page at index 2.
        click(R.id.btn_pain_no);
        runner.runUntil(ExerContentActivity.class);
        assertEquals(2, runner.screen.getIntent().getIntExtra("currentIdx", -1));
        assertEquals("호흡 운동", text(R.id.txv_title));
        assertTrue(runner.screen.findViewById(R.id.btn_pre).isSelected());

        View progress = runner.screen.findViewById(R.id.progressbar);
        // The ready countdown runs on a java.util.Timer in real time: wait for it with the app's clock standing
        // still, and from here on let frames follow that clock, so animations don't run the video out.
        ShadowChoreographer.setPaused(true);
        // Up to 100 rounds, about 10 s of real time, each sleeping 100 ms and then idling the main
        // looper 20 ms so work posted by the timer runs, until the progress bar is shown.
        for (int i = 0; i < 100 && progress.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        ExerContentActivity content = (ExerContentActivity) runner.screen;
        assertTrue(content.getYoutubePlayer().isPlaying());
        // Tapping the progress bar pauses the video, and a second tap plays it again.
        progress.performClick();
        assertFalse(content.getYoutubePlayer().isPlaying());
        progress.performClick();
        assertTrue(content.getYoutubePlayer().isPlaying());
        // The countdown is read before the player's playing callback is fired by reflection, then
        // checked through CountDownTimer's private mCancelled field.
        CountDownTimer countdown = content.getCdtimer();
        ReflectionHelpers.<YouTubePlayer.PlaybackEventListener>getField(content.getYoutubePlayer(), "playbackListener").onPlaying();
        assertTrue("play went on after buffering: the earlier countdown stops", ReflectionHelpers.<Boolean>getField(countdown, "mCancelled"));

        // Next goes on to the check for page 3.
        click(R.id.btn_next);
        runner.runUntil(ExerCheckActivity.class);
        assertEquals(3, runner.screen.getIntent().getIntExtra("currentIdx", -1));
        // Back on the home, today's date button now has a background, unlike before any session.
        home();
        assertNotNull(runner.screen.findViewById(R.id.btn_date_7).getBackground());
    }

    @Test
    public void theIntroGoesOnByTapOrClockAndStopsWhenLeft() {
        approved("2", "2");
        home();
        click(R.id.btn_exercise_start);
        click(R.id.btn_pain_no);
        Intent intro = runner.screen.getIntent();
        // Tapping the intro image goes straight to the video without waiting.
        click(R.id.img_cont);
        assertTrue(runner.screen instanceof ExerContentActivity);

        // Started again and left alone, the intro moves on to the video by itself.
        runner.start(intro).runUntil(ExerContentActivity.class);
        assertTrue(runner.screen instanceof ExerContentActivity);

        // A separate intro is built, backed out of and destroyed; after 4 s of looper time and a
        // 300 ms run it must not have started the video, so the runner's screen is still that
        // intro.
        ActivityController<ExerIntroActivity> left = Robolectric.buildActivity(ExerIntroActivity.class, intro).setup();
        runner.screen = left.get();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        runner.run(300);
        assertTrue(runner.log.toString(), runner.screen instanceof ExerIntroActivity);
    }

    @Test
    public void aPainStopsTheSessionAndTheLastCheckEndsIt() {
        approved("2", "2");
        home();
        // The page list from the home's reply, used below to start a check at the last page.
        ArrayList<exerciseList> pages = ((ExerciseMainActivity) runner.screen).getExerciseMainRes().getJsonValue().getExerpage_list();
        click(R.id.btn_exercise_start);
        // The first yes shows the pain areas; a second yes with no area chosen only gives a toast.
        click(R.id.btn_pain_yes);
        click(R.id.btn_pain_yes);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 아픈곳을 선택해주세요."));
        // With area 02 chosen, yes stops the session with a toast and returns to the home.
        click(R.id.btn_pain_02);
        click(R.id.btn_pain_yes);
        runner.runUntil(ExerciseMainActivity.class);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 운동을 중단하시고, 담당의와 문의하세요."));

        // A check at the last page index, answered with no pain, ends the session with its closing
        // toast and goes back to the home.
        runner.start(new Intent(runner.screen, ExerCheckActivity.class).putExtra("currentIdx", pages.size() - 1)
                .putExtra("exerciseNum", "2").putParcelableArrayListExtra("exerpageList", pages));
        click(R.id.btn_pain_no);
        assertTrue(runner.log.toString(), runner.log.contains("toast: 수고하셨습니다."));
        assertTrue(runner.screen instanceof ExerciseMainActivity);
    }

    @Test
    public void sidePagesShowTheirToastsAndMove() {
        runner.start(ExerciseSleepActivity.class);
        swipe(400, 397); // a tap that drifts 3 px stays a tap
        assertTrue(runner.screen instanceof ExerciseSleepActivity);
        // A 300 px upward drag moves on to the treatment page.
        swipe(400, 100);
        assertTrue(runner.screen instanceof ExerciseRepTreatActivity);
        click(R.id.img_btn_exerdiary);
        click(R.id.img_btn_treat);
        click(R.id.img_btn_exershop);
        // The three menu images only give toasts; the log, filtered to toast lines, must hold
        // exactly these three in the order tapped.
        assertEquals("[toast: 운동일지메뉴는 준비중입니다..., toast: 신체정보변경 메뉴는 준비중입니다..., toast: 운동샵메뉴는 준비중입니다...]",
                runner.log.stream().filter(line -> line.startsWith("toast")).toList().toString());
        click(R.id.btn_first);
        // btn_first leaves for the nutrition main screen.
        assertTrue(runner.screen instanceof NewMainNutritionActivity);
    }

    @Test
    public void aRequestThatFailsWithNoMessageIsToldOnEachScreen() {
        approved("2", "2");
        home();
        ArrayList<exerciseList> pages = ((ExerciseMainActivity) runner.screen).getExerciseMainRes().getJsonValue().getExerpage_list();
        // The home's pages at index 2 let the video screen be started directly, without going
        // through the check and the intro.
        Intent video = new Intent(runner.screen, ExerContentActivity.class).putExtra("currentIdx", 2)
                .putExtra("exerciseNum", "2").putParcelableArrayListExtra("exerpageList", pages);
        // Only the steps that send a request are wrapped in toldAsFailed; ticking the terms, a
        // symptom or a pain area just sets up the next step.
        AppRunner.whileRequestsFail(() -> {
            runner.toldAsFailed(() -> runner.start(ExerciseMainActivity.class));
            runner.start(ExerciseAuthActivity.class);
            click(R.id.btn_exer_agree);
            runner.toldAsFailed(() -> click(R.id.btn_approval_yes));
            runner.start(ExerSymptomActivity.class);
            click(R.id.btn_symptom_1);
            runner.toldAsFailed(() -> click(R.id.btn_next));
            runner.start(video);
            runner.toldAsFailed(() -> click(R.id.btn_next));
            // Keeps the video intent's extras but targets the check screen at page index 0.
            runner.start(new Intent(video).setClass(runner.screen, ExerCheckActivity.class).putExtra("currentIdx", 0));
            click(R.id.btn_pain_yes);
            click(R.id.btn_pain_02);
            runner.toldAsFailed(() -> click(R.id.btn_pain_yes));
        });

        // The server refuses the pain report with ERROR and no status value.
        ExerPainModel refused = new ExerPainModel();
        refused.setStatusCode("ERROR");
        // whileRequests replaces every reply with the refused model; the check screen still has
        // area 02 chosen, and a second yes must be told as failed as well.
        AppRunner.whileRequests(reply -> Observable.just(refused), () -> runner.toldAsFailed(() -> click(R.id.btn_pain_yes)));
    }

    /** The home's exercise menu: the gate opens the program screen with its extras. */
    private Activity openProgram() {
        runner.start(MainActivity.class);
        ((MainActivity) runner.screen).getBottomMenu().getDialogView().findViewById(R.id.btn_menu_exercise).performClick();
        // The program screen is reached only through the menu dialog, so it gets the extras the
        // menu adds.
        runner.runUntil(ExerciseSetActivity.class);
        return runner.screen;
    }

    /** Staff approval of the program, and the level chosen, as the approval and level screens leave them. */
    private void approved(String progCd, String level) {
        ExerciseModel agree = new ExerciseModel();
        agree.setCustIdx(account.getCustIdx());
        agree.setSessionKey(account.getSessionKey());
        agree.setProgCd(progCd);
        // Sends the same agree request the approval screen sends, blocking for its reply, and
        // fails the test unless the status is statOK.
        assertEquals("statOK", HttpSendService.Factory.create().getExerciseAgree(agree).blockingFirst().getStatusCode());
        // commit writes synchronously, so both values are stored before any screen reads them.
        exercise.edit().putString("progCd", progCd).putString("exerciseLevel", level).commit();
    }

    /** Opens the exercise home and waits for its cards. */
    private RecyclerView home() {
        runner.start(ExerciseMainActivity.class);
        RecyclerView cards = runner.screen.findViewById(R.id.list_exercise);
        // The cards exist only once the home's reply has set an adapter.
        runner.until(() -> cards.getAdapter() != null);
        return cards;
    }

    private View levelCard(int level) {
        RecyclerView list = runner.screen.findViewById(R.id.list_proc);
        // Layout alone, at 2000x800, binds the cards that fit, so the holder at the level's
        // adapter position can be found.
        list.layout(0, 0, 2000, 800);
        return list.findViewHolderForAdapterPosition(level).itemView;
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    private void backTo(Activity caller) {
        Activity done = runner.screen;
        // The request intent, result code and result intent of the finished screen go to the
        // caller's onActivityResult through its shadow.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        runner.screen = caller;
        // The runner then follows the caller and runs 300 ms so that the caller's reaction has
        // shown before the checks.
        runner.run(300);
    }

    private void swipe(int fromY, int toY) {
        // DOWN and UP 100 ms apart at x 100, with only y changing, so the activity's touch
        // handling sees a vertical drag of fromY minus toY pixels.
        long now = SystemClock.uptimeMillis();
        runner.screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        runner.screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        runner.run(300);
    }


    private String text(int id) {
        return ((TextView) runner.screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        runner.screen.findViewById(id).performClick();
        // The 300 ms run lets posted work and replies land before the caller checks the screen.
        runner.run(300);
    }
}
