/*
 * Shows the customer's nutrition dashboard, with nine category tiles and a daily calorie bar,
 * filled from a server call made every time the activity resumes. onResume reads the customer and
 * institution values from pref and rebuilds the title bar. loadMainData then sends a DiaryModel
 * request, and when the reply's status is "dataOK", mainDataSet colours the tiles and animates the
 * calorie bar from mainData. Tile taps in onClick read the same colour codes to choose between an
 * overflow notice, an underflow notice that can continue to food search, or going to food search
 * directly. dispatchTouchEvent passes touches to a swipe filter that moves to the calorie screen
 * or back, except while bottomMenu is showing.
 */
package com.fenretec.jihun.kinicare

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.component.SquareButton
import com.fenretec.jihun.kinicare.component.SwipeGesture
import com.fenretec.jihun.kinicare.dialog.OverflowDialog
import com.fenretec.jihun.kinicare.dialog.TutorialDialog
import com.fenretec.jihun.kinicare.dialog.UnderflowDialog
import com.fenretec.jihun.kinicare.model.DiaryModel

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

class NewMainNutritionActivity : MainActivity(), View.OnClickListener {

    /**
     * Last reply from getCustomerMain, null until the first reply arrives, which is why every list
     * is read through safe calls. Its lists are parallel: indexes 0 to 8 belong to the tiles and
     * index 9 to the daily calorie total.
     */
    var mainData : DiaryModel? = null

    /**
     * The tiles are in the same order as the other four view arrays and as the response lists.
     * onClick relies on this order to turn a tapped view into a list index.
     */
    lateinit var layBtn : Array<ConstraintLayout>
    lateinit var txvNut : Array<TextView>
    lateinit var txvEngNut : Array<TextView>
    lateinit var txvMax : Array<TextView>
    lateinit var txvCurrent : Array<TextView>

    /**
     * Each dialog is created on the first tap and reused on later taps.
     */
    var dialogUnderflow : UnderflowDialog? = null
    var dialogOverflow : OverflowDialog? = null

    /**
     * Filled from pref in onResume before loadMainData reads them. Reading them before onResume
     * has run would throw, because they are lateinit.
     */
    lateinit var custIdx : String
    lateinit var custName : String
    lateinit var instCd : String
    lateinit var instName : String

