/*
 * Shows the exercise program screen. onCreate wires up the layout, the title bar, a swipe gesture
 * filter, seven day labels and a horizontal card list, and reads the saved exercise level and
 * program code. Each onResume asks the server for the exercise main data, and the response's
 * statusCode chooses between filling the screen, showing a toast, or leaving through the intro or
 * session-error paths. On "dataOK", listExerciseSet builds the adapter, the history labels, the
 * summary texts and the start button. dispatchTouchEvent lets the gesture filter take swipes only
 * while the list is idle.
 */
package com.fenretec.jihun.kinicare

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SnapHelper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.ExerciseListAdapter
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.component.SimpleGestureFilter
import com.fenretec.jihun.kinicare.component.SpaceItemDecoration
import com.fenretec.jihun.kinicare.model.ExerciseModel
import com.fenretec.jihun.kinicare.utils.Constants
import com.fenretec.jihun.kinicare.utils.Ututils

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ExerciseMainActivity : BaseActivity() {
    /**
     * Holds the latest server response. listExerciseSet and the start button's click handler both
     * read it, so a tap always uses whichever response arrived last.
     */
    var exerciseMainRes           : ExerciseModel?        = null
    /**
     * Read from the "EXERCISE" preferences in onCreate. It is sent as exer_Total_Level and shown
     * in the today-level line; when it is null that line is left unchanged.
     */
    var exerciseLv                : String?               = null
    var progCd                    : String?               = null

    /**
     * Replaced with a new adapter on every "dataOK" response.
     */
    var adtExerciseList           : ExerciseListAdapter?  = null
    /**
     * Created only once. The null check in listExerciseSet stops repeated resumes from adding the
     * same spacing decoration again and again.
     */
    var spaceItemDeco             : SpaceItemDecoration?  = null
    /**
     * Created and attached only once, so later responses reuse the snap helper that is already
     * attached to the list.
     */
    var snapHelper                : SnapHelper?           = null
    /**
     * Set in onCreate. The start button uses it to find which card is fully visible.
     */
    lateinit var recyclerLayout   : LinearLayoutManager
    /**
     * Seven labels in order btn_date_1 to btn_date_7. History entry i is written to texvDays[i].
     */
    lateinit var texvDays         : Array<TextView>

    /**
     * Must be set in onCreate, because dispatchTouchEvent reads it without a guard on every touch.
     */
    lateinit  var gesturefilter             : SimpleGestureFilter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts Crashlytics crash reporting each time the activity is created.
        Fabric.with(this, Crashlytics())

        setStatusBar(android.R.color.transparent)
        setContentView(R.layout.activity_exercise_main)

        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
        // when it is not found, and then the padding step is skipped.
        val resourceId                      = resources.getIdentifier("status_bar_height",
                "dimen","android")

        if (resourceId > 0)
        {
            val contentTop            = resources.getDimensionPixelSize(resourceId)
            val titleLayout  = findViewById<View>(R.id.titlebar)
            // Pads the title bar's top by the status bar height, for example 63 px of padding when
            // the dimension is 63 px.
            titleLayout.setPadding(0, contentTop, 0, 0)
        }

        // Tapping the title bar goes back to NewMainMissionActivity. The three flags clear the
        // existing task so that activity starts fresh, and this one finishes.
        createTitleBar("운동프로그램", View.OnClickListener {
            val intentMain                  = Intent(this, NewMainMissionActivity::class.java)
            intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

            startActivity(intentMain)
            finish()
        })

        // 제스처 방향: 1 = 위로 스와이프, 2 = 아래로 스와이프
        gesturefilter                       = SimpleGestureFilter(this, {
                    // Up opens ExerciseSleepActivity sliding in from the bottom, with no exit
                    // animation. Down only logs, and any other value does nothing.
                    when (it) {
                        Constants.SWIPE_UP        -> {
                            val intent                  = Intent(this,
                                    ExerciseSleepActivity::class.java)
                            startActivity(intent)
                            this.overridePendingTransition(R.anim.page_swipe_up_in, 0)
                        }

                        Constants.SWIPE_DOWN  ->
                            Log.d("hjh", "SWIPE_DOWN")
                    }
        })

        // The order must match the history order, because index 0 here gets history entry 0.
        texvDays                            = arrayOf(findViewById<TextView>(R.id.btn_date_1),
                findViewById<TextView>(R.id.btn_date_2), findViewById<TextView>(R.id.btn_date_3),
                findViewById<TextView>(R.id.btn_date_4), findViewById<TextView>(R.id.btn_date_5),
                findViewById<TextView>(R.id.btn_date_6), findViewById<TextView>(R.id.btn_date_7))

        // Read once per creation, and a missing key gives null. Values saved elsewhere later are
        // seen only when the activity is created again.
        with(getSharedPreferences("EXERCISE", Context.MODE_PRIVATE)) {
            exerciseLv                      = this.getString("exerciseLevel", null)
            progCd                          = this.getString("progCd", null)
        }

        // Horizontal and not reversed. The adapter is attached only in listExerciseSet, so the
        // list stays empty until the first "dataOK" response.
        recyclerLayout                      = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.list_exercise).
                apply {
                    layoutManager                   = recyclerLayout
                }
    }



    /**
     * Requesting on every resume refreshes the data when the user comes back from the exercise
     * screens.
     */
    override fun onResume() {
        super.onResume()
        getExerciseMain()
    }

    /**
     * SessionKey and CustIdx come from pref and default to an empty string. subscribeOn(io) runs
     * the request off the main thread, and observeOn(mainThread) delivers both callbacks where
     * views can be touched.
     */
    private fun getExerciseMain() {
        HttpSendService.PortFactory.create().
                getExerciseMain(
                        ExerciseModel().
                                apply {
                                    this.sessionKey                 = this@ExerciseMainActivity.pref.getString(
                                            "SessionKey", "")
                                    this.custIdx                    = this@ExerciseMainActivity.pref.getString(
                                            "CustIdx", "")
                                    this.exer_Total_Level           = exerciseLv
                                }).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe({
                    // Any exception thrown while handling the response, including from
                    // listExerciseSet, is caught here and shown as a toast.
                    try {
                        exerciseMainRes     = it

                        when
                        {
                            // A response with no statusCode is treated as a server problem. Codes
                            // that match no branch below are silently ignored.
                            exerciseMainRes?.statusCode == null     ->
                            {
                                val toast                   = Toast.makeText(this,
                                        "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT)
                                toast.show()
                            }

                            else                                    ->
                            {
                                when
                                {
                                    // equals on a nullable String is Kotlin's null-tolerant
                                    // extension, so a null code matches nothing.
                                    exerciseMainRes?.statusCode.equals("dataOK") ->
                                    {
                                        listExerciseSet()
                                    }

                                    // "statOK" is reported as a wrong return type, because this
                                    // screen needs a data response.
                                    exerciseMainRes?.statusCode.equals("statOK") ->
                                    {
                                        val toast                   = Toast.makeText(this,
                                                "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT)
                                        toast.show()
                                    }

                                    // Shows the server's own statusValue text as the message.
                                    exerciseMainRes?.statusCode.equals("ERROR") ->
                                    {
                                        val toast                   = Toast.makeText(this,
                                                exerciseMainRes?.statusValue as String, Toast.LENGTH_SHORT)
                                        toast.show()
                                    }

                                    // Both update codes take the same path out through
                                    // introMoveOut.
                                    exerciseMainRes?.statusCode.equals("ERROR_NEEDED_UPDATE") ||
                                            exerciseMainRes?.statusCode.equals("UPDATE_SERVER") ->
                                    {
                                        introMoveOut(this)
                                    }

                                    exerciseMainRes?.statusCode.equals("ERROR_SESSION_KEY") ->
                                    {
                                        sessionErrorOut(this)
                                    }
                                }
                            }
                        }

                    } catch (e: Exception) {
                        Log.d("hjh + ", "Exception")
                        val toast                   = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }

                }, {
                    // Covers network and parsing failures. When the throwable has no message,
                    // toString on the null message makes the toast read "null".
                    Log.d("hjh", "Communication Error")
                    val toast                   = Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                })
    }



    /**
     * Runs only after a "dataOK" response, so exerciseMainRes is set. It rebuilds the list and
     * rebinds every listener on each call.
     */
    private fun listExerciseSet() {
        if (spaceItemDeco == null)
        {
            // The item count comes from the first response only. Later responses with a different
            // count keep this decoration.
            spaceItemDeco                       = SpaceItemDecoration(
                    this, "exerciseList",
                    31, exerciseMainRes?.jsonValue?.exercise_list?.size)
            findViewById<RecyclerView>(R.id.list_exercise).
                    addItemDecoration(spaceItemDeco!!)
        }

        if (snapHelper == null)
        {
            snapHelper                          = LinearSnapHelper()
            snapHelper?.attachToRecyclerView(findViewById<RecyclerView>(R.id.list_exercise))
        }

        // current_Idx converted to Int, or null when it is absent. It is used both for the adapter
        // and for the initial scroll.
        val currentPosition                     = exerciseMainRes?.jsonValue?.current_Idx?.toInt()

        // The adapter's callback scrolls the list to whatever position the adapter passes.
        adtExerciseList                         = ExerciseListAdapter(this, exerciseMainRes,
                {
                    findViewById<RecyclerView>(R.id.list_exercise).smoothScrollToPosition(it)
                },
                currentPosition)

        if (currentPosition != null)
            findViewById<RecyclerView>(R.id.list_exercise).smoothScrollToPosition(currentPosition)

        findViewById<RecyclerView>(R.id.list_exercise).
                adapter                         = adtExerciseList

        // 날짜
        if (this.exerciseMainRes?.jsonValue != null)
        {
            // Labels fill from the first one. With 5 entries, btn_date_1 to btn_date_5 are set and
            // labels 6 and 7 keep their earlier text.
            this.exerciseMainRes?.jsonValue?.exercise_history?.let {
                for (i in 0..(it.size - 1))
                {
                    texvDays[i].text                = this.exerciseMainRes?.jsonValue?.
                                                            exercise_history?.get(i)?.day

                    // Only isToday == true gets the highlight colour. false or null gets white.
                    if (this.exerciseMainRes?.jsonValue?.exercise_history?.get(i)?.isToday == true)
                        texvDays[i].setTextColor(ContextCompat.getColor(this,
                                                            R.color.colorCalendarSel))
                    else
                        texvDays[i].setTextColor(ContextCompat.getColor(this,
                                                            R.color.colorWhite))

                    // 배경이미지 설정
                    val imgName                     = this.exerciseMainRes?.jsonValue?.
                                                            exercise_history?.get(i)?.
                                                            imgName
                    // A null imgName clears the background. A name with no matching drawable makes
                    // getIdentifier return 0, which clears it too.
                    if (imgName == null)
                        texvDays[i].setBackgroundResource(0)
                    else
                    {
                        val resId                   = resources.getIdentifier(imgName,
                                "drawable", packageName)
                        texvDays[i].setBackgroundResource(resId)
                    }
                }
            }
        }

        // 오늘의 레벨
        if (exerciseLv != null &&
                exerciseMainRes?.jsonValue?.totalTime != null)
        {
            // For example, level "3" produces "3레벨 오늘의 운동 예상시간 " followed by totalTime formatted
            // by secToTime.
            val timeStr                         = Ututils.secToTime(this.exerciseMainRes?.jsonValue
                                                                ?.totalTime?.toInt())
            val textStr                         = exerciseLv + "레벨 오늘의 운동 예상시간 " + timeStr

            findViewById<TextView>(R.id.txv_today_level).text =
                                                    textStr
        }

        // Tapping the level line opens ExerciseProcActivity and finishes this one. Each response
        // replaces the earlier listener.
        findViewById<TextView>(R.id.txv_today_level).setOnClickListener {
            val intentProc                      = Intent(this, ExerciseProcActivity::class.java)
            startActivity(intentProc)
            finish()
        }

        // 날짜
        this.exerciseMainRes?.jsonValue?.today?.let {
            // When today is absent, the previous date text stays.
            findViewById<TextView>(R.id.txv_date).text =
                                                    it
        }

        // 환자이름
        this.pref.getString("CustName", "")?.let {
            // With no CustName saved, the greeting still shows, just without a name.
            val textStr                         = it + "님 반갑습니다."
            findViewById<TextView>(R.id.txv_greeting).text =
                                                    textStr
        }



        // 운동 시작버튼
        findViewById<Button>(R.id.btn_exercise_start).
                setOnClickListener {
                    // Only a card that is fully on screen counts. With the snap helper, that is
                    // normally the card centred after a fling. With none, as mid-scroll or with no
                    // cards, the tap does nothing.
                    val pos                         = recyclerLayout.findFirstCompletelyVisibleItemPosition()
                    Log.d("hjh", "pos:$pos")
                    if (pos == RecyclerView.NO_POSITION)
                        return@setOnClickListener

                    // The same page list is passed to whichever screen opens.
                    val pageList                = exerciseMainRes?.jsonValue?.exerpage_list

                    // Position 0 opens ExerCheckActivity at index 0. Any other position opens
                    // ExerIntroActivity at that card's own index; for example, a card at position
                    // 2 whose index is "5" starts with currentIdx 5.
                    if (pos == 0)
                    {
                        val intent              = Intent(this, ExerCheckActivity::class.java)
                                .apply {
                                                        this.putExtra("currentIdx", 0)
                                                        // The exercise count is sent as a String, and it is
                                                        // null when the list is missing.
                                                        this.putExtra("exerciseNum", exerciseMainRes?.jsonValue?.exercise_list?.size?.toString())
                                                        this.putParcelableArrayListExtra("exerpageList", pageList)
                                                    }

                        startActivity(intent)
                        this.overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                    }
                    else
                    {
                        val index               = exerciseMainRes?.jsonValue?.exercise_list?.get(pos)?.index?.toInt()
                        val intent              = Intent(this, ExerIntroActivity::class.java)
                                .apply {
                                                        this.putExtra("currentIdx", index)
                                                        this.putExtra("exerciseNum", exerciseMainRes?.jsonValue?.exercise_list?.size?.toString())
                                                        this.putParcelableArrayListExtra("exerpageList", pageList)
                                                    }

                        startActivity(intent)
                        this.overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                    }
                }
    }

    /**
     * While the list is scrolling, events skip the gesture filter, so a card fling is not taken
     * for a page swipe. While it is idle, the filter sees every event first.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (findViewById<RecyclerView>(R.id.list_exercise).scrollState != RecyclerView.SCROLL_STATE_IDLE)
            return  super.dispatchTouchEvent(ev)

        // When the filter reports a gesture, the event's action is set to ACTION_CANCEL and the
        // views get it as a cancel, so the swipe does not also act as a tap or a list drag.
        if (gesturefilter.onTouchEvent(ev) == true) {
            ev?.action = MotionEvent.ACTION_CANCEL
            super.dispatchTouchEvent(ev)
            return true;
        }

        // Here the views get the event, and their answer becomes the return value.
       return super.dispatchTouchEvent(ev)
    }
}
