/*
 * Receives Firebase Cloud Messaging events. It saves each new registration token in local
 * preferences and turns every incoming message into a notification built from its data payload.
 * The notification payload's title and body are only logged. The title, body, icon name and
 * optional image link are all read from the data map. The result is posted on channel "0" with id
 * 0, shared with the meal alarms, so each one replaces whatever notification the app showed last.
 */
package com.fenretec.jihun.kinicare.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenretec.jihun.kinicare.LoginActivity
import com.fenretec.jihun.kinicare.NewMainNutritionActivity
import com.fenretec.jihun.kinicare.R
import java.net.URL
import java.util.Locale

class MyFirebaseMessagingService : FirebaseMessagingService(){

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }

    /**
     * Called whenever a token is issued or rotated; the newest token overwrites the previous one
     * under "pushID".
     */
    override fun onNewToken(token: String?) {
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String?) {
        // Stores the push token locally
        token?.let {
            val pref = this.getSharedPreferences("PUSHID", Context.MODE_PRIVATE)
            val edit = pref.edit()

            edit.putString("pushID", token)
            // apply() writes in the background without blocking the service.
            edit.apply()
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        Log.d(TAG, "From:" + remoteMessage?.from)

        // Check if message contains a data payload
        remoteMessage?.data?.let{
            Log.d(TAG, "Message data Payload:" + it.toString())
        }

        // Check if message contains a notification payload
        remoteMessage?.notification?.let {
            Log.d(TAG, "Message Notification Body" + it.body)
            Log.d(TAG, "Message title:" + it.title)
        }

        // A message with no data still produces a notification, only without a title or body.
        sendNotification(remoteMessage?.data)

    }

    private fun sendNotification(remoteNoti : Map<String,String>?){
        val pref = getSharedPreferences("ref", Context.MODE_PRIVATE)
        // This uses the same login check as the meal alarm. Only for a logged-in user is the icon
        // name passed along as the MoveIntent extra.
        val intent = if(pref.getString("CustIdx","")=="") Intent(this,LoginActivity::class.java)
                     else {
                        val intent = Intent(this,NewMainNutritionActivity::class.java)
                        remoteNoti?.get("icon")?.let{ icon ->
                            intent.putExtra("MoveIntent",icon)
                        }
                         intent
                     }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras always
        // match the latest push.
        val pending = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT)

        val soundRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val bm = BitmapFactory.decodeResource(resources,R.drawable.img_logo_push)

        // An absent or unknown icon name resolves to 0, and the app's push logo is used instead.
        val smallIcon = resources.getIdentifier( String.format(Locale.KOREAN,"@drawable/%s",remoteNoti?.get("icon")), "drawable", packageName)

        val builder = NotificationCompat.Builder(this, "0")
            .setLargeIcon(bm)
            .setSmallIcon(if (smallIcon != 0) smallIcon else R.drawable.img_logo_push)
            .setContentTitle(remoteNoti?.get("title"))
            .setContentText(remoteNoti?.get("body"))
            .setAutoCancel(true)
            .setSound(soundRingtoneUri)
            .setContentIntent(pending)

        // The image link only upgrades the style to a big picture; the plain notification is built
        // either way.
        if (remoteNoti?.get("imgurllink") != null) {
            // The image is fetched synchronously; FCM calls onMessageReceived off the main thread,
            // so this network call does not block the UI. Any failure is printed and the
            // notification goes out without the picture.
            try {
                val url = URL(remoteNoti?.get("imgurllink"))
                val image = BitmapFactory.decodeStream(url.openConnection().getInputStream())
                builder.setStyle(NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
                    .setBigContentTitle(remoteNoti?.get("title"))
                    .setSummaryText(remoteNoti?.get("body")))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val channelId = "0"

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Android 8.0 and above need a notification channel
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val channel = NotificationChannel(channelId, "키니케어", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(0,builder.build())
    }

}
