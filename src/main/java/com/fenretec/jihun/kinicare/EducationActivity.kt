/*
 * Shows a list of education items split into two tabs, mandatory (type 1) and general (type 2).
 * Tapping a tab sends that type, with the stored customer index and session key, to
 * HttpSendService on an IO thread. The reply is handled on the main thread according to its status
 * code, and a successful reply rebuilds the list adapter. onCreate clicks the first tab itself, so
 * the type 1 request is sent as soon as the screen opens.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.EducateListAdapter
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.model.EducateModel

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_education.*

/*
* 교육 리스트
* */

class EducationActivity : BaseActivity() {

    private var adtEdu: EducateListAdapter? = null
    // The last accepted response, replaced only after the tab check in the success callback
    // passes.
    private var eduData: EducateModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())

        setStatusBar()
        setContentView(R.layout.activity_education)
        // The second listener goes home: the three flags together clear the whole task, so
        // NewMainMissionActivity is left as its only activity.
        createTitleBar("교육", View.OnClickListener { onBackPressed() }, View.OnClickListener {
            val intent = Intent(this, NewMainMissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })

        list_educate.layoutManager = LinearLayoutManager(this)
        list_educate.setHasFixedSize(true)
        btn_needed_edu.setOnClickListener {
            getEducationData(1)
            // Setting the selection right after the request is safe for the stale-reply check,
            // because observeOn posts the reply to the main looper, which runs it only after this
            // click handler returns.
            it.isSelected = true
            btn_normal_edu.isSelected = false
        }
        btn_normal_edu.setOnClickListener {
            getEducationData(2)
            it.isSelected = true
            btn_needed_edu.isSelected = false
        }

        // Triggers the first load; without it the list stays empty until a tab is tapped.
        btn_needed_edu.callOnClick()
    }

    private fun getEducationData(menuType: Int) {
        val service = HttpSendService.PortFactory.create()
        val eduModel = EducateModel()
        eduModel.eduType = menuType.toString()
        // Missing keys become empty strings, which are still sent to the server.
        eduModel.custIdx = pref.getString("CustIdx", "")
        eduModel.sessionKey = pref.getString("SessionKey", "")

        service.getEducationData(eduModel)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { data ->
                    // A reply for the tab that is no longer selected is dropped.
                    if (btn_needed_edu.isSelected != (menuType == 1)) return@subscribe
                    eduData = data
                    // A reply without a status code is reported as a server fault and leaves the
                    // current list unchanged.
                    if (eduData?.statusCode == null) {
                        Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                        return@subscribe
                    }
                    try {
                        // Status codes not listed here are ignored without any message.
                        when (eduData?.statusCode) {
                            "dataOK" -> eduProcess()
                            "statOK" -> Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                            "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> introMoveOut(this)
                            "ERROR" -> Toast.makeText(this, eduData?.statusValue as String, Toast.LENGTH_SHORT).show()
                            "ERROR_SESSION_KEY" -> sessionErrorOut(this)
                        }
                    } catch (e: Exception) {
                        Log.d("dev + ", "Exception")
                        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                },
                {
                    // Network or parsing failures end the stream here and leave the list
                    // unchanged.
                    Log.d("dev", "Communication Error")
                    Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()
                }
            )
    }

    private fun eduProcess() {
        // A new adapter is built for every successful response. The click lambda reads the list
        // the adapter shows, not a later response in the eduData field.
        val shown = eduData
        adtEdu = EducateListAdapter(this, shown) {
            // Taps on rows whose item or eduCd is missing are ignored.
            if (shown?.jsonValue?.get(it)?.eduCd != null) {
                var intent = Intent(this, WebNotSubActivity::class.java)
                intent.putExtra("eduCd", (shown?.jsonValue?.get(it)?.eduCd))
                startActivity(intent)
                overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
            }
        }
        list_educate.adapter = adtEdu
    }
}
