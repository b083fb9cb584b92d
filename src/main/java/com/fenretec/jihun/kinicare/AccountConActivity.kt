/*
 * Shows a confirmation screen for linking the customer passed in the "custData" extra, then sends
 * the link request to the server and stores the account data it returns. Pressing confirm calls
 * sendSync, which fills accConnectData with customer and device fields, encrypts it as JSON with a
 * key hashed from today's date and posts it through HttpSendService. On a "dataOK" reply,
 * syncAfterProc decrypts the first returned entry with the session key made in sendSync, saves the
 * results to pref, and moveMain opens the main screen as a new task. accConnectData and
 * resultAccData carry state between these steps, so sendSync must run before syncAfterProc.
 */
package com.fenretec.jihun.kinicare

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.model.CustDataModel
import com.fenretec.jihun.kinicare.model.CustomerModel
import com.fenretec.jihun.kinicare.utils.AES256Cipher
import com.fenretec.jihun.kinicare.utils.Ututils

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

//계정 연동 액티비티
class AccountConActivity : BaseActivity() {

    /**
     * Customer data from the launching intent; when the extra is missing it stays null and no
     * button listener is set.
     */
    private var paramData : CustDataModel? = null
    /**
     * Request body built in sendSync; its custKey is later reused by syncAfterProc as the
     * decryption key, so it must not be replaced between the two calls.
     */
    private lateinit var accConnectData : CustomerModel
    /**
     * Last server reply, set before the status check and read by syncAfterProc.
     */
    private var resultAccData : CipherModel?= null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar()
        setContentView(R.layout.activity_account_con)
        createTitleBar("계정 연동확인", View.OnClickListener {
            this@AccountConActivity.onBackPressed()
        })

        accConnectData   = CustomerModel()
        paramData = intent.getParcelableExtra<CustDataModel>("custData")

