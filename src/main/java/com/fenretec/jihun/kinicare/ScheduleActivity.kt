/*
 * Shows one day's care record in two tabs. The meal tab has five buttons that light up from the
 * server's per-slot flags, and the schedule tab lists that day's entries with delete and register
 * actions. The chosen day is kept in strDate as a yyyy-MM-dd string. btnCalSetting parses it into
 * the cur* fields that label the date button and seed the pickers, and getScheduleAbleInfo sends
 * it to the server for the tab that savedMenuType names. Every request runs on the IO scheduler
 * and is delivered on the main thread, where its statusCode picks a toast, a screen refresh or a
 * move out through the base class.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.component.ScheduleListAdapter
import com.fenretec.jihun.kinicare.dialog.DatePickDlalog
import com.fenretec.jihun.kinicare.dialog.ScheduleDelDialog
import com.fenretec.jihun.kinicare.dialog.ScheduleRegDialog
import com.fenretec.jihun.kinicare.model.ProgramModel
import com.fenretec.jihun.kinicare.model.ScheduleModel

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_schedule.*

class ScheduleActivity : BaseActivity() ,View.OnClickListener{

    // Values for savedMenuType; getScheduleAbleInfo treats 0, the start value, like the schedule
    // tab.
    val MENU_EATFOOD_LIST = 1
    val MENU_SCHEDULE_LIST = 2

    // Tab whose list was last requested. getScheduleAbleInfo sets it whenever it gets a nonzero
    // menu, and both reply handlers and setScheduleList read it to decide where a reply goes.
    var savedMenuType = 0

    // Selected day as yyyy-MM-dd. btnCalSetting needs three numeric parts split by '-', otherwise
    // the indexing or toInt throws.
    var strDate:String? = null
    var curYear:Int = 0
    // Holds one-based values while the label is formatted, then curMonth is left zero-based for
    // the date pickers.
    var curMonth:Int = 0
    var curDay:Int = 0

    // Breakfast, lunch, dinner, extra and report buttons, in the same order as eatFoodList
    // entries; each tag is its index.
    lateinit var arrBtnFoodList:Array<Button>

    // Last accepted list reply of either tab; setScheduleList and the delete dialog's callback
    // read it.
    var scheduleRes:ScheduleModel? = null

    // Index into progRes.jsonValue picked in the register dialog. It is kept in a field because
    // the date picker callback that uses it runs later.
    var selectPos = -1

    // Last program list reply; the register dialog's date callback reads it when it fires.
    var progRes:ProgramModel? = null

    var isScheduleMove:Boolean = false


    // Each dialog is built on first use and then reused; later calls only reset its contents and
    // show it.
    var dialogDatePick: DatePickDlalog? = null
    var dialogDatePickSche:DatePickDlalog? = null
    var dialogSchduleDelete:ScheduleDelDialog? = null
    var dialogSchduleRegister:ScheduleRegDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())

        setStatusBar()

        this.setContentView(R.layout.activity_schedule)

        // The first listener goes back. The second returns to NewMainMissionActivity with a
        // cleared task, so this screen and those under it are dropped.
        createTitleBar("일정",
                View.OnClickListener {
                    this.onBackPressed()

                }, View.OnClickListener {
            val intent: Intent = Intent(this, NewMainMissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent)
            this.finish()
        })

        // Both extras are optional. Without a date, today's date is used, and isScheduleMove
        // chooses which tab opens first.
        strDate = this.intent.getStringExtra("SearchDate")
        isScheduleMove = this.intent.getBooleanExtra("isScheduleMove", false)

        if(strDate == null){
            val today = Date()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.KOREAN)
            strDate = dateFormat.format(today)
        }

        list_schedule.layoutManager = LinearLayoutManager(this)
        list_schedule.setHasFixedSize(true)

        // Only these five buttons use this activity as their click listener, so onClick can rely
        // on an Int tag from 0 to 4.
        arrBtnFoodList = arrayOf(btn_breakfast , btn_lunch , btn_dinner ,btn_extra , btn_report)

        for(i in arrBtnFoodList.indices){
            arrBtnFoodList[i].tag = i
            arrBtnFoodList[i].setOnClickListener(this)

        }

        // Must run before the first fetch and before any picker opens, because it fills curYear,
        // curMonth and curDay.
        btnCalSetting()
        btn_cal.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                if(dialogDatePick == null){
                    dialogDatePick = DatePickDlalog(this@ScheduleActivity).create()
                }

                // The picker returns a zero-based month, so one is added: a picked month of 2
                // becomes "03" in strDate. Calling getScheduleAbleInfo with no menu reloads the
                // tab already shown.
                dialogDatePick?.defaultSetting(Triple(curYear,curMonth,curDay), "일정날짜 선택",{it-> run{
                   strDate = String.format(Locale.KOREAN, "%04d-%02d-%02d", it.first, it.second +1 , it.third)
                   btnCalSetting()
                   getScheduleAbleInfo()

                }})
                dialogDatePick?.show()


            }

        })

        btn_eatten.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // The menu argument below updates savedMenuType before the request goes out, so a
                // pending reply for the other tab is dropped when it arrives.
                btn_eatten.isSelected = true
                btn_schedule.isSelected = false

                lay_eatten.visibility = View.VISIBLE
                lay_schedule.visibility = View.GONE

                getScheduleAbleInfo(MENU_EATFOOD_LIST)
            }

        })

        btn_schedule.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                btn_eatten.isSelected = false
                btn_schedule.isSelected = true

                lay_eatten.visibility = View.GONE
                lay_schedule.visibility = View.VISIBLE

                getScheduleAbleInfo(MENU_SCHEDULE_LIST)

            }

        })

        btn_schedule_reg.isSelected = true
        btn_schedule_reg.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                getProgramPopupData()
            }
        })

        // callOnClick runs the tab listener above, which also sends the first request, so the
        // listeners must already be set at this point.
        if (isScheduleMove) {
            btn_schedule.callOnClick()
        } else {
            btn_eatten.callOnClick()
        }

    }

    // menu 0 keeps the previously selected list type
    private fun getScheduleAbleInfo(menu:Int = 0){
        val service = HttpSendService.PortFactory.create()

        // Both lists use the same request model; only the endpoint differs.
        val scheduleModel = ScheduleModel()
        scheduleModel.custIdx = pref.getString("CustIdx", "")
        scheduleModel.searchDate = strDate
        scheduleModel.sessionKey = pref.getString("SessionKey", "")


        if(menu != 0)
        {
            savedMenuType = menu
        }

        // A savedMenuType of 0 or MENU_SCHEDULE_LIST asks for the schedule list; only
        // MENU_EATFOOD_LIST asks for meals.
        if(savedMenuType != MENU_EATFOOD_LIST) {

            // The call runs on the IO scheduler and its result is observed on the main thread, so
            // the handlers below may touch views.
            service.getScheduleListData(scheduleModel)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { it ->
                                // A reply that comes after the meal tab was chosen is dropped, so
                                // it neither fills nor replaces what that tab shows.
                                if (savedMenuType == MENU_EATFOOD_LIST) return@subscribe
                                // Stored before the status check so that setScheduleList can read
                                // it.
                                scheduleRes = it

                                // A reply without a statusCode is treated as a server fault. Codes
                                // not listed in the when are ignored.
                                if (scheduleRes?.statusCode == null) {
                                    Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                                } else {
                                    try {
                                        // For list requests, dataOK means the reply carries data
                                        // to show, while statOK, a bare status, counts as the
                                        // wrong reply type.
                                        when (scheduleRes?.statusCode) {
                                            "dataOK" -> {
                                                this.setScheduleList()
                                            }
                                            "statOK" -> {
                                                Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                            }
                                            "ERROR" -> {
                                                // If statusValue is null or not a String, the cast
                                                // throws and the catch below shows the exception
                                                // message instead.
                                                Toast.makeText(this, scheduleRes?.statusValue as String, Toast.LENGTH_SHORT).show()
                                            }
                                            "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> this.introMoveOut(this)
                                            "ERROR_SESSION_KEY" -> this.sessionErrorOut(this)

                                        }

                                    } catch (e: Exception) {
                                        Log.d("hjh + ", "Exception")
                                        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                                    }

                                }
                            },
                            { e ->
                                Log.d("hjh", "Communication Error")
                                // Network and conversion failures only toast the error; the screen
                                // keeps its previous contents.
                                Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()

                            })
        }
        else{

            // Same handling as the schedule branch, but against the meal endpoint.
            service.getEatFoodListData(scheduleModel)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { it ->
                                // Likewise a meal reply that comes after the schedule tab was chosen.
                                if (savedMenuType != MENU_EATFOOD_LIST) return@subscribe
                                scheduleRes = it

                                if (scheduleRes?.statusCode == null) {
                                    Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                                } else {
                                    try {
                                        when (scheduleRes?.statusCode) {
                                            "dataOK" -> {
                                                this.setScheduleList()
                                            }
                                            "statOK" -> {
                                                Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                            }
                                            "ERROR" -> {
                                                Toast.makeText(this, scheduleRes?.statusValue as String, Toast.LENGTH_SHORT).show()
                                            }
                                            "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> this.introMoveOut(this)
                                            "ERROR_SESSION_KEY" -> this.sessionErrorOut(this)

                                        }

                                    } catch (e: Exception) {
                                        Log.d("hjh + ", "Exception")
                                        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                                    }

                                }
                            },
                            { e ->
                                Log.d("hjh", "Communication Error")
                                Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()

                            })
        }
    }

    private fun setScheduleList(){

        // savedMenuType was set by the request that produced scheduleRes.
        if(savedMenuType == MENU_EATFOOD_LIST){ // eatfoodList

            // Each entry flags one meal slot: "Y" selects its button and any other value clears
            // it. Buttons past the list's end keep their current state. A list longer than five
            // entries throws inside the caller's try, which then toasts the error.
            if(scheduleRes?.jsonValue != null){

                var foodList = scheduleRes?.jsonValue?.eatFoodList

                if(foodList != null) {
                    var length = foodList.size

                    for(i in 0 until length){
                        arrBtnFoodList[i].tag = i

                        arrBtnFoodList[i].isSelected = foodList[i] == "Y"
                    }
                }
            }


        }else{ // scheduleList

            // A new adapter is built for every reply. Its callback receives the tapped position
            // and opens the delete dialog for that entry.
            list_schedule.adapter= ScheduleListAdapter(this, scheduleRes, { pos ->

                if(dialogSchduleDelete == null) {
                    // This callback reads scheduleRes when it fires, so it indexes the list shown
                    // at that moment, not the one present when the dialog was built.
                    dialogSchduleDelete = ScheduleDelDialog(this, pos, { pos ->
                                                                            val strScheCd: String? = scheduleRes?.jsonValue?.scheduleList?.get(pos)?.scheCd
                                                                            deleteSchedule(strScheCd)})
                    dialogSchduleDelete?.create()
                }

                // Each tap refreshes the reused dialog with the tapped entry's progCd and
                // position.
                dialogSchduleDelete?.defaultSet(scheduleRes?.jsonValue?.scheduleList?.get(pos)?.progCd, pos)
                dialogSchduleDelete?.show()

            })
        }

    }

    // Parses strDate into the cur* fields and writes the button label. For a month part of 03, the
    // label shows 03 and curMonth ends at 2. The fields are parsed afresh on each call, so
    // repeated calls with an unchanged strDate give the same result.
    fun btnCalSetting(){

        val dateList:List<String>? = strDate?.split("-")
        if (dateList != null) {
            curYear = dateList[0].toInt()
            curMonth = dateList[1].toInt()
            curDay = dateList[2].toInt()
        }

        btn_cal.setText(String.format(Locale.KOREAN, "%04d년 %02d월 %02d일", curYear,
                 curMonth , curDay))

        // the date picker expects a zero-based month
        curMonth--

    }

    // Fetches the program list each time the register button is pressed and opens the register
    // dialog on dataOK. Other statuses are handled the same way as in the list requests.
    private fun getProgramPopupData(){



        val service = HttpSendService.PortFactory.create()

        val progModel = ProgramModel()
        progModel.custIdx = pref.getString("CustIdx", "")
        progModel.sessionKey = pref.getString("SessionKey", "")

        service.getProgramListData(progModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { it->  progRes = it

                            if(progRes?.statusCode == null){
                                Toast.makeText(this,"서버에 문제가 있습니다.서버관리자에 문의하세요.",Toast.LENGTH_SHORT).show()
                            }else{
                                try {
                                    when(progRes?.statusCode){
                                        "dataOK" -> {
                                            popupReg()
                                        }
                                        "statOK" -> {
                                            Toast.makeText(this,"서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                        }
                                        "ERROR" -> {
                                            Toast.makeText(this,progRes?.statusValue as String, Toast.LENGTH_SHORT).show()
                                        }
                                        "ERROR_NEEDED_UPDATE" ,"UPDATE_SERVER" -> this.introMoveOut(this)
                                        "ERROR_SESSION_KEY" -> this.sessionErrorOut(this)

                                    }

                                }catch (e: Exception){
                                    Log.d("hjh + " ,"Exception")
                                    Toast.makeText(this,e.message.toString(),Toast.LENGTH_SHORT).show()
                                }

                            }
                        },
                        { e ->
                            Log.d("hjh","Communication Error")
                            Toast.makeText(this@ScheduleActivity ,e.message.toString(),Toast.LENGTH_SHORT).show()

                        })
    }

    // Builds the register dialog once. Its callback receives the chosen program's index and then
    // opens a date picker, whose result sets strDate and sends the registration.
    private fun popupReg(){

        if(dialogSchduleRegister == null){
            // The callback reads progRes when the date is picked, so it indexes the most recently
            // fetched program list rather than the one passed here.
            dialogSchduleRegister = ScheduleRegDialog(this , progRes , -1 , { it ->
                selectPos = it
                Log.d("hjh" , "register 직전:" + it)

                    if(dialogDatePickSche == null){
                        dialogDatePickSche = DatePickDlalog(this).create()
                    }

                    // The picker is seeded with the date now shown. The picked day replaces
                    // strDate and the label before the request is sent, so the refresh after
                    // success lists that day.
                    dialogDatePickSche?.defaultSetting(Triple(curYear,curMonth,curDay), "치료일정 선택",{it-> run{
                        strDate = String.format(Locale.KOREAN, "%04d-%02d-%02d", it.first, it.second +1 , it.third)
                        btnCalSetting()
                        setScheuleRegister(progRes?.jsonValue?.get(selectPos)?.progCd)
                    }})

                dialogDatePickSche?.show()})
            dialogSchduleRegister?.create()

        }

        dialogSchduleRegister?.show()
    }

    // Registers a program on strDate and, on success, reloads the schedule tab for that day.
    fun setScheuleRegister(strProgCd:String?){

        val service = HttpSendService.PortFactory.create()

        val scheduleModel = ScheduleModel()

        scheduleModel.custIdx = pref.getString("CustIdx", "")
        scheduleModel.searchDate = strDate

        // A null code leaves progCd as the freshly constructed model has it.
        if(strProgCd != null) {
            scheduleModel.progCd = strProgCd
        }
        scheduleModel.sessionKey = pref.getString("SessionKey", "")

        service.scheduleRegister(scheduleModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { it ->
                            if (it.statusCode == null) {
                                Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                            } else {
                                try {
                                    // Here statOK means success and dataOK is the wrong reply
                                    // type, the reverse of the list requests.
                                    when (it.statusCode) {
                                        "dataOK" -> {
                                            Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                        }
                                        "statOK" -> {
                                            Toast.makeText(this, "일정이 정상적으로 등록되었습니다.", Toast.LENGTH_SHORT).show()
                                            // Reloads the schedule tab for strDate, which is now
                                            // the day picked for registration.
                                            getScheduleAbleInfo(MENU_SCHEDULE_LIST)
                                        }
                                        "ERROR" -> {
                                            Toast.makeText(this, it.statusValue as String, Toast.LENGTH_SHORT).show()
                                        }
                                        "ERROR_NEEDED_UPDATE" ,"UPDATE_SERVER" -> this.introMoveOut(this)
                                        "ERROR_SESSION_KEY" -> this.sessionErrorOut(this)

                                    }

                                } catch (e: Exception) {
                                    Log.d("hjh + ", "Exception")
                                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                                }

                            }
                        },
                        { e ->
                            Log.d("hjh", "Communication Error")
                            Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()

                        })

    }

    // Deletes the entry with the given scheCd, sending strDate along. Status handling matches
    // registration: statOK toasts success and reloads the list.
    fun deleteSchedule(strScheCd:String?){

        val service = HttpSendService.PortFactory.create()

        val scheduleModel = ScheduleModel()

        scheduleModel.custIdx = pref.getString("CustIdx", "")
        scheduleModel.searchDate = strDate

        scheduleModel.scheCd = strScheCd

        scheduleModel.sessionKey = pref.getString("SessionKey", "")


        service.scheduleDelete(scheduleModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { it ->
                            if (it.statusCode == null) {
                                Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                            } else {
                                try {
                                    // As in registration, statOK is success and dataOK counts as
                                    // the wrong reply type.
                                    when (it?.statusCode) {
                                        "dataOK" -> {
                                            Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                        }
                                        "statOK" -> {
                                            Toast.makeText(this, "일정이 정상적으로 삭제되었습니다.", Toast.LENGTH_SHORT).show()
                                            // The list is fetched again for strDate instead of the
                                            // removed row being dropped locally.
                                            getScheduleAbleInfo(MENU_SCHEDULE_LIST)
                                        }
                                        "ERROR" -> {
                                            Toast.makeText(this, it.statusValue as String, Toast.LENGTH_SHORT).show()
                                        }
                                        "ERROR_NEEDED_UPDATE" ,"UPDATE_SERVER" -> this.introMoveOut(this)
                                        "ERROR_SESSION_KEY" -> this.sessionErrorOut(this)

                                    }

                                } catch (e: Exception) {
                                    Log.d("hjh + ", "Exception")
                                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                                }

                            }
                        },
                        { e ->
                            Log.d("hjh", "Communication Error")
                            Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()

                        })


    }

    // Handles the five meal-tab buttons by their tag. Tags 0 to 3 open DayDiaryActivity for
    // strDate with the tag as diaryType, so the dinner button sends "2".
    override fun onClick(v: View?) {

        if(v!= null){

            // Tag 4 is the report button. It opens ReportActivity only when selected, which
            // setScheduleList does when the fifth eatFoodList entry is "Y".
            if(v.tag.toString().toInt() != 4){
                val intent : Intent = Intent(this,DayDiaryActivity::class.java)
                intent.putExtra("diaryDate" , strDate)
                intent.putExtra("diaryType",v.tag.toString())
                startActivity(intent)

                overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out )
            }else{

                if(v.isSelected){
                    val intent : Intent = Intent(this,ReportActivity::class.java)
                    intent.putExtra("reportDate" , strDate)
                    startActivity(intent)

                    overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out )
                }else{
                    Toast.makeText(this, "기준일자에 건강일지정보가 없습니다.", Toast.LENGTH_SHORT).show()

                }

            }
        }
    }
}
