// Stand-in for Firebase messaging: the served versions need AndroidX. A push arrives as the
// MESSAGING_EVENT intent the system would start the service with; its extras are the data map.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

class RemoteMessage(val from: String?, val data: Map<String, String>, val notification: Notification?) {
    class Notification(val title: String?, val body: String?)
}

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String?) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        if (extras != null) {
            val data = extras.keySet().filter { it != "from" }.associateWith { extras.get(it).toString() }
            onMessageReceived(RemoteMessage(extras.getString("from"), data, null))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
