/*
 * Turns a fired meal alarm into a notification. The alarmType extra (0, 1 or 2) picks both the
 * meal label used in the title and summary and the raw sound resource. A saved CustIdx in the
 * "ref" preferences decides which screen a tap opens. The notification goes out on channel "0"
 * with id 0, the same channel and id the push service uses, so each new meal alarm or push
 * replaces the one already shown.
 */
package com.fenretec.jihun.kinicare.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.fenretec.jihun.kinicare.LoginActivity
import com.fenretec.jihun.kinicare.NewMainNutritionActivity
import com.fenretec.jihun.kinicare.R
import java.util.Locale

class AlarmReceiver : BroadcastReceiver(){

    override fun onReceive(context: Context?, intent: Intent?) {
        var musicFile : String = ""
        val bm : Bitmap
        val pref = context?.getSharedPreferences("ref", Context.MODE_PRIVATE)
        var alarmTitle : String = ""

        // An empty or missing CustIdx sends the tap to login; any saved value opens the nutrition
        // screen directly.
        val activityIntent = if(pref?.getString("CustIdx","")=="")
            Intent(context,LoginActivity::class.java)
        else
            Intent(context,NewMainNutritionActivity::class.java)

        // Together these flags start the target in a fresh task and clear the screens already
        // open, since a receiver has no activity task of its own.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Request code 0 with FLAG_UPDATE_CURRENT means every alarm reuses one PendingIntent,
        // refreshed with the latest target.
        val pendingIntent = PendingIntent.getActivity(context,0,activityIntent,PendingIntent.FLAG_UPDATE_CURRENT)

        // Defaults to 0 when the extra is absent; it is null only when the intent itself is null,
        // which leaves the label empty.
        val alarmType = intent?.getIntExtra("alarmType",0)

        if (alarmType != null && alarmType == 0) {
            alarmTitle = "아침"
        } else if (alarmType != null && alarmType == 1) {
            alarmTitle = "점심"
        } else if (alarmType != null && alarmType == 2) {
            alarmTitle = "저녁"
        }

        if(context!=null){
            //type 0: breakfast / 1: lunch / 2: dinner
            when(alarmType){
                0->{
                    musicFile = "/raw/breakfast"
                }
                1->{
                    musicFile = "/raw/lunch"
                }
                2->{
                    musicFile = "/raw/dinner"
                }
            }

            val path = Uri.parse("android.resource://"+context.packageName+"" + musicFile)
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_logo_push)
            // The icon is looked up by name at run time; getIdentifier returns 0 when no such
            // drawable exists.
            val smallIcon = context.resources.getIdentifier("@drawable/icon_alarm", "drawable", context.packageName)

            // style large
            val style = NotificationCompat.BigPictureStyle().bigPicture(
                BitmapFactory.decodeResource(context.getResources(),R.drawable.alarm_01))
            style.setBigContentTitle(String.format(Locale.KOREAN, "%s 기록시간 알림", alarmTitle))
            style.setSummaryText(String.format(Locale.KOREAN, "%s에 드셨던 내용을 식사일지에 기록하세요.", alarmTitle))

            val builder = NotificationCompat.Builder(context,"0")
                .setLargeIcon(bm)
                .setSmallIcon(smallIcon)
                .setContentTitle(String.format(Locale.KOREAN, "%s 기록시간 알림", alarmTitle))
                .setContentText(String.format(Locale.KOREAN, "%s에 드셨던 내용을 식사일지에 기록하세요.", alarmTitle))
                .setAutoCancel(false)
                .setSound(path)
                .setVibrate(longArrayOf(1000,1000,1000,1000))
                .setLights(Color.GREEN, 3000, 3000)
                .setContentIntent(pendingIntent)
                .setStyle(style)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Android 8.0 and above need a notification channel
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                val channel = NotificationChannel("0", "키니케어", NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
            }
            notificationManager.notify(0,builder.build())

        }

    }
}