        // The confirm button is wired only when both paramData and its custName are non-null.
        paramData?.let { data ->
            data.custName?.let { cName ->

                findViewById<Button>(R.id.btn_confirm).text = "확인"
                findViewById<TextView>(R.id.txv_notice).text = "$cName 님으로 \n계정연동 하시겠습니까?"
                findViewById<Button>(R.id.btn_confirm).isSelected = true

                findViewById<Button>(R.id.btn_confirm).setOnClickListener() {
                    sendSync()
                }
            }
        }


    }

    //서버에 연동 요청 처리
    private fun sendSync() {

        // The request key changes each calendar day because it is hashed from this yyyy-MM-dd
        // string plus a fixed suffix.
        val dateStr : String = Ututils.DateToStringFormat("yyyy-MM-dd") + "KEY_SALT_PLACEHOLDER"
        lateinit var userKey : String
        lateinit var sessionKey : String
        try {
            // The first 32 characters of the SHA-256 result form the AES key for the request body.
            userKey = AES256Cipher.Sha256(dateStr).substring(0,32)
            // A fresh key for each request; it travels inside the encrypted body as custKey and is
            // kept to decrypt the reply.
            sessionKey = AES256Cipher.newSharedkey()
        }catch (e:Exception){
            Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
            return
        }

        val sh = getSharedPreferences("PUSHID", Context.MODE_PRIVATE)
        // Empty string when no push ID has been saved yet.
        val pushID = sh.getString("pushID", "")

        accConnectData.deviceTok = pushID
        accConnectData.custKey = sessionKey
        accConnectData.custIdx = paramData?.custIdx
        accConnectData.custName = paramData?.custName
        accConnectData.instCd = paramData?.instCd
        accConnectData.ciName = paramData?.ciName
        accConnectData.ciBirth = paramData?.ciBirth
        accConnectData.ciGender = paramData?.ciGender
        accConnectData.ciPhone = paramData?.ciPhone
        accConnectData.DI = paramData?.DI

        accConnectData.deviceID= Settings.Secure.getString(baseContext.contentResolver,
                Settings.Secure.ANDROID_ID)
        accConnectData.deviceSerial = null
        accConnectData.deviceModel = Build.MODEL
        accConnectData.deviceHardware = Build.HARDWARE
        accConnectData.deviceMaker = Build.MANUFACTURER
        accConnectData.OSAPIVersion = Build.VERSION.SDK_INT.toString()
        accConnectData.OSVersionName = Build.VERSION.RELEASE
        // Version values are fixed here rather than read from the installed package.
        accConnectData.appVerCode = 55.toString()
        accConnectData.appVerName = "2.1.0"

        val json = gson.toJson(accConnectData)
        var cipherModel : CipherModel = CipherModel()
        // If encryption throws, the exception is only logged and the request still goes out with
        // paramData as created.
        try {
            cipherModel.paramData = AES256Cipher.AES_Encode(json, userKey)
            Log.d("hjh", "joindata:" + cipherModel.paramData)
        }catch (e:Exception) {
            Log.d("hjh", "Exception:" + (e.message.toString()))
        }

        val service = HttpSendService.PortFactory.create()
        // The call runs on an io thread and results arrive on the main thread, so the handlers may
        // show toasts and start activities.
        service.sendSync(cipherModel).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(Consumer<CipherModel> { returnJson ->

                    resultAccData = returnJson
                    // A null statusCode is treated as a server problem and ends handling of this
                    // reply.
                    if( returnJson.statusCode == null){
                        Toast.makeText(this@AccountConActivity, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                        return@Consumer
                    }
                    try{
                        // Only "dataOK" continues to syncAfterProc; "ERROR" shows statusValue as
                        // the message, and any other code does nothing.
                        when(resultAccData?.statusCode){
                            "dataOK" -> { syncAfterProc()   }
                            "statOK" -> { Toast.makeText(this@AccountConActivity, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()}
                            "ERROR" ->  {  Toast.makeText(this@AccountConActivity, resultAccData?.statusValue as String, Toast.LENGTH_SHORT).show()}
                        }
                    }catch (e: Exception){
                        Log.d("hjh + ", "Exception")
                        Toast.makeText(this@AccountConActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }

                },
                Consumer<Throwable>{ error ->
                    Log.d("hjh", "Communication Error")
                    // Transport failures land here rather than in the success consumer.
                    Toast.makeText(this@AccountConActivity, error.message.toString(), Toast.LENGTH_SHORT).show()
                })

    }

    //서버 응답 복호화 후 계정 정보 저장
    private fun syncAfterProc() {

        lateinit var strResult : String

        // Only the first entry of jsonValue is read.
        val entry = resultAccData?.jsonValue?.get(0)
        val crptData = entry?.paramData
        crptData?.let {
            try {
                // Decrypts with the session key generated in sendSync, not the daily key.
                accConnectData.custKey?.let { it1 -> strResult = AES256Cipher.AES_Decode(it, it1) }
            }catch (e:Exception) {
                Toast.makeText(this, "복호화 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show()
            }
        }

        // Only the first jsonValue item of the decrypted reply supplies the saved fields.
        val returnData = gson.fromJson(strResult, CustomerModel::class.java)
        val editor = pref.edit()
        // The generated key is stored as SharedKey next to the server's SessionKey value.
        editor.putString("SharedKey",   accConnectData.custKey)
        editor.putString("InstCd",      returnData?.jsonValue?.get(0)?.instCd)
        editor.putString("InstName",    returnData?.jsonValue?.get(0)?.instName)
        editor.putString("CustIdx",     returnData?.jsonValue?.get(0)?.custIdx)
        editor.putString("CustName",    returnData?.jsonValue?.get(0)?.custName)
        editor.putString("SessionKey",  returnData?.jsonValue?.get(0)?.sessionKey)
        // apply queues the write before the next screen is started.
        editor.apply()

        moveMain()
    }

    private fun moveMain() {
        val intent = Intent(this, NewMainMissionActivity::class.java)
        dismiss()
        // Together these three flags start NewMainMissionActivity as the root of a new task,
        // removing this screen and those beneath it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Passes isAccFirst as true for the main screen to read.
        intent.putExtra("isAccFirst", true)
        startActivity(intent)
        finish()

        // Called after finish so the slide animation covers the switch.
        overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
    }


}