    lateinit var gesturefilter: SwipeGesture
    lateinit var tutorialMenu : TutorialDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set up Crashlytics
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_main_nutirition)
        setStatusBar()

        // Created once here. The title bar's second listener shows it.
        tutorialMenu = TutorialDialog(this).create()
        tutorialMenu.contentSet(1)

        // All five arrays must keep the same order, because index i links these views to the i-th
        // value in each server list.
        layBtn = arrayOf (
            findViewById<SquareButton>(R.id.lay_cereal),
            findViewById<SquareButton>(R.id.lay_fishmid),
            findViewById<SquareButton>(R.id.lay_verdure),
            findViewById<SquareButton>(R.id.lay_steatocele),
            findViewById<SquareButton>(R.id.lay_milk),
            findViewById<SquareButton>(R.id.lay_fruits),
            findViewById<SquareButton>(R.id.lay_fishhigh),
            findViewById<SquareButton>(R.id.lay_glucide),
            findViewById<SquareButton>(R.id.lay_natrium))

        txvNut = arrayOf (findViewById(R.id.txv_Cereal),
                findViewById(R.id.txv_fishmid),
                findViewById(R.id.txv_verdure),
                findViewById(R.id.txv_steatocele),
                findViewById(R.id.txv_milk),
                findViewById(R.id.txv_fruits),
                findViewById(R.id.txv_fishhigh),
                findViewById(R.id.txv_glucide),
                findViewById(R.id.txv_natrium))

        txvEngNut = arrayOf(findViewById(R.id.txv_eng_cereal),
                findViewById(R.id.txv_eng_fishmid),
                findViewById(R.id.txv_eng_verdure),
                findViewById(R.id.txv_eng_steatocele),
                findViewById(R.id.txv_eng_milk),
                findViewById(R.id.txv_eng_fruits),
                findViewById(R.id.txv_eng_fishhigh),
                findViewById(R.id.txv_eng_glucide),
                findViewById(R.id.txv_eng_natrium))

        txvMax = arrayOf (findViewById(R.id.maxCereal),
                findViewById(R.id.maxFishMid),
                findViewById(R.id.maxVerdure),
                findViewById(R.id.maxSteatocele),
                findViewById(R.id.maxMilk),
                findViewById(R.id.maxFruits),
                findViewById(R.id.maxFishHigh),
                findViewById(R.id.maxGlucide),
                findViewById(R.id.maxNatrium))

        txvCurrent = arrayOf (findViewById(R.id.currentCereal),
                findViewById(R.id.currentFishMid),
                findViewById(R.id.currentVerdure),
                findViewById(R.id.currentSteatocele),
                findViewById(R.id.currentMilk),
                findViewById(R.id.currentFruits),
                findViewById(R.id.currentFishHigh),
                findViewById(R.id.currentGlucide),
                findViewById(R.id.currentNatrium))

        // Swipe status 1 opens the daily calorie screen, 2 goes back
        gesturefilter = SwipeGesture(this) { status ->
            when (status) {
                1 -> {
                    // Hides the swipe hint before leaving. onResume makes it visible again when
                    // the user comes back.
                    val swipeImg = findViewById<ImageView>(R.id.img_swipe)
                    swipeImg.visibility = View.INVISIBLE
                    animNextUpOut {
                        val intent = Intent(this, NewMainDayTotalCalActivity::class.java)
                        startActivity(intent)
                        // Passing 0, 0 turns off the system transition, so only this screen's own
                        // animation is seen.
                        overridePendingTransition(0, 0)
                    }
                }
                2 -> {
                    val swipeImg = findViewById<ImageView>(R.id.img_swipe)
                    swipeImg.visibility = View.INVISIBLE
                    // Calls the overridden onBackPressed, so a swipe back plays the same exit
                    // animation as the back key.
                    onBackPressed()
                }
            }
        }

        for (i in 0 until layBtn.size) {
            // Every tile shares this activity as its listener. onClick tells the tiles apart by
            // their position in layBtn.
            layBtn[i].setOnClickListener(this)
        }

        animNextDownIn()
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart runs only when the activity returns from being stopped, not on first creation,
        // so this plays the return animation.
        animBackUpIn()
    }

    override fun onBackPressed() {
        animBackDownOut {
            // super.onBackPressed runs inside the block handed to animBackDownOut, so finishing is
            // tied to that call.
            super.onBackPressed()
            overridePendingTransition(0, 0)
        }
    }

    override fun onClick(v: View) {

        // Closes any notice already on screen so that only one is visible at a time, then creates
        // each dialog if it does not exist yet.
        if (dialogUnderflow != null) dialogUnderflow!!.dismiss()
        if (dialogOverflow != null) dialogOverflow!!.dismiss()

        if (dialogUnderflow == null) dialogUnderflow = UnderflowDialog(this).create()
        if (dialogOverflow == null) dialogOverflow = OverflowDialog(this).create()

        // Index 9 is the daily calorie total; when it is over, only the overflow notice is shown
        if ("r" == mainData?.jsonValue?.colorJsonList?.get(9)) {
            // Index 9 is the calorie slot, the same index used in the response lists.
            dialogOverflow?.contentSet(9)
            dialogOverflow?.show()
            return
        }

        // position is the tapped tile's index in layBtn. For example, tapping lay_verdure gives 2,
        // which reads colorJsonList[2].
        val position = layBtn.indexOf(v)
        // Any other code, such as "b", or a null mainData, leaves the tap with no effect.
        when (mainData?.jsonValue?.colorJsonList?.get(position)) {
            "r" -> {
                dialogOverflow?.contentSet(position)
                dialogOverflow?.show()
            }

            "rf" -> {
                dialogUnderflow?.contentSet(position)
                // The underflow notice can continue to food search for this category through its
                // listener, while "w" goes there directly.
                dialogUnderflow?.preferListener { preferMove(position) }
                dialogUnderflow?.show()
            }

            "w" -> preferMove(position)
        }
    }

    /**
     * The suggestion data is offset by one from the tile index. Tile 0 sends suggestIdx 1 and the
     * name stored at suggestCategoryList[1]. The dismiss at the end closes the underflow notice
     * when this is reached through its listener.
     */
    private fun preferMove(pos: Int) {

        val intent = Intent(this, FoodSearchActivity::class.java)
        intent.putExtra("suggestIdx", pos + 1)
        intent.putExtra("suggestName", mainData?.jsonValue?.suggestCategoryList?.get(pos + 1))
        startActivity(intent)
        overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        dialogUnderflow?.dismiss()
    }

    override fun onResume() {
        super.onResume()

        // A missing key falls back to "", and a null result from getString also becomes "".
        custIdx = pref.getString("CustIdx", "") ?: ""
        custName = pref.getString("CustName", "") ?: ""
        instCd = pref.getString("InstCd", "") ?: ""
        instName = pref.getString("InstName", "") ?: ""

        // Rebuilt on every resume using the current instName. The first listener opens bottomMenu
        // and the second opens the tutorial.
        createTitleBar(instName,  View.OnClickListener { bottomMenu.show() },
            View.OnClickListener { tutorialMenu.show() })
        // Shows the content and the swipe hint again, since the swipe handler hides the hint
        // before it leaves the screen.
        val constLayout = findViewById<ConstraintLayout>(R.id.lay_content)
        constLayout.visibility = View.VISIBLE
        val swipeImg = findViewById<ImageView>(R.id.img_swipe)
        swipeImg.visibility = View.VISIBLE

        // Reloads on every resume, so values changed on other screens, such as food search, appear
        // when the user returns.
        loadMainData()
    }

    private fun loadMainData() {

        val retService = HttpSendService.Factory.create()
        val requestModel = DiaryModel()
        requestModel.custIdx = custIdx
        requestModel.instCd = instCd
        // The request carries the customer, the institution and the stored session key.
        requestModel.sessionKey = pref.getString("SessionKey", "")

        // subscribeOn(io) runs the network call off the main thread. observeOn(mainThread)
        // delivers the results on the main thread so the callbacks can update views and show
        // toasts.
        retService.getCustomerMain(requestModel).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe (
                    {  mainData = it

                        // A reply with no statusCode is reported as a server problem, although
                        // mainData still keeps that reply.
                        if (mainData?.statusCode == null){
                            Toast.makeText(this, "서버에 문제가 있습니다. 서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                            return@subscribe
                        }

                        try {

                            // Only "dataOK" fills the screen. Both update statuses leave through
                            // introMoveOut, a session key error leaves through sessionErrorOut,
                            // and any other code does nothing. An exception thrown while handling,
                            // for example a statusValue that is not a String in the ERROR case, is
                            // caught and shown as a toast.
                            when (mainData?.statusCode) {
                                "dataOK" -> mainDataSet()
                                "statOK" -> Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                "ERROR" -> Toast.makeText(this, mainData?.statusValue as String, Toast.LENGTH_SHORT).show()
                                "ERROR_NEEDED_UPDATE" -> introMoveOut(this)
                                "UPDATE_SERVER" -> introMoveOut(this)
                                "ERROR_SESSION_KEY" -> sessionErrorOut(this)
                                else -> return@subscribe
                            }
                        } catch (e: Exception) {
                            Log.d ("hjh + ", "Exception")
                            Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }, {
                    // Network or parsing failures reach this callback instead of the success one.
                    Log.d ("hjh", "Communication Error")
                    Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()
                })
    }

    private fun mainDataSet() {
        // Covers tiles 0 to 8. Each tile shows its current value and "/max", so a max of "300"
        // appears as "/300". Code "b" paints the tile green, "r" and "rf" paint it red, and "w"
        // gives a white background. Any other code keeps whatever colours the tile already had.
        for (i in txvCurrent.indices) {
            txvCurrent[i].text = mainData?.jsonValue?.currentJsonList?.get(i)
            txvMax[i].text = String.format(Locale.KOREAN, "/%s", mainData?.jsonValue?.maxJsonList?.get(i))
            when (mainData?.jsonValue?.colorJsonList?.get(i)) {
                "b" -> {
                    layBtn[i].setBackgroundResource(R.drawable.img_main_01_green)
                    txvNut[i].setTextColor(ContextCompat.getColor(this, R.color.colorGood))
                    txvEngNut[i].setTextColor(ContextCompat.getColor(this, R.color.colorGood))
                    txvMax[i].setTextColor(ContextCompat.getColor(this, R.color.colorGood))
                    txvCurrent[i].setTextColor(ContextCompat.getColor(this, R.color.colorGood))
                }
                "r", "rf" -> {
                    layBtn[i].setBackgroundResource(R.drawable.img_main_01_red)
                    txvNut[i].setTextColor(ContextCompat.getColor(this, R.color.colorBad))
                    txvEngNut[i].setTextColor(ContextCompat.getColor(this, R.color.colorBad))
                    txvMax[i].setTextColor(ContextCompat.getColor(this, R.color.colorBad))
                    txvCurrent[i].setTextColor(ContextCompat.getColor(this, R.color.colorBad))

                }
                "w" -> {
                    layBtn[i].setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
                    txvNut[i].setTextColor(ContextCompat.getColor(this, R.color.colorLineTextSelected))
                    txvEngNut[i].setTextColor(ContextCompat.getColor(this, R.color.colorLineTextSelected))
                    txvMax[i].setTextColor(ContextCompat.getColor(this, R.color.colorLineTextSelected))
                    txvCurrent[i].setTextColor(ContextCompat.getColor(this, R.color.colorLineTextSelected))
                }
            }
        }

        Log.d("hjh", custName + "~~" + mainData?.jsonValue?.maxJsonList?.get(9))

        // The calorie bar uses "g" for good, where the tiles use "b". Any other code leaves the
        // bar and its text with their current tint.
        when (mainData?.jsonValue?.colorJsonList?.get(9)) {
            "g" -> {
                val progress = findViewById<ProgressBar>(R.id.progress_cal)
                progress.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorGood))
                findViewById<TextView>(R.id.txv_bottom_sub).setTextColor(ContextCompat.getColor(this, R.color.colorGood))
                findViewById<TextView>(R.id.txv_bottom_cal).setTextColor(ContextCompat.getColor(this, R.color.colorGood))
            }
            "r", "rf" -> {
                val progress = findViewById<ProgressBar>(R.id.progress_cal)
                progress.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorBad))
                findViewById<TextView>(R.id.txv_bottom_sub).setTextColor(ContextCompat.getColor(this, R.color.colorBad))
                findViewById<TextView>(R.id.txv_bottom_cal).setTextColor(ContextCompat.getColor(this, R.color.colorBad))
            }
        }

        // A missing value becomes 0.
        val currentCal = mainData?.jsonValue?.currentJsonList?.get(9)?.toFloat() ?: 0.0f
        val maxCal = mainData?.jsonValue?.maxJsonList?.get(9)?.toFloat() ?: 0.0f
        // Uses grouping with no decimals, so 1500 and 2000 appear as "1,500 / 2,000kcal".
        findViewById<TextView>(R.id.txv_bottom_cal).text = String.format(Locale.KOREAN, "%,.0f / %,.0fkcal", currentCal, maxCal)
        Log.d("hjh", "intPer:" + (currentCal / maxCal * 10000).toInt())
        // The progress value is the ratio multiplied by 10000, so 1500 of 2000 kcal gives 7500. It
        // animates linearly from 0 over 1000 ms.
        val anim = ObjectAnimator.ofInt(findViewById<ProgressBar>(R.id.progress_cal), "progress", 0, (currentCal / maxCal * 10000).toInt())
        anim.interpolator = LinearInterpolator()
        anim.duration = 1000
        anim.start()
        Log.d("hjh", "laySizeWidth:" + layBtn[0].width + ",laySizeHeight:" + layBtn[0].height)

        // Only an isNews value of exactly 1 counts as new; slots 0, 1 and 2 map to report,
        // push memo and notice.
        val isReportNew = mainData?.jsonValue?.isNews?.get(0) == 1
        val isPushMemoNew = mainData?.jsonValue?.isNews?.get(1) == 1
        val isNoticeNew = mainData?.jsonValue?.isNews?.get(2) == 1
        // Hands the three new-content flags to newStateShow.
        newStateShow (isReportNew, isPushMemoNew, isNoticeNew)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        // While bottomMenu is showing, touches skip the swipe filter entirely.
        if (bottomMenu.isShowing() == true) {
            return super.dispatchTouchEvent(ev)
        }

        // When the filter takes the event, its action is changed to ACTION_CANCEL and true is
        // returned without calling super, so child views do not receive it.
        if (gesturefilter.onTouchEvent(ev)) {
            ev?.action = MotionEvent.ACTION_CANCEL
            return true
        }
        // Otherwise the event is dispatched normally, and then the filter is called a second time
        // with the same event; that second result is what gets returned.
        super.dispatchTouchEvent(ev)
        return gesturefilter.onTouchEvent(ev)
    }
}
