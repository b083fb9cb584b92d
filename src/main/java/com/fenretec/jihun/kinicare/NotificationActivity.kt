/*
 * Lets the user view and change three push-notification flags, shown as selectable buttons, plus a
 * fourth button that mirrors all three and can set them at once. onCreate wires the buttons and
 * then calls getPushSetting. getPushSetting loads the current flags with the credentials kept in
 * pref and, on a "dataOK" reply, copies them into button selection through refreshButton. Each
 * click is handled locally in onClick, and then sendPushData posts all three flags as "Y" or "N".
 * Button selection is the only client-side copy of the settings, and resultNoti holds whichever
 * server reply arrived last.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.model.PushInfoModel
import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class NotificationActivity : BaseActivity(), View.OnClickListener {

    /**
     * Index 0 is the aggregate button and indices 1 to 3 match reportPush, schedulePush and
     * infoPush; refreshButton, onClick and sendPushData all depend on this order.
     */
    lateinit var arrBtnNoti: Array<Button>
    var resultNoti : PushInfoModel? = null
    /**
     * Kept so onDestroy can dispose the load request and its callbacks do not run after the screen
     * is gone.
     */
    private var pushSettingCall : Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar()

        setContentView(R.layout.activity_notification)

        // The second listener clears the whole task and starts NewMainMissionActivity fresh,
        // removing this screen and everything beneath it.
        createTitleBar("알림", View.OnClickListener { onBackPressed() }, View.OnClickListener {
            val intent: Intent = Intent(this, NewMainMissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        })

        var btn_total = findViewById(R.id.btn_all) as Button
        var btn_report = findViewById(R.id.btn_report) as Button
        var btn_schedule = findViewById(R.id.btn_schedule) as Button
        var btn_hospital = findViewById(R.id.btn_hospital) as Button
        arrBtnNoti = arrayOf(btn_total, btn_report, btn_schedule, btn_hospital)

        var nCount = arrBtnNoti.size
        for (i in 0 until nCount) {
            arrBtnNoti[i].tag = i
            // All four buttons share this activity as their listener; onClick tells button 0 apart
            // from the others by comparing it with arrBtnNoti[0].
            arrBtnNoti[i].setOnClickListener(this@NotificationActivity)
        }
        // Called after arrBtnNoti is filled, because the reply handler writes selection state into
        // those buttons.
        getPushSetting()

    }

    override fun onDestroy() {
        pushSettingCall?.dispose()
        super.onDestroy()
    }

    private fun getPushSetting() {
        var service = HttpSendService.PortFactory.create()
        var pushModel = PushInfoModel()
        pushModel.custIdx = pref.getString("CustIdx","")
        pushModel.instCd = pref.getString("InstCd","")
        pushModel.sessionKey = pref.getString("SessionKey","")

        // subscribeOn puts the request on the IO scheduler wherever it sits in the chain, and
        // observeOn delivers both callbacks on the main thread, where the Toasts and button
        // updates happen.
        pushSettingCall = service.pushSetting(pushModel)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(Consumer<PushInfoModel> { t ->
            resultNoti = t
            // A reply with no statusCode counts as a server fault, and the early return leaves the
            // buttons untouched.
            if(resultNoti?.statusCode == null) {
                var toast = Toast.makeText(this@NotificationActivity, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT)
                toast.show()
                return@Consumer
            }

            try {
                // Only "dataOK" carries settings to display; any code not listed here passes
                // through without effect.
                when (resultNoti?.statusCode) {
                    "dataOK" -> {
                        refreshButton()
                    }
                    "statOK" -> {
                        run {
                            var toast = Toast.makeText(this@NotificationActivity, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                    "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> introMoveOut(this@NotificationActivity)
                    "ERROR_SESSION_KEY" -> sessionErrorOut(this@NotificationActivity)
                    "ERROR" -> run {
                        // statusValue is cast to String; if the cast fails, the catch below shows
                        // the exception message instead.
                        var toast = Toast.makeText(this@NotificationActivity, resultNoti?.statusValue as String, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            } catch (e: Exception) {
                Log.d("hjh + ", "Exception")
                var toast = Toast.makeText(this@NotificationActivity, e.message.toString(), Toast.LENGTH_SHORT)
                toast.show()
            }
        }, Consumer {
            // The error callback receives network or conversion failures and shows the throwable's
            // message.
            t->
            Log.d("hjh", "Communication Error")
            var toast = Toast.makeText(this@NotificationActivity, t.message.toString(), Toast.LENGTH_SHORT)
            toast.show()
        })
    }

    /**
     * Sets buttons 1 to 3 from the first jsonValue entry, where only the exact string "Y" counts
     * as on, and selects button 0 only if all three are on. Example: report "Y", schedule "Y",
     * info "N" selects buttons 1 and 2 and leaves 3 and 0 unselected.
     */
    private fun refreshButton() {
        var isOnAll = true
        for (i in 1..3){
            var bSelected = false
            when(i){
                1 -> bSelected = "Y".equals(resultNoti?.jsonValue?.get(0)?.reportPush)
                2 -> bSelected = "Y".equals(resultNoti?.jsonValue?.get(0)?.schedulePush)
                else -> bSelected = "Y".equals(resultNoti?.jsonValue?.get(0)?.infoPush)
            }
            arrBtnNoti[i].isSelected = bSelected
            if(!arrBtnNoti[i].isSelected) isOnAll = false
        }
        arrBtnNoti[0].isSelected = isOnAll
    }

    /**
     * Clicking button 0 sets all four buttons to its toggled state. Clicking any other button
     * toggles it, then deselects button 0 if any of buttons 1 to 3 is off, or selects it once all
     * three are on. Example: with 1 and 2 on, clicking 3 turns 3 on and then 0 on. Every click
     * sends the full state afterwards.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            // Read before any change, so it is the clicked button's new state.
            var bOnNext = !v.isSelected
            if(arrBtnNoti[0].equals(v)){
                var count = arrBtnNoti.size
                for (i in 0 until count){
                    arrBtnNoti[i].isSelected = bOnNext
                }
            } else{
                v.isSelected = bOnNext
                if(arrBtnNoti[0].isSelected){
                    if(!arrBtnNoti[1].isSelected || !arrBtnNoti[2].isSelected || !arrBtnNoti[3].isSelected){
                        arrBtnNoti[0].isSelected = false
                    }
                }else if(!arrBtnNoti[0].isSelected){
                    if(arrBtnNoti[1].isSelected && arrBtnNoti[2].isSelected && arrBtnNoti[3].isSelected){
                        arrBtnNoti[0].isSelected = true
                    }
                }
            }
            // Runs after the local update so the request carries the new selection; the buttons
            // are not reverted if the request fails.
            sendPushData()
        }
    }

    /**
     * Button 0 is not sent; the three flags come only from buttons 1 to 3, with the same stored
     * credentials that getPushSetting uses.
     */
    private fun sendPushData() {
        var service = HttpSendService.PortFactory.create()
        var pushModel = PushInfoModel()
        pushModel.custIdx = pref.getString("CustIdx","")
        pushModel.instCd = pref.getString("InstCd","")
        pushModel.sessionKey = pref.getString("SessionKey","")

        pushModel.reportPush = (if(arrBtnNoti[1].isSelected) "Y" else "N")
        pushModel.schedulePush = (if(arrBtnNoti[2].isSelected) "Y" else "N")
        pushModel.infoPush = (if(arrBtnNoti[3].isSelected) "Y" else "N")

        // Unlike the load, here "statOK" is the success case and "dataOK" shows the fixed warning;
        // the reply also replaces resultNoti.
        service.setPushDataRequest(pushModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<PushInfoModel> { t ->
                    resultNoti = t
                    if(resultNoti?.statusCode == null) {
                        var toast = Toast.makeText(this@NotificationActivity, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT)
                        toast.show()
                        return@Consumer
                    }

                    try {
                        when (resultNoti?.statusCode) {
                            "dataOK" -> {
                                var toast = Toast.makeText(this@NotificationActivity, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> introMoveOut(this@NotificationActivity)
                            "ERROR_SESSION_KEY" -> sessionErrorOut(this@NotificationActivity)
                            "ERROR" -> run {
                                var toast = Toast.makeText(this@NotificationActivity, resultNoti?.statusValue as String, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "statOK" -> {
                                var toast = Toast.makeText(this@NotificationActivity, "정상적으로 알림설정이 완료되었습니다.", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        }
                    } catch (e: Exception) {
                        Log.d("hjh + ", "Exception")
                        var toast = Toast.makeText(this@NotificationActivity, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }, Consumer {
                    t->
                    Log.d("hjh", "Communication Error")
                    var toast = Toast.makeText(this@NotificationActivity, t.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                })
    }

}
