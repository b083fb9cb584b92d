/*
 * Shows one RecyclerView that holds either the user's system push notifications or the hospital
 * memos, switched by two toggle buttons. Each button sends a request built from the CustIdx,
 * InstCd and SessionKey preferences, runs it on an I/O thread and handles the reply on the main
 * thread. The reply is stored in systemPush or hospMemo first, and only then does systemPushSet or
 * hospMemoSet build an adapter from that field. The reply's statusCode decides whether the list is
 * shown, a toast appears, or the session or update flow takes over.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HospMemoListAdapter
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.component.PushViewListAdapter
import com.fenretec.jihun.kinicare.model.HospMemoModel
import com.fenretec.jihun.kinicare.model.PushViewModel

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_push.*

class MyPushActivity : BaseActivity() {

    // Holds the last push reply. It is null until the first push request answers, and each later
    // reply replaces it.
    var systemPush: PushViewModel? = null
    var hospMemo: HospMemoModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this@MyPushActivity, Crashlytics())
        setContentView(R.layout.activity_my_push)

        createTitleBar("알림"
                ,View.OnClickListener { this@MyPushActivity.onBackPressed() }
                ,View.OnClickListener {
                    //이동 한다.
                    val intent = Intent(this, NewMainMissionActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK empties the whole task, so the main
                    // mission screen becomes its only activity and Back does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                }
        )
        list_ment.layoutManager = LinearLayoutManager(this@MyPushActivity)
        list_ment.setHasFixedSize(true)

        // The selected state changes as soon as the request starts, not when its reply arrives.
        btn_hospitalment.setOnClickListener {
            getHospitalSendData()
            it.isSelected = true
            btn_push_view.isSelected = false
        }

        btn_push_view.setOnClickListener {
            getSystemSendData()
            it.isSelected = true
            btn_hospitalment.isSelected = false
        }

        // Runs the push button's listener, so the push list loads and that button shows as
        // selected when the screen first opens.
        btn_push_view.callOnClick()

    }

    private fun getSystemSendData() {

        val api_get: HttpSendService = HttpSendService.PortFactory.create()
        val sendData = PushViewModel()

        // Missing preferences fall back to empty strings and are sent as they are.
        sendData.custIdx = pref.getString("CustIdx", "")
        sendData.instCd = pref.getString("InstCd", "")
        sendData.sessionKey = pref.getString("SessionKey", "")

        // subscribeOn takes effect wherever it sits in the chain, so the call runs on the I/O pool
        // while both callbacks run on the main thread, where Toast and adapter changes belong.
        api_get.getPushRequest(sendData).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                { serverPostData ->
                    systemPush = serverPostData
                    // A reply without a statusCode gets a generic server-problem toast and leaves
                    // the list as it was.
                    if (systemPush?.statusCode == null) {
                        Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                        return@subscribe
                    }

                    try {
                        // Status codes not listed here fall through with no feedback. For "ERROR",
                        // a statusValue that is not a String makes the cast throw, and the catch
                        // below turns that into a toast of the exception message.
                        when (systemPush?.statusCode) {
                            "statOK" -> Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()

                            "dataOK" -> {
                                // An empty dataOK list still goes on to systemPushSet, so the old
                                // rows are replaced by an empty adapter instead of staying
                                // visible.
                                if (systemPush?.jsonValue?.size == 0) Toast.makeText(this, "알림이 없습니다.", Toast.LENGTH_SHORT).show()
                                systemPushSet()
                            }
                            "ERROR_SESSION_KEY" -> sessionErrorOut(this)

                            "UPDATE_SERVER", "ERROR_NEEDED_UPDATE" -> introMoveOut(this)

                            "ERROR" -> Toast.makeText(this, systemPush?.statusValue as String, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Log.d("hjh + ", "Exception")
                        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }, { error ->
            Log.d("hjh", "Communication Error")
            // Network and parsing failures arrive here. A null message shows as the text "null".
            Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT).show()
        })

    }

    private fun systemPushSet() {
        // Each call builds a fresh adapter from the whole reply instead of updating the old one.
        list_ment.adapter = PushViewListAdapter(this, systemPush)
    }

    private fun getHospitalSendData() {

        val api_get: HttpSendService = HttpSendService.PortFactory.create()
        val sendData = HospMemoModel()
        sendData.custIdx = pref.getString("CustIdx", "")
        sendData.instCd = pref.getString("InstCd", "")
        sendData.sessionKey = pref.getString("SessionKey", "")

        // Follows the same flow as getSystemSendData, with the hospital memo endpoint, model and
        // empty-list message.
        api_get.getHospMemo(sendData).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                { serverPostData ->
                    hospMemo = serverPostData
                    if (hospMemo?.statusCode == null) {
                        Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                        return@subscribe
                    }

                    try {
                        when (hospMemo?.statusCode) {
                            "statOK" -> Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()

                            "dataOK" -> {
                                if (hospMemo?.jsonValue?.size == 0) Toast.makeText(this, "병원메모가 없습니다.", Toast.LENGTH_SHORT).show()
                                hospMemoSet()
                            }
                            "ERROR_SESSION_KEY" -> sessionErrorOut(this)

                            "UPDATE_SERVER", "ERROR_NEEDED_UPDATE" -> introMoveOut(this)

                            "ERROR" -> Toast.makeText(this, hospMemo?.statusValue as String, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Log.d("hjh + ", "Exception")
                        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }, { error ->
            Log.d("hjh", "Communication Error")
            Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT).show()
        })
    }

    private fun hospMemoSet() {
        list_ment.adapter = HospMemoListAdapter(this, hospMemo)
    }

}
