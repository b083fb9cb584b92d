/*
 * Runs the launch screen. On every start it opens a Branch session, saves the Firebase instance
 * token in the PUSHID preferences, and then tests whether su can be executed. If su starts, the
 * ref preferences are cleared and the screen closes. Otherwise updatePushID sends the saved token,
 * customer index and session key to the server, and the returned status code picks the next step.
 * On statOK, startNext cancels old alarms and, after two seconds, opens login or the main screen
 * depending on whether a customer index is stored.
 */
package com.fenretec.jihun.kinicare

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.model.CustomerModel
import com.fenretec.jihun.kinicare.services.AlarmReceiver

import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import org.json.JSONObject

import retrofit2.HttpException

class IntroActivity : BaseActivity() {
    /**
     * Holds the latest server response and is written only by the success consumer on the main
     * thread.
     */
    var custData : CustomerModel? = null
    /**
     * Assigned in onStart before checkSecurity runs, so updatePushID must not be called before
     * onStart.
     */
    lateinit var pushStore: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())

        setContentView(R.layout.activity_intro)
        //status bar의 높이 구하기
        val resid = resources.getIdentifier("status_bar_height", "dimen", "android")
        // Falls back to 0 when the platform has no status_bar_height dimen; the value is only
        // logged.
        var statusBarHeight = if (resid > 0) resources.getDimensionPixelSize(resid) else 0
        Log.d("hjh", "status bar height:${statusBarHeight.toString()}")
    }

    override fun onStart() {
        super.onStart()
        val branch = Branch.getInstance()
        // The callback only logs the referring parameters or the error and does not affect
        // navigation.
        branch.initSession(object : Branch.BranchReferralInitListener {
            override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
                if (error == null) {
                    Log.i("BRANCH SDK", referringParams.toString())
                    // 파라미터들은 referringParams를 통해 얻을 수 있다.
                } else {
                    Log.i("BRANCH SDK", error.message)
                }
            }
        })
        pushStore = getSharedPreferences("PUSHID", Context.MODE_PRIVATE)
        // The listener runs later, so the updatePushID call made from this same onStart can read a
        // token saved on an earlier start, or an empty string on the first one.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener { task ->
            if(!(task.isSuccessful)) {
                Log.d("hjh", "getInstance Failed", task.exception)
                return@OnCompleteListener
            }
            val token = task.result?.token
            if (token != null) {
                val editor = pushStore.edit()
                editor.putString("pushID", token)
                editor.apply()
            }
        })

        showProgress()
        checkSecurity()
    }

    private fun checkSecurity() {
        try {
            dismiss()
            // exec throws when su cannot be started. Reaching the next line is treated as a
            // security problem: stored ref data is wiped and the activity closes without
            // contacting the server.
            Runtime.getRuntime().exec("su")
            var toast = Toast.makeText(this, "보안문제가 있는 폰입니다. 서비스를 종료하세요.", Toast.LENGTH_SHORT)
            toast.show()
            val shPref = getSharedPreferences("ref", Context.MODE_PRIVATE)
            val editor = shPref.edit()
            editor.clear()
            editor.apply()
            finish()
            return
        } catch(e: Exception) {
            var toast = Toast.makeText(this, "보안검사 완료", Toast.LENGTH_SHORT)
            toast.show()
        }
        // Runs only when the check passed.
        updatePushID()
    }

    fun updatePushID() {
        // A missing key yields an empty string, which is sent as the device token.
        var token:String = pushStore.getString("pushID", "")
        val custIdx = pref.getString("CustIdx", "")
        val sessionKey = pref.getString("SessionKey", "")
        var service = HttpSendService.PortFactory.create()
        val model = CustomerModel()
        model.deviceTok = token
        model.custIdx = custIdx
        model.sessionKey = sessionKey

        // The request runs on the io scheduler and the consumers run on the main thread, which the
        // Toasts and dialogs below need.
        service.getDeviceTok(model)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Consumer<CustomerModel?> {
                override fun accept(response: CustomerModel?) {
                    custData = response
                    // A null response or a null status code gets a generic server-error toast and
                    // no navigation.
                    if(custData != null && custData?.statusCode != null) {
                        try {
                            // Status codes not listed here do nothing, which leaves the user on
                            // this screen.
                            when(custData?.statusCode) {
                                "dataOK" ->
                                {
                                    var toast = Toast.makeText(this@IntroActivity, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                                "statOK" -> {
                                    startNext()
                                }
                                "ERROR_NEEDED_UPDATE" -> {
                                    updateAlert()
                                }
                                "ERROR" -> {
                                    // If statusValue is null, the cast throws and the catch below
                                    // shows the exception message instead.
                                    var toast = Toast.makeText(this@IntroActivity, custData?.statusValue as String, Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                                "UPDATE_SERVER" -> {
                                    custData?.let {
                                        val value = custData?.statusValue
                                        value?.let {
                                            // Confirming the dialog calls updatePushID again, so
                                            // every confirmation resends the request.
                                            serverCheckDialog?.contentSet(value) {
                                                updatePushID()
                                            }
                                        }
                                    }
                                    // The dialog is shown even when statusValue is null, in which
                                    // case its content was not set here.
                                    serverCheckDialog?.show()
                                }
                                "ERROR_SESSION_KEY" -> {
                                    sessionErrorOut(this@IntroActivity)
                                }
                            }
                        } catch(ex:Exception) {
                            Log.d("hjh + ", "Exception")
                            var toast = Toast.makeText(this@IntroActivity, ex.message.toString(),
                                Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    } else {
                        var toast = Toast.makeText(this@IntroActivity, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable?) {
                    // No branch retries the request; each one only logs and shows a Toast.
                    if(throwable is HttpException) {
                        Log.d("hjh", "${throwable.code().toString()}${throwable.message()}")
                        var toast = Toast.makeText(this@IntroActivity, throwable.message.toString(),
                            Toast.LENGTH_SHORT)
                        toast.show()
                    } else if(throwable is UnknownHostException) {
                        Log.d("hjh", "network failed")
                        var toast = Toast.makeText(this@IntroActivity,
                            "서버연결에 실패하였습니다.\n모바일 네트워크나 WIFI연결을 확인해보세요.",
                            Toast.LENGTH_SHORT)
                        toast.show()
                        return
                    } else {
                        Log.d("hjh", "${throwable?.message}")
                        var toast = Toast.makeText(this@IntroActivity, throwable?.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            })
    }

    fun startNext() {
        val alarmStore = getSharedPreferences("alarm", Context.MODE_PRIVATE)
        // The presence of this key marks alarms left from an earlier setup that need cancelling.
        if(alarmStore.contains("BreakfastActive")) {
            var i = 0
            // Loops i = 0, 1, 2, so it cancels the alarms whose request codes are 0, 1 and 2.
            while (i <= 2) {
                releaseAlarm(this, i)
                ++i
            }
            val editor = alarmStore.edit()
            // Clearing the store removes BreakfastActive, so later launches skip the cancellation.
            editor.clear()
            editor.apply()
        }
        var toast = Toast.makeText(this, "알림 정상작동중..", Toast.LENGTH_SHORT)
        toast.show()
        // The Handler is created on the main thread, so the routing below runs there after 2000
        // ms.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                dismiss()
                val customerIdx = pref.getString("CustIdx", "")
                // isNullOrEmpty also covers a null value from getString.
                if(customerIdx.isNullOrEmpty()) {
                    intentLogin()
                } else {
                    moveMain()
                }
            }
        }, 2000)
    }

    private fun releaseAlarm(context: Context, timeType:Int) {
        Log.d("hjh", "releaseAlarm")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("alarmType", timeType)
        // PendingIntent matching ignores extras, so the request code alone tells the three alarms
        // apart. FLAG_NO_CREATE only looks up an existing PendingIntent and never creates one.
        val pendingIntent = PendingIntent.getBroadcast(context, timeType, intent, PendingIntent.FLAG_NO_CREATE)

        try {
            // Any failure from cancel is caught and logged, so the loop in startNext goes on to
            // the next index.
            alarmManager.cancel(pendingIntent)
        } catch (e: Exception) {
            Log.d("hjh", "idx:" +  timeType.toString() + "..pendingIntent not canceled")
        }
    }

    private fun moveMain() {
        var intent = Intent(this, NewMainMissionActivity::class.java)
        dismiss()
        // These flags make the main screen the root of a fresh task, removing this screen and any
        // earlier activities from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    private fun intentLogin(){
        var intent = Intent(this, LoginActivity::class.java)
        dismiss()
        // As in moveMain, the login screen becomes the root of a new task, so back cannot return
        // here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        // Replaces the stored intent so later getIntent calls return the newest launch intent
        // rather than the first one.
        setIntent(intent)
    }
}
