/*
 * Shows one day's meal calories, meal photos and an education banner, fetched from the server each
 * time the page comes to the front. onResume builds the title bar and calls fetchMain2Data, which
 * sends the stored customer, institution and session values on an IO thread. A "dataOK" reply is
 * handed to setMain2Data on the main thread. setMain2Data fills the four meal slots by index and
 * only then attaches the click listeners that open the diary, schedule and education pages with
 * the fetched date. Touches pass through dispatchTouchEvent to a swipe detector that either moves
 * on to the advertise page or goes back, unless the bottom menu is open.
 */
package com.fenretec.jihun.kinicare

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.squareup.picasso.Picasso
import com.fenretec.jihun.kinicare.component.CircleTransform
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.component.SwipeGesture
import com.fenretec.jihun.kinicare.dialog.TutorialDialog
import com.fenretec.jihun.kinicare.model.DiaryModel
import com.fenretec.jihun.kinicare.utils.Ututils

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

class NewMainDayTotalCalActivity : MainActivity(), View.OnClickListener {

    /**
     * Last reply from getCustomerMain2; it is replaced on every fetch and read by setMain2Data.
     */
    var main2Data: DiaryModel? = null
    /**
     * Date part of the reply's today field, sent as SearchDate and diaryDate; it stays null until
     * a dataOK reply has been applied.
     */
    var todayMain2: String? = null

    /**
     * The three arrays share one order (breakfast, lunch, dinner, extra), so index i in each
     * matches index i of kcalList and imgList.
     */
    lateinit var arrTxvCal: Array<TextView>
    lateinit var arrImgvFood: Array<ImageView>
    lateinit var arrBtnLay: Array<ConstraintLayout>

    lateinit var gesturefilter: SwipeGesture

