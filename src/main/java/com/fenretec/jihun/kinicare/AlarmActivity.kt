/*
 * Lets the user keep three daily meal alarms (breakfast, lunch, dinner), one row each, indexed
 * 0..2 across parallel view and key arrays. Each row's working time lives in its views: the text
 * holds "hh:mm" and the image tag holds "AM" or "PM". timeTocalendar reads these back, so
 * onSelectProcess must fill a row before the row is scheduled or saved. Switching a row on, or
 * picking a time for an active row, schedules a daily repeating broadcast to AlarmReceiver keyed
 * by row index, and switching it off cancels that broadcast. Active flags and times persist in the
 * "alarm" SharedPreferences; in sign-up mode nothing is scheduled until the confirm button is
 * pressed.
 */
package com.fenretec.jihun.kinicare

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.services.AlarmReceiver
import com.fenretec.jihun.kinicare.services.BootAlarmReceiver

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_alarm.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Locale

class AlarmActivity : BaseActivity() {

    //view
    lateinit var arrImgvType : Array<ImageView>
    /**
     * Each view array is ordered breakfast, lunch, dinner, so one index addresses the same row in
     * all of them and in the key arrays below.
     */
    lateinit var arrTxvTime : Array<TextView>
    lateinit var arrBtnSet : Array<Button>

    /**
     * Default times in the "hh:mm AM" shape that onSelectProcess splits on the space.
     */
    lateinit var arrStrDefTime : Array<String>
    lateinit var strActiveKey : Array<String>
    lateinit var strTimeKey : Array<String>

    lateinit var breakfastTime : String
    lateinit var lunchTime : String
    lateinit var dinnerTime : String

    lateinit var prefAlarm : SharedPreferences

    /**
     * Row whose time picker is open; the text click sets it and the shared timeSetListener reads
     * it.
     */
    private var selIdx : Int = 0
    /**
     * True while the screen runs as the sign-up step; taken from the launching intent's
     * "isJoinFirst" extra.
     */
    private var isJoinFirst : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar()
        setContentView(R.layout.activity_alarm)

        isJoinFirst = intent.getBooleanExtra("isJoinFirst",false)
        prefAlarm = getSharedPreferences("alarm", Context.MODE_PRIVATE)

        arrImgvType = arrayOf(
                findViewById(R.id.imgv_breakfast_type),
                findViewById(R.id.imgv_lunch_type),
                findViewById(R.id.imgv_dinner_type)
        )

        arrTxvTime = arrayOf(
                findViewById(R.id.txv_breakfast_time),
                findViewById(R.id.txv_lunch_time),
                findViewById(R.id.txv_dinner_time)
        )

        arrBtnSet = arrayOf(
                findViewById(R.id.btn_breakfast),
                findViewById(R.id.btn_lunch),
                findViewById(R.id.btn_dinner)
        )

        strActiveKey = arrayOf(
                "BreakfastActive",
                "LunchActive",
                "DinnerActive"
        )

        strTimeKey = arrayOf(
                "AlarmBreakfast",
                "AlarmLunch",
                "AlarmDinner"
        )


        arrStrDefTime = arrayOf("07:00 AM",
                "12:00 PM",
                "07:00 PM")

