/*
 * Shows a user's nutrition-management evaluation on one screen with two tabs: a score tab of six
 * scored rows plus a pentagon graph, and a level tab of up to thirty grade cells joined by arrows.
 * Each time the screen comes to the front, onResume wires the title bar, the scroll behaviour and
 * both tab buttons, then clicks the score tab. A tab click swaps which included panel is visible,
 * scrolls to the top and starts a network request. The request runs on the IO scheduler and its
 * reply comes back on the main thread. There it is stored in scoreData or levelData and, on a
 * "dataOK" status, drawn by scoreSet or levelSet, which read only that stored field.
 */
package com.fenretec.jihun.kinicare

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.GraphPentagon
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.model.ScoreModel

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import org.jetbrains.anko.backgroundResource

/**
 * Activity behind both evaluation tabs; the layout must contain the inc_evaluate and inc_level
 * panels, whose included rows reuse the same inner view ids, so each lookup goes through the row's
 * own view first.
 */
class EvaluateNutActivity : BaseActivity() {
    /**
     * Latest reply from getTodayScore; scoreSet takes no arguments and reads this field, so it
     * must be assigned before scoreSet runs.
     */
    private var scoreData : ScoreModel? = null
    /**
     * Latest reply from getTodayLevel, read by levelSet in the same way scoreData is read by
     * scoreSet.
     */
    private var levelData : ScoreModel? = null

