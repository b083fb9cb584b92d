/*
 * Shows a list of agreement titles and, once the server returns the agreement documents, lets each
 * row open its document in WebviewActivity. The launching intent's "position" extra picks one of
 * two request paths in sendAgreement. With "fromfirst" the documents are fetched without
 * credentials and a check-state array is carried along. Any other value sends the stored customer
 * index and session key. Both paths feed the same status dispatch, where only "dataOK" calls
 * setAgreementData to attach the adapter, and in the "fromfirst" flow onBackPressed hands the
 * check-state array back to the caller as the result.
 */
package com.fenretec.jihun.kinicare

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.component.LawListAdapter
import com.fenretec.jihun.kinicare.model.AgreementModel
import com.fenretec.jihun.kinicare.utils.Ututils

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LawActivity : BaseActivity() {

    /**
     * Latest server response. The row click handler reads its jsonValue list by row index, so this
     * stays null until a response arrives.
     */
    private var agreeData : AgreementModel? = null

    lateinit var strFrom : String
    lateinit var arrSubj : Array<String>

    var arrIsSelected : BooleanArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBar()
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_law)
        createTitleBar("모든 이용약관 보기", View.OnClickListener { onBackPressed() })

        // Any value other than "fromfirst" selects the session-based request path in
        // sendAgreement.
        strFrom = intent.getStringExtra("position")

        // Row titles in display order. Row i of the list opens the i-th entry of the response's
        // jsonValue, so the two orders are tied together.
        arrSubj = arrayOf("서비스 이용약관",
                "개인정보 처리방침",
                "건강정보 등 민감정보의 수집\n및 이용목적 동의",
                "개인정보의 수집\n및 이용목적 동의",
                "개인정보의 수집목적,항목,\n방법,처리에 관한 사항",
                "개인정보의 제3자(병원 등)\n제공에 대한 동의",
                "개인정보의 제3자(연구기관 등)\n제공에 대한 동의")

        if (strFrom == "fromfirst")
            // Only the "fromfirst" flow has check states. Otherwise arrIsSelected stays null when
            // passed to the adapter.
            arrIsSelected = intent.getBooleanArrayExtra("isSelected")

        // The adapter is attached only in setAgreementData after a "dataOK" response, so until
        // then the list stays empty, and it stays empty for good if the request fails.
        findViewById<RecyclerView>(R.id.listview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.listview).setHasFixedSize(true)

        sendAgreement()

    }

    private fun sendAgreement(){

        // The two branches differ only in the endpoint and in whether the request carries
        // credentials; their response handling is identical.
        val syncService = HttpSendService.PortFactory.create()
        val httpRequestVO = AgreementModel()
        if (strFrom != "fromfirst") {
            // Missing preferences fall back to empty strings, which are still sent.
            httpRequestVO.custIdx = pref.getString("CustIdx", "")
            httpRequestVO.sessionKey = pref.getString("SessionKey","")
            // subscribeOn runs the request on the io scheduler, while observeOn delivers results
            // on the main thread, where the Toasts and the adapter setup in the callbacks run.
            syncService.getAgreeMentSearch(httpRequestVO)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe({ rValue ->
                        agreeData = rValue
                        // A response with no statusCode is reported as a server problem, and
                        // nothing else from it is used.
                        if (agreeData?.statusCode == null) {
                            Toast.makeText(this@LawActivity, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                        } else {
                            try {
                                // Status codes not listed here fall through with no message or
                                // action.
                                when (agreeData?.statusCode) {
                                    "dataOK" -> setAgreementData()
                                    "statOK" -> Toast.makeText(this@LawActivity, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                    "ERROR_NEEDED_UPDATE" -> {
                                        introMoveOut(this)
                                    }
                                    "ERROR_SESSION_KEY" ->sessionErrorOut(this)
                                    "ERROR" ->Toast.makeText(this, agreeData?.statusValue as String, Toast.LENGTH_SHORT).show()
                                    "UPDATE_SERVER" ->introMoveOut(this)
                                }
                            } catch (e: Exception) {
                                Log.d("hjh + ", "Exception")
                                // Shows the message of any exception thrown while handling the
                                // status, such as the cast of statusValue to String failing when
                                // it is null or not a String.
                                Toast.makeText(this@LawActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }, { error ->
                        Log.d("hjh", "Communication Error")
                        // Errors from the request stream arrive here instead of the success
                        // callback.
                        Toast.makeText(this@LawActivity, error.message.toString(), Toast.LENGTH_SHORT).show()
                    })
        }else{
            // An empty AgreementModel is sent, so this request carries no customer index or
            // session key.
            syncService.getAgreeMent(httpRequestVO)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe({ rValue ->
                        agreeData = rValue
                        if (agreeData?.statusCode == null) {
                            Toast.makeText(this@LawActivity, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                        } else {
                            try {
                                when (agreeData?.statusCode) {
                                    "dataOK" -> setAgreementData()
                                    "statOK" -> Toast.makeText(this@LawActivity, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                    "ERROR_NEEDED_UPDATE" -> {
                                        introMoveOut(this)
                                    }
                                    "ERROR_SESSION_KEY" ->sessionErrorOut(this)
                                    "ERROR" ->Toast.makeText(this, agreeData?.statusValue as String, Toast.LENGTH_SHORT).show()
                                    "UPDATE_SERVER" ->introMoveOut(this)
                                }
                            } catch (e: Exception) {
                                Log.d("hjh + ", "Exception")
                                Toast.makeText(this@LawActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }, { error ->
                        Log.d("hjh", "Communication Error")
                        Toast.makeText(this@LawActivity, error.message.toString(), Toast.LENGTH_SHORT).show()
                    })
        }

    }

    /**
     * Binds arrSubj as the rows and arrIsSelected (null outside the "fromfirst" flow) to
     * LawListAdapter. The click callback receives the row index i.
     */
    private fun setAgreementData(){
        findViewById<RecyclerView>(R.id.listview).adapter = LawListAdapter(this, arrSubj, {i->
            val intent = Intent(this, WebviewActivity::class.java)

            // If agreeData or its jsonValue is null, the null-safe chain puts null extras instead
            // of throwing.
            intent.putExtra("contentSub", agreeData?.jsonValue?.get(i)?.agreeSub)
            intent.putExtra("contentUrl", Ututils.partUrl(agreeData?.jsonValue?.get(i)?.agreeUrl))
            startActivity(intent)
            // Slide animation for the opened page, the reverse of the one used in onBackPressed.
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }, arrIsSelected)
    }

    override fun onBackPressed() {

        // Only the "fromfirst" flow returns a result. It is RESULT_OK plus the arrIsSelected array
        // handed to the adapter, or no extra if that was null.
        if (strFrom == "fromfirst") {
            val intent = Intent().apply {
                if (arrIsSelected != null)
                    putExtra("isSelected", arrIsSelected)
            }
            setResult(Activity.RESULT_OK, intent)
        }
        // overridePendingTransition applies to the transition started by the finish call just
        // before it.
        finish()
        overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out)
    }
}
