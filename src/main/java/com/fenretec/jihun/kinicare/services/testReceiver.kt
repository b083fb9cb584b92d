/*
 * Listens for the SMS Retriever broadcast, reads its status, and logs either the length of the
 * received message or a timeout notice; every other action or status is ignored.
 */
package com.fenretec.jihun.kinicare.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class testReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("hjh","onReceive")
        Log.d("hjh",intent?.action.toString())
        if(SmsRetriever.SMS_RETRIEVED_ACTION == intent?.action){
            val extras = intent?.extras
            // The as? cast yields null when the status extra is missing or not a Status, and null
            // matches neither branch below.
            val status = (extras?.get(SmsRetriever.EXTRA_STATUS) as? Status)?.statusCode

            when(status){
                CommonStatusCodes.SUCCESS->{
                    // The message body may carry a verification code, so only its length is logged
                    val message = extras?.get(SmsRetriever.EXTRA_SMS_MESSAGE)
                    Log.d("hjh","마사지:"+ message?.toString()?.length)
                }
                CommonStatusCodes.TIMEOUT->{
                    // TIMEOUT arrives when no matching message came in during the retriever's
                    // waiting period.
                    Log.d("hjh","시간이 초과되었습니다. 다시 시도하세요")
                }
            }
        }
    }
}