    /**
     * Only sets up crash reporting, the status bar and the layout; all listeners and data loading
     * live in onResume, so they are rebuilt every time the activity returns to the foreground.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Crashlytics is registered through Fabric before the layout is inflated.
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorWhite)

        setContentView(R.layout.activity_evaluate_nut)
    }

    /**
     * Listeners are set again on every resume, replacing the earlier ones, and the final
     * callOnClick starts the first data load.
     */
    override fun onResume() {
        super.onResume()

        // The first listener goes back with a left-in/right-out slide; the second opens the main
        // mission screen as a fresh task.
        createTitleBar("", View.OnClickListener {
            onBackPressed()
            overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out)
        }, View.OnClickListener {
            // NEW_TASK together with CLEAR_TASK clears the current task before the activity
            // starts, so the main mission screen becomes its root and Back does not return here;
            // finish() also ends this instance.
            val intent = Intent(this, NewMainMissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        })

        val scrollView = findViewById<NestedScrollView>(R.id.scr_main)

        // Moves the menu buttons with the scroll (top margin up to 160dp) and shows the title once they rise above 110dp
        scrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            // The pixel limits come from dp times screen density. For example, at density 2.0 the
            // cap is 320px and the title threshold is 220px.
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                val bottomMenu = findViewById<ConstraintLayout>(R.id.lay_menu_buttons)
                val viewParam = bottomMenu.layoutParams as ConstraintLayout.LayoutParams
                val layoutMarginScale = resources.displayMetrics.density
                val topMargin = 160 * layoutMarginScale
                val bottomTitleMargin = 110 * layoutMarginScale

                // A negative delta means scrollY is falling as the view scrolls back toward its
                // top. Example: scrollY 480 after 500 gives a delta of -20, so downScrollFlag is 1
                // and upScrollFlag is 0.
                val downScrollFlag = if(scrollY - oldScrollY < 0) 1 else 0
                val upScrollFlag = if(scrollY - oldScrollY > 0) 1 else 0
                var titleFlag = 0

                if(downScrollFlag > 0) {
                    // When dy is negative, the margin grows by |dy| while it is at most 160dp, and
                    // stops at 160dp, so the upward branch below can shrink it again.
                    if(viewParam.topMargin <= topMargin)
                        viewParam.topMargin = Math.min(viewParam.topMargin - (scrollY - oldScrollY), topMargin.toInt())
                }

                // A positive delta pulls the menu up by that many pixels, but only while the
                // margin is below the 160dp cap. For example, a margin of 300px with a delta of
                // +40 becomes 260px.
                if(upScrollFlag > 0) {
                    if(viewParam.topMargin < topMargin)
                        viewParam.topMargin = viewParam.topMargin - (scrollY - oldScrollY)
                }

                // The title is hidden while the menu sits at or below 110dp, e.g. 220px at density
                // 2.0, and shown once the menu has risen above it.
                if(viewParam.topMargin >= bottomTitleMargin)
                    titleFlag = 1

                if(titleFlag == 1) {
                    titleBarName("")
                } else if(titleFlag == 0)
                    titleBarName("영양관리 평가")

                // Reassigning layoutParams is needed because editing the margin in place does not
                // request a new layout; assigning the object triggers one.
                val bottomView = findViewById<ConstraintLayout>(R.id.lay_menu_buttons)
                bottomView.layoutParams = viewParam

            }
        })

        val scoreButton = findViewById<Button>(R.id.btn_today_score)
        scoreButton.setOnClickListener(object : View.OnClickListener {
            // The selected state makes a second tap on the active tab do nothing, so the same data
            // is not reloaded by repeated taps.
            override fun onClick(selected: View) {
                if(selected.isSelected)
                    return

                val levelButton = findViewById<Button>(R.id.btn_today_level)
                levelButton.isSelected = false

                selected.isSelected = true

                // The panel is switched and reset first, then the view scrolls to the top, and
                // only then is the request sent, so the reply fills a visible panel.
                initScore()
                scrollView.scrollTo(0, 0)
                getEvaluateScore()
            }
        })

        val levelButton = findViewById<Button>(R.id.btn_today_level)
        levelButton.setOnClickListener(object : View.OnClickListener {
            // Mirrors the score tab: it clears the score button's selection, shows the level panel
            // and loads the level data.
            override fun onClick(selected: View) {
                if(selected.isSelected)
                    return

                val scoreButton = findViewById<Button>(R.id.btn_today_score)
                scoreButton.isSelected = false

                selected.isSelected = true

                initLevel()
                scrollView.scrollTo(0,0)
                getCurrentLevel()
            }
        })

        // Opens the score tab on resume. If the score button is already selected from an earlier
        // resume, the guard in its listener returns early and no new request is made.
        findViewById<Button>(R.id.btn_today_score).callOnClick()

    }

    /**
     * Shows the score panel, hides the level panel, and fills the fixed title, subtitle and badge
     * image of each of the six rows. Each row is an included layout with the same inner ids, so
     * the texts are set through the row view.
     */
    private fun initScore() {
        val evaluateView = findViewById<View>(R.id.inc_evaluate)
        evaluateView.visibility = View.VISIBLE

        val levelLayout = findViewById<View>(R.id.inc_level)
        levelLayout.visibility = View.GONE

        val nutNqaView = evaluateView.findViewById<View>(R.id.inc_nut_nqa)
        val scoreTitle = nutNqaView.findViewById<TextView>(R.id.txv_eval_title)
        scoreTitle.text = "NQA점수"
        val nutDiaryView = evaluateView.findViewById<View>(R.id.inc_nut_diary)
        val inputMealTitle = nutDiaryView.findViewById<TextView>(R.id.txv_eval_title)
        inputMealTitle.text = "3끼식사 입력"

        val inputWeightView = evaluateView.findViewById<View>(R.id.inc_weight)
        val inputWeightTitle = inputWeightView.findViewById<TextView>(R.id.txv_eval_title)
        inputWeightTitle.text = "몸무게 입력"
        val contentsView = evaluateView.findViewById<View>(R.id.inc_nut_contents)
        val contentsViewTitle = contentsView.findViewById<TextView>(R.id.txv_eval_title)
        contentsViewTitle.text = "콘텐츠 확인"
        val missionView = evaluateView.findViewById<View>(R.id.inc_nut_mission)
        val missionTitle = missionView.findViewById<TextView>(R.id.txv_eval_title)
        missionTitle.text = "오늘의 달성과제"
        val exerciseView = evaluateView.findViewById<View>(R.id.inc_nut_exercise)
        val exerciseTitle = exerciseView.findViewById<TextView>(R.id.txv_eval_title)
        exerciseTitle.text = "운동하기"
        val txvSubTitle = nutNqaView.findViewById<TextView>(R.id.txv_eval_sub_title)
        val subDaily = "데일리 영양점수"
        txvSubTitle.text = subDaily
        val inputCountSubTitle = nutDiaryView.findViewById<TextView>(R.id.txv_eval_sub_title)
        val inputTime = "식사/간식 입력점수"
        inputCountSubTitle.text = inputTime
        val inputWeightSub = inputWeightView.findViewById<TextView>(R.id.txv_eval_sub_title)
        val inputWeightSubTitle = "몸무게 입력 점수"
        inputWeightSub.text = inputWeightSubTitle
        val contentsSub = contentsView.findViewById<TextView>(R.id.txv_eval_sub_title)
        val contentsSubTitle = "콘텐츠 교육 점수"
        contentsSub.text = contentsSubTitle
        val missionSub = missionView.findViewById<TextView>(R.id.txv_eval_sub_title)
        val missionSubTitle = "영양관리 실천점수"
        missionSub.text = missionSubTitle
        val exerciseSub = exerciseView.findViewById<TextView>(R.id.txv_eval_sub_title)
        val exerciseSubTitle = "운동 점수"
        exerciseSub.text = exerciseSubTitle

        // Each row gets its own badge, img_grade_01 to img_grade_06, in the row order nqa, diary,
        // weight, contents, mission, exercise.
        nutNqaView.findViewById<ImageView>(R.id.img_div_score).background = ContextCompat.getDrawable(this, R.drawable.img_grade_01)
        nutDiaryView.findViewById<ImageView>(R.id.img_div_score).background = ContextCompat.getDrawable(this, R.drawable.img_grade_02)
        inputWeightView.findViewById<ImageView>(R.id.img_div_score).background = ContextCompat.getDrawable(this, R.drawable.img_grade_03)
        contentsView.findViewById<ImageView>(R.id.img_div_score).background = ContextCompat.getDrawable(this, R.drawable.img_grade_04)
        missionView.findViewById<ImageView>(R.id.img_div_score).background = ContextCompat.getDrawable(this, R.drawable.img_grade_05)
        exerciseView.findViewById<ImageView>(R.id.img_div_score).background = ContextCompat.getDrawable(this, R.drawable.img_grade_06)
    }

    /**
     * Only swaps panel visibility; the level content itself is filled by levelSet after the reply
     * arrives.
     */
    private fun initLevel() {
        val levelLayout = findViewById<View>(R.id.inc_level)
        levelLayout.visibility = View.VISIBLE

        val evaluateView = findViewById<View>(R.id.inc_evaluate)
        evaluateView.visibility = View.GONE
    }

    /**
     * Requests today's scores for the stored customer and session. The reply is handled on the
     * main thread, and only a "dataOK" status leads to scoreSet.
     */
    private fun getEvaluateScore() {
        val http = HttpSendService.PortFactory.create()

        val scoreModel = ScoreModel()
        // Both values come from the shared preferences of BaseActivity; a missing key sends an
        // empty string.
        scoreModel.custIdx = pref.getString("CustIdx", "")
        scoreModel.sessionKey = pref.getString("SessionKey", "")

        // subscribeOn puts the request on the IO scheduler, and observeOn delivers both consumers
        // on the main thread, where the Toasts and view updates must run.
        http.getTodayScore(scoreModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<ScoreModel> {
                    override fun accept(t: ScoreModel) {
                        scoreData = t

                        // A reply without a status code is treated as a server fault; it shows a
                        // Toast and draws nothing.
                        if(scoreData?.statusCode == null) {
                            val msg = "서버에 문제가 있습니다.서버관리자에 문의하세요."
                            val toast = Toast.makeText(this@EvaluateNutActivity, msg, Toast.LENGTH_SHORT)
                            toast.show()

                            return
                        }

                        try {
                            // Status codes not listed here fall through silently, leaving the
                            // panel as initScore reset it.
                            when (scoreData?.statusCode) {
                                "dataOK" -> scoreSet()
                                "statOK" -> {
                                    val msg = "서버 리턴타입이 잘못되었습니다."
                                    val toast = Toast.makeText(this@EvaluateNutActivity, msg, Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                                "ERROR" -> {
                                    // The cast throws if statusValue is null or not a String; that
                                    // exception is caught below and its message is shown instead.
                                    val msg = scoreData?.statusValue as String
                                    val toast = Toast.makeText(this@EvaluateNutActivity, msg, Toast.LENGTH_SHORT)
                                    toast.show()
                                }

                                "ERROR_SESSION_KEY" -> sessionErrorOut(this@EvaluateNutActivity)
                                "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> introMoveOut(this@EvaluateNutActivity)
                            }
                        } catch (e : Exception) {
                            // This catch also covers exceptions thrown inside scoreSet, since
                            // scoreSet runs within this try.
                            Log.d("hjh + ", "Exception")

                            val msg = e.message.toString()
                            val toast = Toast.makeText(this@EvaluateNutActivity, msg, Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }

                }, object : Consumer<Throwable> {
                    // Called for transport or parsing failures of the request; it shows the
                    // throwable's message, and a null throwable shows the text "null".
                    override fun accept(t: Throwable?) {
                        Log.d("hjh", "Communication Error")

                        val msg = t?.message.toString()
                        val toast = Toast.makeText(this@EvaluateNutActivity, msg, Toast.LENGTH_SHORT)
                        toast.show()

                        return
                    }
                })

    }

    /**
     * Builds the pentagon graph and fills each row's "score/max" text and progress bar from
     * scoreData. The exercise row is hidden when its score is -1.
     */
    private fun scoreSet() {
        val graphScoresList = ArrayList<Int>()
        val score = scoreData?.jsonValue

        // The graph gets exactly five values in the order report, mission, weight, diary,
        // contents; a missing field becomes 0. Exercise is never part of the graph.
        val graphScoreArray = arrayOf(score?.report_Score_Graph ?: 0, score?.mission_Score_Graph ?: 0, score?.kg_Input_Score_Graph ?: 0
                , score?.diary_Input_Score_Graph ?: 0, score?.eduView_Score_Graph ?: 0)

        graphScoresList.addAll(graphScoreArray)

        val graphPentagon = GraphPentagon(this@EvaluateNutActivity, graphScoresList)
        val graphLayout = findViewById<ConstraintLayout>(R.id.lay_graph)
        // Old graphs are removed first so that repeated loads do not stack views in lay_graph.
        graphLayout.removeAllViews()
        graphLayout.addView(graphPentagon)

        val evaluateView = findViewById<View>(R.id.inc_evaluate)

        val nutNqaScoreView = evaluateView.findViewById<View>(R.id.inc_nut_nqa)
        val score_Nqa = nutNqaScoreView.findViewById<TextView>(R.id.txv_score)
        // Each score text is "current/max" with both values formatted with %s, e.g. 12 and 40 give
        // "12/40".
        val score_Nqa_val : String = String.format(Locale.KOREAN, "%s/%s", score?.report_Score, score?.report_Score_Max)
        score_Nqa.text = score_Nqa_val

        val nutDiaryScoreView = evaluateView.findViewById<View>(R.id.inc_nut_diary)
        val score_Diary = nutDiaryScoreView.findViewById<TextView>(R.id.txv_score)
        val score_Diary_val = String.format(Locale.KOREAN, "%s/%s", score?.diary_Input_Score, score?.diary_Input_Score_Max)
        score_Diary.text = score_Diary_val

        val inputWeightScoreView = evaluateView.findViewById<View>(R.id.inc_weight)
        val score_weight = inputWeightScoreView.findViewById<TextView>(R.id.txv_score)
        val score_Weight_val = String.format(Locale.KOREAN, "%s/%s", score?.kg_Input_Score, score?.kg_Input_Score_Max)
        score_weight.text = score_Weight_val

        val nutContentsScoreView = evaluateView.findViewById<View>(R.id.inc_nut_contents)
        val score_Contents = nutContentsScoreView.findViewById<TextView>(R.id.txv_score)
        val score_rate_Contents = String.format(Locale.KOREAN, "%s/%s", score?.eduView_Score, score?.eduView_Score_Max)
        score_Contents.text = score_rate_Contents

        val nutMissionScoreView = evaluateView.findViewById<View>(R.id.inc_nut_mission)
        val score_Mission= nutMissionScoreView.findViewById<TextView>(R.id.txv_score)
        val score_rate_Mission = String.format(Locale.KOREAN, "%s/%s", score?.mission_Score, score?.mission_Score_Max)
        score_Mission.text = score_rate_Mission

        val nutExerciseScoreView = evaluateView.findViewById<View>(R.id.inc_nut_exercise)
        val score_Exercise = nutExerciseScoreView.findViewById<TextView>(R.id.txv_score)
        val score_rate_Exercise = String.format(Locale.KOREAN, "%s/%s", score?.exercise_Score, score?.exercise_Score_Max)
        score_Exercise.text = score_rate_Exercise

        // Progress bars are only set when the reply carries a score object; otherwise the bars
        // keep their previous tint and progress.
        if(score != null) {
            valForProgressbar(score.report_Score_Max.toFloat(), score.report_Score.toFloat(),
                    findViewById<View>(R.id.inc_nut_nqa).findViewById<ProgressBar>(R.id.progress_score))
            valForProgressbar(score.diary_Input_Score_Max.toFloat(), score.diary_Input_Score.toFloat(),
                    findViewById<View>(R.id.inc_nut_diary).findViewById<ProgressBar>(R.id.progress_score))
            valForProgressbar(score.kg_Input_Score_Max.toFloat(), score.kg_Input_Score.toFloat(),
                    findViewById<View>(R.id.inc_weight).findViewById<ProgressBar>(R.id.progress_score))
            valForProgressbar(score.eduView_Score_Max.toFloat(), score.eduView_Score.toFloat(),
                    findViewById<View>(R.id.inc_nut_contents).findViewById<ProgressBar>(R.id.progress_score))
            valForProgressbar(score.mission_Score_Max.toFloat(), score.mission_Score.toFloat(),
                    findViewById<View>(R.id.inc_nut_mission).findViewById<ProgressBar>(R.id.progress_score))
        }

        // An exercise score of -1 hides the exercise row
        if (score?.exercise_Score == -1) {
            evaluateView.findViewById<View>(R.id.inc_nut_exercise).visibility = View.GONE
        } else {
            evaluateView.findViewById<View>(R.id.inc_nut_exercise).visibility = View.VISIBLE
            if (score != null) {
                // The exercise bar is filled only when the row is shown, so a -1 score never
                // reaches valForProgressbar.
                valForProgressbar(score.exercise_Score_Max.toFloat(), score.exercise_Score.toFloat(),
                        findViewById<View>(R.id.inc_nut_exercise).findViewById<ProgressBar>(R.id.progress_score))
            }
        }

        val pageInfoTvaView = findViewById<TextView>(R.id.txv_page_cmt)
        val pageInfoData = "님의 영양관리 습관을\n평가해드립니다."
        // The customer's name from the reply leads the two-line page caption.
        pageInfoTvaView.text = StringBuilder().append(score?.custName).append(pageInfoData).toString()
    }

    /**
     * Turns a score into a percentage, tints the bar by band and sets progress as percent times
     * 100. Example: 12 of 40 is 30%, a "bad" tint and progress 3000; 27 of 40 is 67%, a "good"
     * tint and progress 6700.
     */
    private fun valForProgressbar(maxVal: Float, curVal: Float, progress: ProgressBar) {
        // The division is done in Float and then truncated by toInt, so 29.9% becomes 29.
        val progressVal = (curVal / maxVal * 100).toInt()

        // The branches are tested in order, so 30 falls in the first band; the middle band really
        // covers 31 to 60, and anything above 60 gets the good tint.
        when {
            progressVal in 0..30 -> progress.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorProgressBad))
            progressVal in 30..60 -> progress.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorProgressNormal))
            else -> progress.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorProgressGood))
        }

        // The percentage is multiplied by 100, so a full score sets progress 10000.
        progress.progress = progressVal * 100
    }

    /**
     * Same request-and-dispatch flow as getEvaluateScore, but it calls getTodayLevel, stores
     * levelData and draws with levelSet.
     */
    private fun getCurrentLevel() {
        val http = HttpSendService.PortFactory.create()

        val scoreModel = ScoreModel()
        scoreModel.custIdx = pref.getString("CustIdx", "")
        scoreModel.sessionKey = pref.getString("SessionKey", "")

        http.getTodayLevel(scoreModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<ScoreModel> {
                    override fun accept(t: ScoreModel) {
                        levelData = t

                        if(levelData?.statusCode == null) {
                            val msg = "서버에 문제가 있습니다.서버관리자에 문의하세요."
                            val toast = Toast.makeText(this@EvaluateNutActivity, msg, Toast.LENGTH_SHORT)
                            toast.show()

                            return
                        }

                        try {
                            // Exceptions raised inside levelSet are caught below; for example, an
                            // empty gradeList makes last() throw, and that message is shown as a
                            // Toast.
                            when (levelData?.statusCode) {
                                "dataOK" -> {
                                    levelSet()
                                }
                                "statOK" -> {
                                    val msg = "서버 리턴타입이 잘못되었습니다."
                                    val toast = Toast.makeText(this@EvaluateNutActivity, msg, Toast.LENGTH_SHORT)
                                    toast.show()
                                }

                                "ERROR" -> {
                                    val msg = levelData?.statusValue as String
                                    val toast = Toast.makeText(this@EvaluateNutActivity, msg, Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                                "ERROR_SESSION_KEY" -> sessionErrorOut(this@EvaluateNutActivity)
                                "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> introMoveOut(this@EvaluateNutActivity)
                            }
                        } catch (e : Exception) {
                            Log.d("hjh + ", "Exception")

                            val msg = e.message.toString()
                            val toast = Toast.makeText(this@EvaluateNutActivity, msg, Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        Log.d("hjh", "Communication Error")

                        val msg = t?.message.toString()
                        val toast = Toast.makeText(this@EvaluateNutActivity, msg, Toast.LENGTH_SHORT)
                        toast.show()

                        return
                    }
                })

    }

    /**
     * Draws the level tab from levelData. The last grade in gradeList is used as the current level
     * for the header, colour, icon and animated bar. Then each grade in the list fills the cell at
     * its index, and the arrow leading into that cell is shown.
     */
    @SuppressLint("SetTextI18n")
    private fun levelSet() {
        val levelLayout = findViewById<View>(R.id.inc_level)

        // The 29 arrows sit between the 30 cells; arrow k joins cell k and cell k+1, and ids
        // ending in "_next" join the last cell of a three-cell row to the next row.
        val arrowRefers= arrayOfNulls<ImageView>(29)
        arrowRefers[0] = levelLayout.findViewById(R.id.img_level_1_2)
        arrowRefers[1] = levelLayout.findViewById(R.id.img_level_2_3)
        arrowRefers[2] = levelLayout.findViewById(R.id.img_level_3_next)
        arrowRefers[3] = levelLayout.findViewById(R.id.img_level_4_5)
        arrowRefers[4] = levelLayout.findViewById(R.id.img_level_5_6)
        arrowRefers[5] = levelLayout.findViewById(R.id.img_level_6_next)
        arrowRefers[6] = levelLayout.findViewById(R.id.img_level_7_8)
        arrowRefers[7] = levelLayout.findViewById(R.id.img_level_8_9)
        arrowRefers[8] = levelLayout.findViewById(R.id.img_level_9_next)
        arrowRefers[9] = levelLayout.findViewById(R.id.img_level_10_11)
        arrowRefers[10] = levelLayout.findViewById(R.id.img_level_11_12)
        arrowRefers[11] = levelLayout.findViewById(R.id.img_level_12_next)
        arrowRefers[12] = levelLayout.findViewById(R.id.img_level_13_14)
        arrowRefers[13] = levelLayout.findViewById(R.id.img_level_14_15)
        arrowRefers[14] = levelLayout.findViewById(R.id.img_level_15_next)
        arrowRefers[15] = levelLayout.findViewById(R.id.img_level_16_17)
        arrowRefers[16] = levelLayout.findViewById(R.id.img_level_17_18)
        arrowRefers[17] = levelLayout.findViewById(R.id.img_level_18_next)
        arrowRefers[18] = levelLayout.findViewById(R.id.img_level_19_20)
        arrowRefers[19] = levelLayout.findViewById(R.id.img_level_20_21)
        arrowRefers[20] = levelLayout.findViewById(R.id.img_level_21_next)
        arrowRefers[21] = levelLayout.findViewById(R.id.img_level_22_23)
        arrowRefers[22] = levelLayout.findViewById(R.id.img_level_23_24)
        arrowRefers[23] = levelLayout.findViewById(R.id.img_level_24_next)
        arrowRefers[24] = levelLayout.findViewById(R.id.img_level_25_26)
        arrowRefers[25] = levelLayout.findViewById(R.id.img_level_26_27)
        arrowRefers[26] = levelLayout.findViewById(R.id.img_level_27_next)
        arrowRefers[27] = levelLayout.findViewById(R.id.img_level_28_29)
        arrowRefers[28] = levelLayout.findViewById(R.id.img_level_29_30)

        // Cells are stored in level order, so gradeList index i fills layRefers[i].
        val layRefers = arrayOfNulls<View>(30)
        layRefers[0] = levelLayout.findViewById(R.id.inc_level_1)
        layRefers[1] = levelLayout.findViewById(R.id.inc_level_2)
        layRefers[2] = levelLayout.findViewById(R.id.inc_level_3)
        layRefers[3] = levelLayout.findViewById(R.id.inc_level_4)
        layRefers[4] = levelLayout.findViewById(R.id.inc_level_5)
        layRefers[5] = levelLayout.findViewById(R.id.inc_level_6)
        layRefers[6] = levelLayout.findViewById(R.id.inc_level_7)
        layRefers[7] = levelLayout.findViewById(R.id.inc_level_8)
        layRefers[8] = levelLayout.findViewById(R.id.inc_level_9)
        layRefers[9] = levelLayout.findViewById(R.id.inc_level_10)
        layRefers[10] = levelLayout.findViewById(R.id.inc_level_11)
        layRefers[11] = levelLayout.findViewById(R.id.inc_level_12)
        layRefers[12] = levelLayout.findViewById(R.id.inc_level_13)
        layRefers[13] = levelLayout.findViewById(R.id.inc_level_14)
        layRefers[14] = levelLayout.findViewById(R.id.inc_level_15)
        layRefers[15] = levelLayout.findViewById(R.id.inc_level_16)
        layRefers[16] = levelLayout.findViewById(R.id.inc_level_17)
        layRefers[17] = levelLayout.findViewById(R.id.inc_level_18)
        layRefers[18] = levelLayout.findViewById(R.id.inc_level_19)
        layRefers[19] = levelLayout.findViewById(R.id.inc_level_20)
        layRefers[20] = levelLayout.findViewById(R.id.inc_level_21)
        layRefers[21] = levelLayout.findViewById(R.id.inc_level_22)
        layRefers[22] = levelLayout.findViewById(R.id.inc_level_23)
        layRefers[23] = levelLayout.findViewById(R.id.inc_level_24)
        layRefers[24] = levelLayout.findViewById(R.id.inc_level_25)
        layRefers[25] = levelLayout.findViewById(R.id.inc_level_26)
        layRefers[26] = levelLayout.findViewById(R.id.inc_level_27)
        layRefers[27] = levelLayout.findViewById(R.id.inc_level_28)
        layRefers[28] = levelLayout.findViewById(R.id.inc_level_29)
        layRefers[29] = levelLayout.findViewById(R.id.inc_level_30)

        // Ten group titles, one per colour group of three grades, in the order used by (gradeIcon
        // - 1) / 3.
        val titleRefers = arrayOfNulls<TextView>(10)
        titleRefers[0] = levelLayout.findViewById(R.id.txv_red_levels)
        titleRefers[1] = levelLayout.findViewById(R.id.txv_orange_levels)
        titleRefers[2] = levelLayout.findViewById(R.id.txv_yellow_levels)
        titleRefers[3] = levelLayout.findViewById(R.id.txv_lightgreen_levels)
        titleRefers[4] = levelLayout.findViewById(R.id.txv_green_levels)
        titleRefers[5] = levelLayout.findViewById(R.id.txv_indigo_levels)
        titleRefers[6] = levelLayout.findViewById(R.id.txv_violet_levels)
        titleRefers[7] = levelLayout.findViewById(R.id.txv_brown_levels)
        titleRefers[8] = levelLayout.findViewById(R.id.txv_black_levels)
        titleRefers[9] = levelLayout.findViewById(R.id.txv_white_levels)

        // The list is taken to be in ascending order; its last entry is the user's current grade.
        val currentLevel = levelData?.jsonValue?.gradeList?.last()

        // The bar's animation target is gradeExp times 100, e.g. gradeExp 45 gives 4500; with no
        // grade it animates to 0.
        val progressMax = if(currentLevel != null) currentLevel.gradeExp * 100 else 0
        // gradeColor is sent as hex digits without '#', so the prefix is added before
        // Color.parseColor.
        val colorString = "#" + currentLevel?.gradeColor

        val levelProgress = levelLayout.findViewById<ProgressBar>(R.id.progress_level)
        levelProgress.progressTintList = ColorStateList.valueOf(Color.parseColor(colorString))

        val levelIcon = levelLayout.findViewById<ImageView>(R.id.img_level_icon)
        // The icon is found by resource name, zero-padded to two digits, e.g. gradeIcon 7 gives
        // img_level_07.
        val iconRef = String.format(Locale.KOREAN, "img_level_%02d", currentLevel?.gradeIcon)
        levelIcon.backgroundResource = resources.getIdentifier(iconRef, "drawable", packageName)

        val levelTitle = levelLayout.findViewById<TextView>(R.id.txv_level_name)
        levelTitle.text = StringBuilder().append(currentLevel?.gradeName).append(" 등급").toString()

        // The level bar is animated linearly from 0 to progressMax over 1000 ms.
        val animation : ObjectAnimator = ObjectAnimator.ofInt(levelLayout.findViewById<ProgressBar>(R.id.progress_level), "progress", 0, progressMax)
        animation.interpolator = LinearInterpolator()
        animation.duration = 1000
        animation.start()

        // Fills one cell per grade the user has reached, so cells beyond the list keep their
        // layout defaults.
        levelData?.jsonValue?.gradeList?.withIndex()?.forEach { (i, it) ->
            // Every three grade icons share one colour group
            val infoColorValue = (it.gradeIcon - 1) / 3
            // Only the first grade of each group, icons 1, 4, 7 and so on, colours the group
            // title. Example: icon 7 gives group (7-1)/3 = 2, the yellow title, because (7-1) % 3
            // is 0; icon 8 is in the same group but leaves the title alone.
            if((it.gradeIcon - 1) % 3 == 0) {
                val fontColor = "#" + it.gradeColor
                titleRefers[infoColorValue]?.setTextColor(Color.parseColor(fontColor))
            }

            val refer = layRefers[i]

            val tempIcon = refer?.findViewById<ImageView>(R.id.img_circle)
            // The round background is picked by group number plus one, so icon 7 in group 2 uses
            // img_grade_round_03.
            val roundImgRef = String.format(Locale.KOREAN, "img_grade_round_%02d", infoColorValue + 1)
            tempIcon?.backgroundResource = resources.getIdentifier(roundImgRef, "drawable", packageName)

            val tempLevelIcon = refer?.findViewById<ImageView>(R.id.img_level_icon)
            val levelImgRef = String.format(Locale.KOREAN,"img_level_%02d", it.gradeIcon)
            tempLevelIcon?.backgroundResource = resources.getIdentifier(levelImgRef, "drawable", packageName)

            val tempName = refer?.findViewById<TextView>(R.id.txv_level_name)
            tempName?.text = it.gradeName

            // Cell 0 has no incoming arrow. For i > 0, arrow i - 1 links the previous cell to this
            // one, so only the path up to the current grade is shown.
            if(i > 0) {
                val arrowRefer = arrowRefers[i - 1]
                arrowRefer?.visibility = View.VISIBLE
            }
        }
    }

}
