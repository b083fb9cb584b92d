/*
 * Shows one meal's food diary for a given date and lets the user change or remove its entries.
 * onResume reads the session values from pref and the meal type and date from the launching
 * intent, then getDiaryData fetches the day diary. On "dataOK", setDiaryPage fills nine
 * current/max nutrient text views and binds the food list to a DiaryListAdapter. Tapping an item
 * opens the shared FoodAmountDialog, whose buttons call diaryFoodModify or diaryFoodDelete. When
 * either returns "statOK", getDiaryData runs again so the page is redrawn from the server;
 * requests run on the IO scheduler and results are handled on the main thread.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.DiaryListAdapter
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.dialog.FoodAmountDialog
import com.fenretec.jihun.kinicare.model.DiaryModel
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

class DayDiaryActivity : BaseActivity() {

    /**
     * Refreshed from pref on every onResume; an empty string when the key is missing.
     */
    private var custIdx: String? = null
    private var sessionKey: String? = null
    /**
     * Both are set in onResume from the intent, so the btnReg listener sends the values of the
     * latest resume; the type is "0" to "3" for breakfast, lunch, dinner or snack.
     */
    private var strDiaryType: String? = null
    private var strDiaryDate: String? = null

    /**
     * Overwritten by every getDiaryData response, even one whose status is not "dataOK";
     * setDiaryPage and the adapter read from it.
     */
    private var daydiaryData: DiaryModel? = null
    private var adtDiary: DiaryListAdapter? = null
    /**
     * A single dialog built in onCreate and reused for every list item; each tap reconfigures it
     * through defaultSetting.
     */
    lateinit var dialogFoodAmt: FoodAmountDialog

    /**
     * Index-aligned with arrTxvMax and with the server's currentJsonList and maxJsonList, so index
     * i of each refers to the same nutrient.
     */
    lateinit var arrTxvCurrent: Array<TextView>
    lateinit var arrTxvMax: Array<TextView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_day_diary)
        Fabric.with(this, Crashlytics())
        setStatusBar()

        // The order here (Cereal, FishMid, Verdure, Steatocele, Milk, Fruits, FishHigh, Glucide,
        // Natrium) must match the order of the server lists read in setDiaryPage.
        arrTxvCurrent = arrayOf(findViewById(R.id.currentCereal), findViewById(R.id.currentFishMid), findViewById(R.id.currentVerdure), findViewById(R.id.currentSteatocele), findViewById(R.id.currentMilk), findViewById(R.id.currentFruits), findViewById(R.id.currentFishHigh), findViewById(R.id.currentGlucide), findViewById(R.id.currentNatrium))
        arrTxvMax = arrayOf(findViewById(R.id.maxCereal), findViewById(R.id.maxFishMid), findViewById(R.id.maxVerdure), findViewById(R.id.maxSteatocele), findViewById(R.id.maxMilk), findViewById(R.id.maxFruits), findViewById(R.id.maxFishHigh), findViewById(R.id.maxGlucide), findViewById(R.id.maxNatrium))

        dialogFoodAmt = FoodAmountDialog(this).create()

        // Only the layout manager is set here; the adapter is attached later, in setDiaryPage,
        // once data arrives.
        findViewById<RecyclerView>(R.id.list_food).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list_food).setHasFixedSize(true)

        // The selected flag is read before it is toggled, so the first click (not selected) hides
        // layoutNut and marks the button selected, and the next click shows it again.
        findViewById<Button>(R.id.btnListMove).setOnClickListener {
            if(it.isSelected){
                findViewById<RelativeLayout>(R.id.layoutNut).visibility = View.VISIBLE
            }
            else{
                findViewById<RelativeLayout>(R.id.layoutNut).visibility = View.GONE
            }
            it.isSelected = !it.isSelected
        }

        // Passes on the current meal type and date, so any food chosen in FoodSearchActivity is
        // filed under this same diary slot.
        findViewById<Button>(R.id.btnReg).setOnClickListener {
            val regMealIntent = Intent(this, FoodSearchActivity::class.java)
            regMealIntent.putExtra("diaryType", strDiaryType)
            regMealIntent.putExtra("diaryDate", strDiaryDate)
            startActivity(regMealIntent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }
    }

    override fun onResume() {
        super.onResume()

        // Read on every resume rather than once, so a session key replaced while another screen
        // was open is picked up here.
        custIdx = this.pref.getString("CustIdx", "")
        sessionKey = this.pref.getString("SessionKey", "")

        strDiaryType = this.intent.getStringExtra("diaryType")
        strDiaryDate = this.intent.getStringExtra("diaryDate")
        // Any type outside "0" to "3", including a missing extra, gives an empty title.
        val strWhatTime = when(strDiaryType) {
            /*아침*/"0" -> "아침식사"
            /*점심*/"1" -> "점심식사"
            /*저녁*/"2" -> "저녁식사"
            /*간식*/"3" -> "간식식사"
            else -> {""}
        }

        // The first listener is the back action; the second clears the task and starts
        // NewMainMissionActivity as a fresh root, then finishes this screen.
        this.createTitleBar(strWhatTime, View.OnClickListener { this.onBackPressed() }, View.OnClickListener {
            val intent = Intent(this, NewMainMissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })

        // Runs on every resume, so returning from FoodSearchActivity reloads the list with the
        // newly added food.
        getDiaryData()
    }

    private fun getDiaryData() {
        val httpServiceDiaryData = HttpSendService.PortFactory.create()
        val dataTo = DiaryModel()
        dataTo.custIdx = custIdx
        dataTo.diaryTimeType = strDiaryType
        dataTo.diaryDate = strDiaryDate
        dataTo.sessionKey = this.pref.getString("SessionKey", "")

        // subscribeOn moves the request onto the IO scheduler; observeOn delivers the result on
        // the main thread so the callbacks can touch views and show toasts.
        httpServiceDiaryData.getDayDiaryData(dataTo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { data ->
                            this.daydiaryData = data
                            // A response without a status code is treated as a server failure and
                            // nothing is drawn.
                            if (this.daydiaryData?.statusCode == null) {
                                Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                            } else {
                                // Catches, among others, a failed cast of statusValue to String
                                // and any exception thrown inside setDiaryPage; its message is
                                // shown as a toast.
                                try {
                                    // For this read call, "dataOK" means success and "statOK" is a
                                    // wrong return type; the write calls below reverse this. Codes
                                    // not listed here are ignored.
                                    when (this.daydiaryData?.statusCode) {
                                        /*데이터 정상성공*/  "dataOK" -> {this.setDiaryPage()}
                                        /*업데이트*/  "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> { introMoveOut(this) }
                                        /*세션에러*/  "ERROR_SESSION_KEY" -> { sessionErrorOut(this) }
                                        /*상태코드오류*/"statOK" -> { Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show() }
                                        /*서버오류*/  "ERROR" -> { Toast.makeText(this, this.daydiaryData?.statusValue as String, Toast.LENGTH_SHORT).show() }
                                    }
                                } catch (e: Exception) {
                                    Log.d("devlog + ", "Exception")
                                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                        { error ->
                            Log.d("devlog", "Communication Error")
                            // Transport failures end here and leave the current page as it is.
                            Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT).show()
                        })
    }

    private fun setDiaryPage() {

        // The loop length comes from arrTxvCurrent, and each index is read from both server lists.
        // If currentJsonList has fewer than nine entries, get throws, and the try block in
        // getDiaryData catches it.
        for (rangeIndex in 0 until this.arrTxvCurrent.size) {
            this.arrTxvCurrent[rangeIndex].text = this.daydiaryData?.jsonValue?.currentJsonList?.get(rangeIndex)
            // Prefixes a slash, so a max value of "3" shows as "/3" beside the current amount.
            this.arrTxvMax[rangeIndex].text = String.format(Locale.KOREAN, "/%s", this.daydiaryData?.jsonValue?.maxJsonList?.get(rangeIndex))
        }

        // A new adapter is built on every reload and replaces the previous one. viewHandler
        // receives the tapped item's data and sets the shared dialog to single-item modify mode.
        this.adtDiary = DiaryListAdapter(this, this.daydiaryData,
                viewHandler = {data ->

                    this.dialogFoodAmt.defaultSetting(menuType = Constants.MODIFY_SINGLE_MODE, nutData = data,
                            leftHandler = { dataSub ->
                                val diaryCdAmt = dataSub.diaryCd
                                val foodCdAmt = dataSub.foodCd

                                if (diaryCdAmt != null && foodCdAmt != null) {
                                   // Sends the amount currently held by the dialog. If either code
                                   // is null nothing is sent, but the dialog is still dismissed.
                                   this.diaryFoodModify(diaryCd = diaryCdAmt, foodCd = foodCdAmt, foodAmt = this.dialogFoodAmt.fFoodAmt)
                                }

                                this.dialogFoodAmt.dismiss()
                            },
                            rightHandler = { dataSub, _ ->
                                val diaryCdAmt = dataSub.diaryCd
                                val foodCdAmt = dataSub.foodCd

                                if (diaryCdAmt != null && foodCdAmt != null) {
                                    // The second handler argument is ignored; deletion needs only
                                    // the two codes.
                                    this.diaryFoodDelete(diaryCd = diaryCdAmt, foodCd = foodCdAmt)
                                }

                                this.dialogFoodAmt.dismiss()
                            })
                }
        )

        if (this.adtDiary != null) {
            findViewById<RecyclerView>(R.id.list_food).adapter = this.adtDiary
        }
    }

    /**
     * Sends a new eaten amount for one diary entry. On success it shows a toast and calls
     * getDiaryData, so the nutrient totals and list reflect the change.
     */
    fun diaryFoodModify(diaryCd: String, foodCd: String, foodAmt: Float) {
        val httpServiceDiaryData = HttpSendService.PortFactory.create()
        val dataTo = DiaryModel()
        dataTo.custIdx = custIdx
        dataTo.diaryCd = diaryCd
        dataTo.foodCd = foodCd
        // Whole amounts lose their decimal suffix, so 2.0f is sent as "2", while 1.5f and 1.05f stay
        // "1.5" and "1.05".
        dataTo.diaryEat = foodAmt.toString().removeSuffix(".0")
        dataTo.sessionKey = this.pref.getString("SessionKey", "")

        httpServiceDiaryData.foodDiaryUpdate(dataTo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { data ->

                            if (data.statusCode == null) {
                                Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                            } else {
                                try {
                                    // For this write call, "statOK" is success and "dataOK" is a
                                    // wrong return type. Unlisted codes do nothing.
                                    when (data.statusCode) {
                                        /*리턴타입오류*/  "dataOK" -> { Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()  }
                                        /*업데이트*/  "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> { introMoveOut(this) }
                                        /*세션에러*/  "ERROR_SESSION_KEY" -> { sessionErrorOut(this) }
                                        /*수정성공*/"statOK" -> { Toast.makeText(this, "다이어리에 있는 음식 양을 수정하였습니다.", Toast.LENGTH_SHORT).show(); this.getDiaryData() }
                                        /*서버오류*/  "ERROR" -> { Toast.makeText(this, data.statusValue as String, Toast.LENGTH_SHORT).show() }
                                    }
                                } catch (e: Exception) {
                                    Log.d("devlog + ", "Exception")
                                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                        { error ->
                            Log.d("devlog", "Communication Error")
                            Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT).show()
                        })

    }

    /**
     * Removes one food from the diary entry identified by the two codes; like diaryFoodModify, it
     * reloads the page on "statOK".
     */
    fun diaryFoodDelete(diaryCd: String, foodCd: String) {
        val httpServiceDiaryData = HttpSendService.PortFactory.create()
        val dataTo = DiaryModel()
        dataTo.custIdx = custIdx
        dataTo.diaryCd = diaryCd
        dataTo.foodCd = foodCd
        dataTo.sessionKey = this.pref.getString("SessionKey", "")

        httpServiceDiaryData.foodDiaryDelete(dataTo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { data ->

                            if (data.statusCode == null) {
                                Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                            } else {
                                try {
                                    // Handles the same status codes as diaryFoodModify; only the
                                    // success message differs.
                                    when (data.statusCode) {
                                        /*리턴타입오류*/  "dataOK" -> { Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()  }
                                        /*업데이트*/  "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> { introMoveOut(this) }
                                        /*세션에러*/  "ERROR_SESSION_KEY" -> { sessionErrorOut(this) }
                                        /*삭제성공*/"statOK" -> { Toast.makeText(this, "다이어리에 있는 음식을 삭제하였습니다.", Toast.LENGTH_SHORT).show(); this.getDiaryData() }
                                        /*서버오류*/  "ERROR" -> { Toast.makeText(this, data.statusValue as String, Toast.LENGTH_SHORT).show() }
                                    }
                                } catch (e: Exception) {
                                    Log.d("devlog + ", "Exception")
                                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                        { error ->
                            Log.d("devlog", "Communication Error")
                            Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT).show()
                        })
    }

    /**
     * Simply delegates; the title bar's back listener set in onResume routes through here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }
}