    lateinit var tutorialMenu: TutorialDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context : Context = this
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_main_day_total_cal)
        setStatusBar()

        // Created once per activity; the title bar's second listener shows it.
        tutorialMenu = TutorialDialog(this).create()
        tutorialMenu.contentSet(2)

        //제스쳐 리스너 선언
        gesturefilter = SwipeGesture(context) { event ->

            if (event == 1) {
                //스와이프 드래그 이미지 처리
                val rightImg: ImageView = findViewById(R.id.img_swipe)
                // Event 1 hides the swipe hint and starts NewMainAdvertiseActivity inside the
                // animNextUpOut block; event 2 hides it and goes back; any other value does
                // nothing.
                rightImg.visibility = View.INVISIBLE

                //페이지 업 전환 애니메이션
                animNextUpOut{
                    val intent = Intent(this, NewMainAdvertiseActivity::class.java)
                    startActivity(intent)
                }

            } else if (event == 2) {
                //스와이프 드래그 이미지 처리
                val rightImg: ImageView = findViewById(R.id.img_swipe)
                rightImg.visibility = View.INVISIBLE

                // Goes through this class's own onBackPressed, so the back animation plays here
                // too.
                onBackPressed()

            }// if문 종료
        }// (context) 메소드 종료

        arrTxvCal = arrayOf<TextView>(
                findViewById(R.id.txv_breakfastcal),
                findViewById(R.id.txv_lunchcal),
                findViewById(R.id.txv_dinnercal),
                findViewById(R.id.txv_extracal))

        arrImgvFood = arrayOf<ImageView>(
                findViewById(R.id.img_breakfast),
                findViewById(R.id.img_lunch),
                findViewById(R.id.img_dinner),
                findViewById(R.id.img_extra))

        arrBtnLay = arrayOf<ConstraintLayout>(
                findViewById(R.id.btnlay_breakfast),
                findViewById(R.id.btnlay_lunch),
                findViewById(R.id.btnlay_dinner),
                findViewById(R.id.btnlay_extra))

        // Plays the entry animation once the views are set up; onRestart plays a different one
        // when returning from a page started here.
        animNextDownIn()

    }//onCreate 종료

    override fun onRestart() {
        super.onRestart()
        animBackUpIn()
    }

    override fun onBackPressed() {
        animBackDownOut{
            // super.onBackPressed is called only from the animation block, and
            // overridePendingTransition(0,0) turns off the system transition so only the custom
            // animation shows.
            super.onBackPressed()
            overridePendingTransition(0,0)
        }
    }

    override fun onResume() {
        super.onResume()

        // Rebuilt on every resume; a missing InstName becomes an empty title. The first listener
        // opens the inherited bottom menu, the second the tutorial dialog.
        createTitleBar(pref.getString("InstName", "")?:"", View.OnClickListener { bottomMenu.show() }, View.OnClickListener { tutorialMenu.show() })

        //콘텐츠 및 스와이프 이미지 표시
        findViewById<ConstraintLayout>(R.id.lay_content).visibility = View.VISIBLE
        // Restores the swipe hint, which both swipe handlers hide before leaving the page.
        findViewById<ImageView>(R.id.img_swipe).visibility = View.VISIBLE
        // Fetching here rather than in onCreate refreshes the data whenever the user returns to
        // this page.
        fetchMain2Data()
    }

    private fun fetchMain2Data() {
        val apiService = HttpSendService.Factory.create()
        val body = DiaryModel()
        body.custIdx = pref.getString("CustIdx", "")
        body.instCd = pref.getString("InstCd", "")
        body.sessionKey = pref.getString("SessionKey", "")

        val call = apiService.getCustomerMain2(body)

        // The request runs on an IO thread and both callbacks run on the main thread, where toasts
        // and view updates are allowed.
        call.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            main2Data = it
                            // A reply without a statusCode is treated as a server fault; an
                            // unknown non-null code falls through the when and shows nothing.
                            if(main2Data?.statusCode == null) Toast.makeText(this, "서버에 문제가 있습니다. 서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                            else {
                                // Catches failures while applying the reply, for example a
                                // statusValue that is not a String making the cast throw, and
                                // shows the exception message instead.
                                try {
                                    when (main2Data?.statusCode) {
                                        "dataOK" -> setMain2Data()
                                        "statOK" -> Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                        "ERROR" -> Toast.makeText(this, main2Data?.statusValue as String, Toast.LENGTH_SHORT).show()
                                        "ERROR_SESSION_KEY" -> sessionErrorOut(this)
                                    }
                                }catch (e: Exception){
                                    Log.d("hjh + ", "Exception")
                                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                        ,
                        {
                            // Network or parsing failures from the call end up here.
                            Log.d("hjh", "Communication Error")
                            Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()
                        }
                )
    }

    private fun setMain2Data() {
        // The today value is split on spaces. For "A-B-C D", todayMain2 becomes "A-B-C", txv_date
        // shows "C" and txv_day shows "D".
        todayMain2 = main2Data?.jsonValue?.today?.split(" ")?.get(0)
        //날짜
        val date : List<String>? = todayMain2?.split("-")
        val day : List<String>? = main2Data?.jsonValue?.today?.split(" ")
        findViewById<TextView>(R.id.txv_date).text = date?.get(2)
        findViewById<TextView>(R.id.txv_day).text = day?.get(1)
        //레이아웃 페이지 클릭
        findViewById<ConstraintLayout>(R.id.lay_cal).setOnClickListener {
            // Listeners are attached only here, after a dataOK reply, so taps on these layouts do
            // nothing before the first successful fetch.
            val intent = Intent(this, ScheduleActivity::class.java)
            intent.putExtra("SearchDate", todayMain2)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }

        for (i in 0 until arrTxvCal.size) {
            val kcal = main2Data?.jsonValue?.kcalList?.get(i)
            if (kcal != null)
                // The Korean-locale grouped format turns 1234 into "1,234kcal"; a null entry
                // leaves the previous text in place.
                arrTxvCal[i].text = String.format(Locale.KOREAN, "%,dkcal", kcal.toInt())
            val url = main2Data?.jsonValue?.imgList?.get(i)
            // A slot with no image URL falls back to the thumbnail drawable.
            if (url != null) {
                val partUrl = Ututils.partUrl(url)
                arrImgvFood[i].load(partUrl) {
                    transform(CircleTransform())
                    placeholder(R.drawable.img_main_02_thumbnail)
                    error(R.drawable.img_food_thumbnail_02)
                }
            }else {
                arrImgvFood[i].setImageResource(R.drawable.img_main_02_thumbnail)
            }
        }

        for (btnLay in arrBtnLay) {
            btnLay.setOnClickListener(this)
        }

        // 하단 교육탭 섹션
        findViewById<TextView>(R.id.txv_bottom_sub).text = main2Data?.jsonValue?.contentSub
        // Before the page's first layout the width is still 0, which Picasso refuses; the screen
        // width stands in for it then.
        val widthBot = findViewById<ImageView>(R.id.img_bottom).width.let { if (it > 0) it else resources.displayMetrics.widthPixels }
        // 하단 교육안내 이미지 높이는 너비 15 대비 4 비율로 맞춤
        val heightBot = (widthBot / 15f * 4).toInt()
        Log.d("hjh", "img_bottom :" + findViewById<ImageView>(R.id.img_bottom).width)
        val imgContentBot = main2Data?.jsonValue?.contentImg
        // The height is the width times 4/15. For example, a 1080-pixel width gives 1080 / 15 * 4
        // = 288 pixels.
        Picasso.with(this)
                .load(Ututils.partUrl(imgContentBot))
                .resize(widthBot, heightBot)
                .into(findViewById<ImageView>(R.id.img_bottom))
        findViewById<ImageView>(R.id.img_bottom).setOnClickListener{
            val intent = Intent(this, EducationActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }

        // Each of the first three isNews entries that equals 1 turns on one flag; a null list
        // gives false for all three.
        newStateShow(main2Data?.jsonValue?.isNews?.get(0) == 1,
                main2Data?.jsonValue?.isNews?.get(1) == 1,
                main2Data?.jsonValue?.isNews?.get(2) == 1)
    }

    /**
     * Reached only from the four meal layouts, each mapped to a diaryType string "0" to "3". A
     * view matching none still starts DayDiaryActivity, just with no diaryType extra.
     */
    override fun onClick(v: View?) {
        val intent = Intent(this, DayDiaryActivity::class.java)
        intent.putExtra("diaryDate", todayMain2)
        when (v) {
            findViewById<ConstraintLayout>(R.id.btnlay_breakfast) -> intent.putExtra("diaryType", "0") //0
            findViewById<ConstraintLayout>(R.id.btnlay_lunch) -> intent.putExtra("diaryType", "1") //1
            findViewById<ConstraintLayout>(R.id.btnlay_dinner) -> intent.putExtra("diaryType", "2") //2
            findViewById<ConstraintLayout>(R.id.btnlay_extra) -> intent.putExtra("diaryType", "3")//3
        }
        startActivity(intent)
        overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
    }

    /**
     * While the bottom menu is showing, touches go straight to the views and the swipe detector is
     * skipped.
     */
    override fun dispatchTouchEvent(e: MotionEvent?): Boolean {
        // 만일 바텀시트 메뉴가 떠있을때는 gestureFilter로 동작 x
        if (bottomMenu.isShowing() == true) {
            // bottom 터치 이벤트 부여
            return super.dispatchTouchEvent(e)
        }// if 종료

        //화면 좌우 스와이프 처리
        if (gesturefilter.onTouchEvent(e)) {
            //레이아웃 내부 터치 이벤트 부여
            //레이아웃을 클릭해버려서 왼쪽 스와이프를 하면
            //레이아웃을 클릭해서 상태창 오픈과 함께 이벤트가 부여됨...
            //그래서 레이아웃을 클릭하기 전 왼쪽 스와이프에 이벤트를 부여해야힘.
            e?.action = MotionEvent.ACTION_CANCEL//제스쳐 리스너 이벤트 적용
            // A recognised swipe consumes the event without passing it to the views, so the layout
            // under the finger does not also take a click.
            return true
        }// if 종료
        // Otherwise the views receive the event first; the detector then sees it again, and its
        // result becomes the return value.
        super.dispatchTouchEvent(e)
        return gesturefilter.onTouchEvent(e)
    }// dispatchTouchEvent 종료
}
