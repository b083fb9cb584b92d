/*
 * Runs the terms-agreement step of signup: the user must accept seven terms and enter a partner
 * hospital code before moving on. The all-check button and the result from LawActivity both write
 * arrIsSelected and the all-check state, and btnAgreeok's selected look tracks whether both
 * conditions hold. Tapping agree sends the lowercased code to the server through sendHospitalCert,
 * which routes on the returned statusCode. On "dataOK", instCheckSuccess copies the institute code
 * and name into the incoming custData and opens MemberBodyActivity.
 */
package com.fenretec.jihun.kinicare

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.model.CustDataModel
import com.fenretec.jihun.kinicare.model.InstituteModel
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_member_agree.*

class MemberAgreeActivity : BaseActivity() {

    // Holds one flag per term. It is sized 7 in onCreate, sent to LawActivity, and replaced
    // wholesale by the array LawActivity returns.
    lateinit var arrIsSelected: BooleanArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fabric Setting
        Fabric.with(this, Crashlytics())

        setStatusBar()
        setContentView(R.layout.activity_member_agree)

        createTitleBar("이용약관 동의", object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed() //뒤로가기 버튼 이벤트
            }
        })

        // Every term starts unchecked.
        arrIsSelected = BooleanArray(7, {false})

        btn_allcheck.setOnClickListener {
            // Toggles the all-check state. For example, if it was selected, it becomes false and
            // all seven flags are cleared.
            val bAllCheck = if(it.isSelected) false else true
            it.isSelected = bAllCheck
            for(index in 0 until arrIsSelected.size) {
                arrIsSelected[index] = bAllCheck
            }

            // The agree button looks active only when all terms are checked and the code is
            // non-empty.
            btnAgreeok.isSelected = (bAllCheck && hospCd.text.toString().length > 0)
        }

        // On Done, the underline is activated when the code has text, and its error state is
        // cleared. Returning false lets the default Done handling run; any other action returns
        // true and is consumed.
        hospCd.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                img_line.isActivated = !(hospCd.text.toString().length==0)
                img_line.isSelected = false

                btnAgreeok.isSelected = (btn_allcheck.isSelected && hospCd.text.toString().length > 0)

                return@OnEditorActionListener false
            }
            true
        })

        btnAgreement.setOnClickListener {
            val intent = Intent(this, LawActivity::class.java)
            intent.putExtra("position", "fromfirst")
            intent.putExtra("isSelected", arrIsSelected)
            // The result arrives in onActivityResult, which does not check the request code.
            startActivityForResult(intent, Constants.REQUEST_CODE)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }

        btnAgreeok.setOnClickListener {
            // The code is checked before the terms, so an empty code with unchecked terms shows
            // only the code message.
            if(hospCd.text.toString().length == 0) {
                var toast: Toast = Toast.makeText(this, "제휴병원코드를 입력하세요", Toast.LENGTH_SHORT)
                toast.show()
                img_line.isActivated = false
                img_line.isSelected = true
                it.isSelected = false
            }else if(btn_allcheck.isSelected == false)
            {
                var toast: Toast = Toast.makeText(this, "모든 이용약관에 동의해주세요", Toast.LENGTH_SHORT)
                toast.show()
                it.isSelected = false
            }else{
                sendHospitalCert()
            }
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK) {

            // lastIndexOf(false) is -1 only when no flag is false, e.g. seven trues give -1 and
            // select all-check. A missing result or extra yields null, which is not -1, so the
            // else branch clears both buttons.
            var lastUnchecked = data?.getBooleanArrayExtra("isSelected")?.lastIndexOf(false)

            if(lastUnchecked == -1) {
                btn_allcheck.isSelected = true
                btnAgreeok.isSelected = hospCd.text.toString().length > 0
            } else {
                btn_allcheck.isSelected = false
                btnAgreeok.isSelected = false
            }

            var arrAgreeData = data?.getBooleanArrayExtra("isSelected")
            // The previous flags are kept when no array comes back.
            if(arrAgreeData != null) arrIsSelected = arrAgreeData
        }
    }

    // Holds the last server response, which sendHospitalCert writes and instCheckSuccess reads.
    var instCertData: InstituteModel? = null


    private fun sendHospitalCert() {
        val service = HttpSendService.create()
        val requestHospCert_Info = InstituteModel()

        requestHospCert_Info.instAuthCd = hospCd.text.toString().toLowerCase()

        // subscribeOn moves the request to the IO scheduler, and observeOn delivers the result on
        // the main thread so the toasts and view updates are allowed.
        service.getInstituteAuthCheck(requestHospCert_Info)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer { t ->
                    instCertData = t

                    // A response without a statusCode is treated as a server failure.
                    if (null == instCertData?.statusCode) {
                        var toast = Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT)
                        toast.show()
                        return@Consumer
                    }

                    try {
                        // Status codes not listed here fall through with no feedback.
                        when(instCertData?.statusCode) {
                            "dataOK" -> {
                                instCheckSuccess()
                            }
                            "statOK" -> {
                                var toast = Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "UPDATE_SERVER", "ERROR_NEEDED_UPDATE" -> {
                                introMoveOut(this)
                            }
                            "ERROR_SESSION_KEY" -> {
                                sessionErrorOut(this)
                            }
                            "ERROR" -> {
                                var toast = Toast.makeText(this, instCertData?.statusValue as String, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        }
                    }
                    catch (e: Exception) {
                        Log.d("hjh + ", "Exception")
                        // Any exception thrown while handling the response is shown as its
                        // message.
                        var toast = Toast.makeText(this@MemberAgreeActivity, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                },
                        Consumer { t ->
                            Log.d("hjh", "Communication Error")
                            // Handles a failed request, showing the throwable's message.
                            var toast = Toast.makeText(this, t?.message.toString(), Toast.LENGTH_SHORT)
                            toast.show()
                        })
    }



    private fun instCheckSuccess() {

        // An empty jsonValue list means the code was rejected; the underline switches to its error
        // state and navigation stops.
        if (null != instCertData?.jsonValue &&
                instCertData?.jsonValue?.size == 0) {
            img_line.isActivated = false
            img_line.isSelected = true
            var toast = Toast.makeText(this, "병원코드가 잘못되었거나 만료되었습니다.", Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        if (null != instCertData?.jsonValue) {
            var instInfo = instCertData?.jsonValue?.get(0)
            if (null != instInfo?.instName) {
                var toast = Toast.makeText(this, "${instInfo?.instName}" + " 고객님 환영합니다.", Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        // The custData passed in by the launching screen gets the first institute entry's code and
        // name, then is forwarded with menuType 0.
        var custData = intent.getParcelableExtra("custData") as CustDataModel
        custData?.instCd = instCertData?.jsonValue?.get(0)?.instCd
        custData?.instName = instCertData?.jsonValue?.get(0)?.instName
        val intent = Intent(this, MemberBodyActivity::class.java)
        intent.putExtra("custData", custData)
        intent.putExtra("menuType", 0)
        startActivity(intent)
        overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
    }

}
