/*
 * Re-registers the daily meal alarms after the device restarts, because alarms set with
 * AlarmManager do not survive a reboot. On boot it reads each meal's saved time text and on/off
 * flag from the "alarm" preferences. It turns each enabled time into a Calendar for today and
 * hands it to setAlarm with alarmType 0, 1 or 2. setAlarm moves a time that has passed to tomorrow
 * and schedules a repeating broadcast to AlarmReceiver carrying that same alarmType.
 */
package com.fenretec.jihun.kinicare.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import java.util.Calendar

class BootAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        val action = intent?.action

        // Only the system's boot action is handled. Any other action, or a null context, does
        // nothing.
        if (action == Intent.ACTION_BOOT_COMPLETED){
            if (context != null) {
                val bootPref = context.getSharedPreferences("alarm", Context.MODE_PRIVATE)
                val strBreakFast: String? = bootPref.getString("AlarmBreakfast", null)
                val strLunch: String? = bootPref.getString("AlarmLunch", null)
                val strDinner: String? = bootPref.getString("AlarmDinner", null)
                val bBreakfast: Boolean = bootPref.getBoolean("BreakfastActive", false)
                val bLunch: Boolean = bootPref.getBoolean("LunchActive", false)
                val bDinner: Boolean = bootPref.getBoolean("DinnerActive", false)

                // A meal is rescheduled only when it is switched on and has a stored time; the
                // three blocks differ only in their preference keys and alarmType.
                if (bBreakfast && strBreakFast != null) { //부팅 알림
                    val bootCalendar: Calendar = Calendar.getInstance()
                    // 출력 형태가 AM OR PM이어서 시간에 따라 다르게 처리
                    val splittedStr: List<String> = strBreakFast.split(" ")
                    val strTime: String = splittedStr.get(0)
                    val splitByColon: List<String> = strTime.split(":")
                    val hour = java.lang.Integer.parseInt(splitByColon.get(0))
                    val min = java.lang.Integer.parseInt(splitByColon.get(1))
                    // HOUR is the 12-hour field (0–11), so 12 maps to 0. Example: "07:30 PM" sets
                    // HOUR 7 and AM_PM PM, giving 19:30; "12:15 AM" gives 00:15 and "12:15 PM"
                    // gives 12:15.
                    bootCalendar.set(Calendar.HOUR, hour % 12)
                    bootCalendar.set(Calendar.MINUTE, min)
                    bootCalendar.set(Calendar.SECOND, 0)
                    // Any marker other than exactly "PM" is treated as AM.
                    if (splittedStr.get(1) == "PM") bootCalendar.set(
                        Calendar.AM_PM,
                        Calendar.PM
                    ) else bootCalendar.set(Calendar.AM_PM, Calendar.AM)
                    Log.d("hjh", "Hour:$hour,Minute:$min")
                    setAlarm(context, bootCalendar, 0)
                }
                if (bLunch && strLunch != null) { //부팅 알림
                    val bootCalendar: Calendar = Calendar.getInstance()
                    // 출력 형태가 AM OR PM이어서 시간에 따라 다르게 처리
                    val splittedStr: List<String> = strLunch.split(" ")
                    val strTime: String = splittedStr.get(0)
                    val splitByColon: List<String> = strTime.split(":")
                    val hour: Int = java.lang.Integer.parseInt(splitByColon.get(0))
                    val min: Int = java.lang.Integer.parseInt(splitByColon.get(1))
                    bootCalendar.set(Calendar.HOUR, hour % 12)
                    bootCalendar.set(Calendar.MINUTE, min)
                    bootCalendar.set(Calendar.SECOND, 0)
                    if (splittedStr.get(1) == "PM") bootCalendar.set(
                        Calendar.AM_PM,
                        Calendar.PM
                    ) else bootCalendar.set(Calendar.AM_PM, Calendar.AM)
                    Log.d("hjh", "Hour:$hour,Minute:$min")
                    setAlarm(context, bootCalendar, 1)
                }
                if (bDinner && strDinner != null) { //부팅 알림
                    val bootCalendar: Calendar = Calendar.getInstance()
                    // 출력 형태가 AM OR PM이어서 시간에 따라 다르게 처리
                    val splittedStr: List<String> = strDinner.split(" ")
                    val strTime: String = splittedStr.get(0)
                    val splitByColon: List<String> = strTime.split(":")
                    val hour = java.lang.Integer.parseInt(splitByColon.get(0))
                    val min = java.lang.Integer.parseInt(splitByColon.get(1))
                    bootCalendar.set(Calendar.HOUR, hour % 12)
                    bootCalendar.set(Calendar.MINUTE, min)
                    bootCalendar.set(Calendar.SECOND, 0)
                    if (splittedStr.get(1) == "PM") bootCalendar.set(
                        Calendar.AM_PM,
                        Calendar.PM
                    ) else bootCalendar.set(Calendar.AM_PM, Calendar.AM)
                    Log.d("hjh", "Hour:$hour,Minute:$min")
                    setAlarm(context, bootCalendar, 2)
                }
            }
        }
    }

    /**
     * Schedules one meal's daily alarm. Using alarmType as the request code keeps the three meals
     * as separate PendingIntents. A later call for the same meal matches the same PendingIntent,
     * so AlarmManager replaces that meal's earlier alarm instead of adding a second one.
     */
    private fun setAlarm(context: Context, calender: Calendar, alarmType: Int) {
        Log.d("hjh", "bootAlarmSringType $alarmType")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager //1. 알람 매니저
        // The same explicit intent AlarmActivity and IntroActivity build, so they can cancel it.
        val receiverIntent = Intent(context, AlarmReceiver::class.java).apply {
            this.putExtra("alarmType",alarmType)
        }
        val pendingIntent = PendingIntent.getBroadcast(context, alarmType, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val currentCal = Calendar.getInstance()
        // If today's time has already passed, for example 08:00 at a 10:00 reboot, the first
        // trigger moves to 08:00 tomorrow instead of firing at once.
        if(currentCal.getTimeInMillis() > calender.getTimeInMillis()){
            calender.add(Calendar.DAY_OF_MONTH, 1)
        }
        // 매일 알람
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calender.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                pendingIntent
        )
    }
}
