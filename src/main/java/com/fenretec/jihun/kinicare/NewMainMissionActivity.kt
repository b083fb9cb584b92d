/*
 * Shows a home screen with a mission list that scrolls sideways and snaps to items, the user's
 * name, the last recorded weight styled by how long ago it was entered, and the states of three
 * news icons, all filled from a server response. onCreate sets up the tutorial dialog and may
 * forward at once to NewMainNutritionActivity when the stored shown-date matches the current one.
 * It also installs a swipe filter that dispatchTouchEvent checks before any view sees a touch.
 * Every onResume requests mission data on an IO thread and handles the reply on the main thread,
 * where a "dataOK" status lets setDataMission rebuild the adapter and the weight panel.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.component.MissionAdapter
import com.fenretec.jihun.kinicare.component.SwipeGesture
import com.fenretec.jihun.kinicare.dialog.TutorialDialog
import com.fenretec.jihun.kinicare.model.MissionModel
import com.fenretec.jihun.kinicare.utils.Ututils

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewMainMissionActivity : MainActivity() {
    /**
     * Assigned in onCreate, and dispatchTouchEvent reads it for every touch.
     */
    private lateinit var gesturefilter: SwipeGesture
    /**
     * Holds the latest server reply, replaced on each successful request; the weight button reads
     * this field when clicked, so it always sends the most recent weight.
     */
    private var missionData: MissionModel? = null
    /**
     * Replaced with a new adapter on every "dataOK" reply.
     */
    private var adtMisstion: MissionAdapter? = null
    private lateinit var tutorialMenu : TutorialDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_mission)
        Fabric.with(this,Crashlytics())
        setStatusBar()
        val displayWidthPx = resources.displayMetrics.widthPixels
        val displayDensity = resources.displayMetrics.density
        // For example, 1080 px at density 3.0 gives 360 dp; the value is only logged.
        val widthDP = displayWidthPx / displayDensity

        Log.d("hjh", "widthpx:::" + displayWidthPx + "..density::" + displayDensity + "..widthDP::" + widthDP)
        Log.d("hjh", "widthpx:::" + displayWidthPx + "..density::" + displayDensity + "..widthDP::" + widthDP)
        Log.d("hjh", "widthpx:::" + displayWidthPx + "..density::" + displayDensity + "..widthDP::" + widthDP)
        tutorialMenu = TutorialDialog(this).create()
        // Content 0 is set once here, before any show() from the join message or the title bar's
        // listener.
        tutorialMenu.contentSet(0)


        //  NewMainNutrition Activity 처음 띄워졌는지 아닌지 확인
        val curShownDate = Ututils.DateToStringFormat("yyyy-MM-dd")
        // When no date is stored, the fallback string is compared instead.
        val rcShownDate = pref.getString("RecentShownDate", "2001-03-01")
        // A match forwards to the nutrition screen with no transition; this activity stays beneath
        // it, and onRestart animates when the user comes back.
        if(curShownDate == rcShownDate){
            val i = Intent(this@NewMainMissionActivity, com.fenretec.jihun.kinicare.NewMainNutritionActivity::class.java)
            startActivity(i)
            overridePendingTransition(0,0)
        }else{
            // 오늘 날짜를 최근 표시일자로 저장하기.
            val savePref = pref.edit()
            // Saved only when the dates differ, so a later create with the same date forwards
            // straight away.
            savePref.putString("RecentShownDate",curShownDate).apply()
        }

        val isJoinFirst = intent.getBooleanExtra("isJoinFirst",false)
        val isAccFirst = intent.getBooleanExtra("isAccFirst",false)
        var joinMsg :String?  = null
        // isJoinFirst wins when both extras are true; if neither is set, joinMsg stays null and
        // neither the tutorial nor the toast appears.
        if(isJoinFirst)
            joinMsg = "가입이 완료되었습니다."
        else if(isAccFirst)
            joinMsg = "계정연동이 완료되었습니다."

        if(!joinMsg.isNullOrEmpty()) {
            tutorialMenu.show()
            val toastMessage = joinMsg + "\n고객님이 낫도록 희망하고 노력하겠습니다."
            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show()
        }

        // Any direction other than 1 or 2 is ignored.
        gesturefilter = SwipeGesture(this) { direction ->
            when (direction) {
                1 -> {
                    val startBlink = findViewById<ImageView>(R.id.img_swipe)
                    // Stays hidden until the next onResume makes it visible again.
                    startBlink.visibility=View.INVISIBLE

                    // The nutrition screen starts only from the callback given to animNextUpOut.
                    animNextUpOut({
                        val i = Intent(this@NewMainMissionActivity, com.fenretec.jihun.kinicare.NewMainNutritionActivity::class.java)
                        startActivity(i)
                        overridePendingTransition(0,0)

                    })

                }
                2 -> {
                    val toastMessage2 = "첫번째 페이지 입니다."
                    Toast.makeText(this, toastMessage2, Toast.LENGTH_SHORT).show()
                }


            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.list_mission)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.list_mission).setHasFixedSize(true)
        // The list scrolls horizontally, and LinearSnapHelper settles the item nearest the center
        // after a fling.
        LinearSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.list_mission))
    }

    // 뒤로가기에서 복귀하면 애니메이션 실행
    override fun onRestart() {
        super.onRestart()
        animBackUpIn()
    }

    override fun onResume() {
        super.onResume()
        // A missing or null InstName gives an empty title; the listeners open the bottom menu and
        // the tutorial.
        createTitleBar(pref.getString("InstName", "") ?: "", View.OnClickListener { bottomMenu.show() }, View.OnClickListener { tutorialMenu.show() })

        val contentLayout = findViewById<ConstraintLayout>(R.id.lay_content)
        contentLayout.visibility = View.VISIBLE

        val imgSwipe = findViewById<ImageView>(R.id.img_swipe)
        imgSwipe.visibility = View.VISIBLE

        // Runs on every resume, so coming back from WeightModifyActivity reloads the weight shown.
        reqMissionData()

    }

    // 미션 데이터를 요청한다.
    private fun reqMissionData() {
        val service = HttpSendService.PortFactory.create()
        val params = MissionModel()
        params.sessionKey = pref.getString("SessionKey", "")
        params.custIdx = pref.getString("CustIdx", "")
        params.instCd = pref.getString("InstCd", "")
        // The request runs on the IO scheduler, and both callbacks run on the main thread because
        // they touch views and Toasts.
        service.reqMainMission(params).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ missionModel: MissionModel ->
            missionData = missionModel
            try {
                // A null status code shows a toast and returns from the subscribe lambda; codes
                // not listed below do nothing.
                when (missionData?.statusCode ?: run {
                    Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                    return@subscribe
                }) {
                    "dataOK" -> {
                        setDataMission()
                    }
                    "statOK" -> Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()

                    "ERROR" -> Toast.makeText(this, missionData?.statusValue as String, Toast.LENGTH_SHORT).show()
                    "ERROR_SESSION_KEY" -> sessionErrorOut(this)
                    "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> introMoveOut(this)
                }
            } catch (e: Exception) {
                // Catches exceptions from any branch, including those thrown inside
                // setDataMission, and shows the message as a toast.
                Log.d("hjh + ", "Exception")
                Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
            }
        }, {
            // Transport or parsing failures reach this callback instead of the success handler.
            Log.d("hjh", "Communication Error")
            Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()
        })
    }

    private fun setDataMission() {
        val txv_page_title = findViewById<TextView>(R.id.txv_page_title)
        val location_pageSize = IntArray(2)
        txv_page_title.getLocationInWindow(location_pageSize)
        Log.d("hjh", "location x: " + location_pageSize[0] + ", location y : " + location_pageSize[1])
        Log.d("hjh", "pageSize:" + location_pageSize[0])
        val marginDp = 5
        // The third argument is the title's x position in the window minus 5 dp in pixels; for
        // example, x = 48 at density 3.0 gives 48 - 15 = 33.
        adtMisstion = MissionAdapter(this, missionData, location_pageSize[0] - (marginDp*resources.displayMetrics.density).toInt())
        val rv_mission = findViewById<RecyclerView>(R.id.list_mission)
        rv_mission.adapter = adtMisstion

        //홈화면 몸무게 영역 뷰데이터 입력
        findViewById<TextView>(R.id.txv_page_title).text = "${missionData?.jsonValue?.custName}님\n오늘의 컨디션은 어떠신가요?"
        findViewById<TextView>(R.id.txv_bottom_weight).text = "${missionData?.jsonValue?.weight}Kg"
        // Null when jsonValue or weightDate is missing, so the range checks below see null.
        val weightDate = missionData?.jsonValue?.weightDate?.toInt();
        // Only 0 reads as entered today; any other value is printed as a day count.
        findViewById<TextView>(R.id.txv_bottom_weight_date).text =
                if (weightDate != 0) "${missionData?.jsonValue?.weightDate}일간 입력하지 않으셨습니다." else "오늘 몸무게를 입력 하셨습니다."
        /* 입력 체크 */
        if(weightDate in 0..6) {
            findViewById<Button>(R.id.btn_weight_dot).isSelected = false
            findViewById<Button>(R.id.btn_weight_modify).isSelected = false
            findViewById<TextView>(R.id.txv_weight_sub).isSelected = false
            findViewById<TextView>(R.id.txv_bottom_weight_date).isSelected = false
            findViewById<TextView>(R.id.txv_bottom_weight).isSelected = false
        } else if(weightDate in 7..13) {
            findViewById<Button>(R.id.btn_weight_dot).isSelected = true
            findViewById<Button>(R.id.btn_weight_modify).isSelected = true
            findViewById<TextView>(R.id.txv_weight_sub).isSelected = true
            findViewById<TextView>(R.id.txv_bottom_weight_date).isSelected = true
            findViewById<TextView>(R.id.txv_bottom_weight).isSelected = false
        } else {
            // Covers 14 or more, negative values and null, and selects all five views.
            findViewById<Button>(R.id.btn_weight_dot).isSelected = true
            findViewById<Button>(R.id.btn_weight_modify).isSelected = true
            findViewById<TextView>(R.id.txv_weight_sub).isSelected = true
            findViewById<TextView>(R.id.txv_bottom_weight_date).isSelected = true
            findViewById<TextView>(R.id.txv_bottom_weight).isSelected = true
        }
        // newsIcon 켜짐 꺼짐 모드.
        var isReportNew =  false
        var isPushMemoNew = false
        var isNoticeNew = false
        // isNews needs at least three entries, read in the order report, push memo, notice.
        // Only the value 1 turns an icon on.
        if(missionData?.jsonValue?.isNews?.get(0) == 1) isReportNew = true
        if(missionData?.jsonValue?.isNews?.get(1) == 1) isPushMemoNew = true
        if(missionData?.jsonValue?.isNews?.get(2) == 1) isNoticeNew = true
        // Each flag is true only when its isNews entry equals 1.
        newStateShow(isReportNew, isPushMemoNew, isNoticeNew)

        // Set again on every load; it reads missionData when clicked, not when it was set.
        findViewById<Button>(R.id.btn_weight_modify).setOnClickListener {
            val nextIntent = Intent(this@NewMainMissionActivity, WeightModifyActivity::class.java)
            nextIntent.putExtra("fWeight", missionData?.jsonValue?.weight)
            startActivity(nextIntent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When the gesture filter returns true, the event is reported as not handled and super is
        // skipped, so no view receives that touch; otherwise dispatch goes on as normal.
        val result: Boolean = when (gesturefilter.onTouchEvent(ev)) {
            true -> false
            false -> super.dispatchTouchEvent(ev)
        }
        return result
    }
}