        if (isJoinFirst) {
            //최초가입시에는 뒤로가기 동작 없이 타이틀바만 보여준다.
            createTitleBar("알람",null)

            // Prefs are cleared before releaseAlarm runs, so it sees every row inactive and
            // disables BootAlarmReceiver.
            val editor : SharedPreferences.Editor = prefAlarm.edit()
            editor.clear()
            editor.apply()

            // Cancels any alarm left from before and shows each row at its default time, switched
            // on.
            for (idx in 0..2) {
                releaseAlarm(this,idx)
                onSelectProcess(true,idx,arrStrDefTime[idx])
            }

            btn_alarm_set.visibility = View.VISIBLE
            btn_alarm_set.isSelected = true
            btn_alarm_set.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Each row's button selection decides whether it is scheduled or cancelled;
                    // because isJoinFirst is true, alarmSetting also saves every row's time.
                    for (idx in 0..arrBtnSet.size-1) {
                        alarmSetting(this@AlarmActivity,idx,arrBtnSet[idx].isSelected)
                    }

                    onBackPressed()
                }
            })

        } else if (isJoinFirst == false) {
            createTitleBar("알람",
                    object : View.OnClickListener {
                        override fun onClick(view : View?) {
                            onBackPressed()
                        }
                    })

            //값 셋팅
            var isActive: Boolean
            val alarmTime: ArrayList<String> = arrayListOf()

            for (idx in 0..2) {
                // Falls back to the row's default time when nothing is stored.
                alarmTime.add(prefAlarm.getString(strTimeKey[idx], arrStrDefTime[idx]) ?: "")
                isActive = prefAlarm.getBoolean(strActiveKey[idx], false)
                Log.d("AlarmLog", "alarmTime:" + Arrays.deepToString(alarmTime.toTypedArray()))
                onSelectProcess(isActive, idx, alarmTime[idx])
                // Re-registers each active row every time the screen opens; the same request code
                // with FLAG_UPDATE_CURRENT replaces the earlier registration rather than adding
                // one.
                alarmSetting(this@AlarmActivity,idx, isActive)
            }

            btn_alarm_set.visibility = View.GONE
        }

        val timeSetListener = object : TimePickerDialog.OnTimeSetListener{
            override fun onTimeSet(timePicker : TimePicker?, hour: Int, minute : Int) {

                //textview 셋팅
                val c: Calendar = Calendar.getInstance()
                c.set(Calendar.HOUR_OF_DAY,hour)
                c.set(Calendar.MINUTE, minute)
                c.set(Calendar.SECOND, 0)
                // Locale.ENGLISH keeps the marker as "AM" or "PM", which onSelectProcess compares
                // against; for example, hour 19 and minute 5 format as "07:05 PM".
                val sdf = SimpleDateFormat("hh:mm aa",Locale.ENGLISH)
                val timeString = sdf.format(c.time)

                // Passes the row's current selection so picking a time never toggles the row on or
                // off.
                onSelectProcess(arrImgvType[selIdx].isSelected,selIdx,timeString)

                // During sign-up only the view changes; the time is saved and scheduled when the
                // confirm button calls alarmSetting.
                if (isJoinFirst == false) {
                    saveAlarmData(selIdx, timeString)

                    // c carries today's date with the picked hour; setAlarm moves it to tomorrow
                    // if that moment has passed.
                    if (arrImgvType[selIdx].isSelected) {
                        //텍스트뷰 바꾸면서 알람시간 셋팅한다.
                        setAlarm(this@AlarmActivity, c, selIdx)
                    }
                }

            }
        }

        for (idx in 0..arrTxvTime.size-1) {
            arrTxvTime[idx].tag = idx
            arrTxvTime[idx].setOnClickListener(object : View.OnClickListener {
                override fun onClick(view : View?) {
                    // The tag set just above identifies which row was tapped.
                    selIdx = Integer.parseInt(view?.tag.toString())
                    val tmpCal = timeTocalendar(selIdx)

                    // The dialog opens at the row's shown time in 12-hour mode.
                    val timePickerDialog = TimePickerDialog(this@AlarmActivity, timeSetListener,
                                tmpCal.get(Calendar.HOUR_OF_DAY),tmpCal.get(Calendar.MINUTE),false)
                    Log.d("AlarmLog", "hourofDay: " + tmpCal.get(Calendar.HOUR_OF_DAY) + ",," + tmpCal.get(Calendar.HOUR))

                    timePickerDialog.show()
                }
            })
        }

        //알람설정버튼
        for (idx in 0..arrBtnSet.size-1) {
            arrBtnSet[idx].tag = idx
            arrBtnSet[idx].setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The new state is the inverse of the button's current selection.
                    val setState = !view!!.isSelected
                    val setidx = Integer.parseInt(view.tag.toString())

                    //회원가입중이면, 버튼(button) 활성화-비활성화만 담당한다.
                    if (isJoinFirst == false) {
                        // Outside sign-up a toggle schedules or cancels at once and persists the
                        // flag.
                        alarmSetting(this@AlarmActivity,setidx,setState)
                    } else {
                        view.isSelected = setState
                    }
                }
            })
        }


    }

    /**
     * Expects time as "hh:mm AM" or "hh:mm PM": the clock part goes to the text, and the marker
     * picks the image background and is kept as the image tag.
     */
    private fun onSelectProcess(isSelect:Boolean,kind:Int,time:String) {

        val arrTimes = time.split(" ")
        arrBtnSet[kind].isSelected = isSelect
        arrTxvTime[kind].isSelected = isSelect
        arrTxvTime[kind].text = arrTimes[0]

        if (arrTimes[1] == "AM") {
            arrImgvType[kind].setBackgroundResource(R.drawable.img_alarm_am)
            arrImgvType[kind].tag = "AM"
        } else {
            arrImgvType[kind].setBackgroundResource(R.drawable.img_alarm_pm)
            arrImgvType[kind].tag = "PM"
        }

        arrImgvType[kind].isSelected = isSelect
    }

    /**
     * Rebuilds the alarm moment from the row's views, so onSelectProcess must already have set
     * that row's text and tag. The formatted string is the same time written back in the stored
     * shape.
     */
    private fun alarmSetting(context : Context,idx : Int,isSelecting : Boolean) {
        val cal = timeTocalendar(idx)
        val sdf = SimpleDateFormat("hh:mm aa",Locale.ENGLISH)
        val timeString = sdf.format(cal.time)

        arrImgvType[idx].isSelected = isSelecting
        arrTxvTime[idx].isSelected = isSelecting
        arrBtnSet[idx].isSelected = isSelecting

        if (isSelecting) {
            setAlarm(context,cal,idx)
            saveAlarmActive(idx,true)
        } else {
            // The flag is written before releaseAlarm, and apply() updates the in-memory prefs at
            // once, so releaseAlarm already reads this row as inactive.
            saveAlarmActive(idx,false)
            releaseAlarm(context,idx)
        }

        // The row's time is saved here whenever it is switched on, and for every row during
        // sign-up. The picker listener saves a picked time too.
        if (isJoinFirst || isSelecting) {
            saveAlarmData(idx,timeString)
        }
    }

    /**
     * One PendingIntent per row: request code idx and an intent carrying "alarmType" idx, which
     * releaseAlarm rebuilds identically to find it.
     */
    private fun setAlarm (context : Context,calendar : Calendar,idx : Int) {
        var alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        var alarmIntent = Intent(context, AlarmReceiver::class.java)
        alarmIntent.putExtra("alarmType",idx)
        val pendingIntent = PendingIntent.getBroadcast(context,idx,alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT)

        Log.d("AlarmLog","alarm:"+calendar.toString())

        var cal = Calendar.getInstance()
        //해당 시간에 알람이 울려야하는데, 이미 지난시간이면 다음날로
        if (cal.timeInMillis > calendar.timeInMillis ) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            Log.d("AlarmLog","today not alarm but next day will be alarmed")
        }

        // Inexact daily repeat, first firing at the computed moment.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP,calendar.timeInMillis,AlarmManager.INTERVAL_DAY,pendingIntent)

        Log.d("AlarmLog", "alarm saved:"+pendingIntent.toString())

        // Enables BootAlarmReceiver whenever any alarm is scheduled; releaseAlarm disables it once
        // no row is active.
        var receiver = ComponentName(context, BootAlarmReceiver::class.java)
        context.packageManager?.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        )

    }


    private fun releaseAlarm (context : Context,idx : Int) {
        Log.d("AlarmLog","releaseAlarm")
        var alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(context, AlarmReceiver::class.java)
        alarmIntent.putExtra("alarmType",idx)

        // FLAG_NO_CREATE looks up the existing intent for this row without creating a new one.
        val pendingIntent = PendingIntent.getBroadcast(context,idx,alarmIntent,PendingIntent.FLAG_NO_CREATE)
        // Any exception from cancel is caught and logged, so the receiver check below still runs.
        try {
            alarm.cancel(pendingIntent)
        }catch (e : Exception) {
            Log.d("AlarmLog", "idx:"+idx.toString()+"..pendingIntent not canceled")
        }


        // Reads all three flags from prefs, not from the views, so callers must save the row's
        // flag first.
        val isActiveBreakfast = prefAlarm.getBoolean("BreakfastActive",false)
        val isActiveLunch = prefAlarm.getBoolean("LunchActive",false)
        val isActiveDinner = prefAlarm.getBoolean("DinnerActive",false)

        if (!(isActiveBreakfast || isActiveLunch || isActiveDinner)) {
            val receiver = ComponentName(context, BootAlarmReceiver::class.java)

            context.packageManager?.setComponentEnabledSetting(
                    receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            )
        }
    }

    /**
     * Stores the time string under the row's time key; this is what the non-sign-up branch of
     * onCreate reads back.
     */
    private fun saveAlarmData (idx : Int, alarmTime : String) {
        val editor = prefAlarm.edit()
        editor.putString(strTimeKey[idx],alarmTime)
        editor.apply()

        Log.d("AlarmLog","saveAlarm key:"+strTimeKey[idx]+":value:"+alarmTime)
    }

    private fun saveAlarmActive (idx : Int, isActive : Boolean) {
        val editor = prefAlarm.edit()
        editor.putBoolean(strActiveKey[idx],isActive)
        editor.apply()
    }

    /**
     * Example: text "07:30" with tag "PM" sets PM and HOUR 7, giving 19:30 today. Using hour % 12
     * maps "12" to 0, so 12:00 PM is noon and 12:00 AM is midnight. Seconds are zeroed.
     */
    private fun timeTocalendar(idx : Int) : Calendar {
        val arrTimes = arrTxvTime[idx].text.toString().split(":")
        val hour = Integer.parseInt(arrTimes[0])
        val min = Integer.parseInt(arrTimes[1])

        val cal = Calendar.getInstance()
        if (arrImgvType[idx].tag.toString() == "PM") {
            cal.set(Calendar.AM_PM, Calendar.PM)
        } else {
            cal.set(Calendar.AM_PM, Calendar.AM)
        }

        cal.set(Calendar.HOUR, hour % 12)
        cal.set(Calendar.MINUTE, min)
        cal.set(Calendar.SECOND,0)
        Log.d("AlarmLog","arrTimes:"+hour.toString()+":"+min.toString()+",,,,,")

        return cal
    }

    /**
     * Also reached from the confirm button; in sign-up mode it shows a completion toast, then
     * closes the screen with a slide transition.
     */
    override fun onBackPressed() {

        //Toast 알림
        if (isJoinFirst) {
            var toast = Toast.makeText(this, "가입이 완료되었습니다.\n고객님이 낫도록 희망하고 노력하겠습니다.", Toast.LENGTH_SHORT)
            toast.show()
        }

        finish()
        overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out)
    }

}
