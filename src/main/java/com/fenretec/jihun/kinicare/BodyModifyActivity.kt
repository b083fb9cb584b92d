/*
 * Lets the user edit their height and weight and send the change to the server. onCreate fills the
 * two fields from the "custBodyData" extra and wires the keyboard Done actions and the buttons.
 * buttonNextCheck recomputes which button is highlighted from the current text of both fields.
 * When both fields are filled, the confirm tap calls sendModifyBody. That method builds a JSON
 * body and encrypts it with the stored shared key. It posts the body along with the stored
 * customer index and session key, then turns the server's status code into a toast or a navigation
 * step.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.model.CustDataModel
import com.fenretec.jihun.kinicare.model.CustomerModel
import com.fenretec.jihun.kinicare.utils.AES256Cipher

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_body_modify.*

class BodyModifyActivity : BaseActivity() {

    // Set once in onCreate from the intent extra. If the extra is missing, it stays null and both
    // fields start empty.
    var custData: CustDataModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar()
        setContentView(R.layout.activity_body_modify)
        // The left listener goes back. The right listener starts NewMainMissionActivity in a fresh
        // task that clears the existing back stack, then finishes this screen.
        createTitleBar("신체정보 수정", View.OnClickListener { onBackPressed() }, View.OnClickListener {
            var intent = Intent(this, NewMainMissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })

        btn_cancel.setOnClickListener { onBackPressed() }

        custData = intent.getParcelableExtra<CustDataModel>("custBodyData")
        if( custData?.custHeight != null ) {
            height.setText(custData?.custHeight)
        }

        if( custData?.custWeight != null ) {
            weight.setText(custData?.custWeight)
        }

        // On Done, the underline is activated only if the field has text, and its error highlight
        // is cleared. Returning false leaves the event unconsumed so the default Done handling
        // still runs. Every other action returns true and is consumed.
        height.setOnEditorActionListener { textView, i, keyEvent ->
            when(i) {
                EditorInfo.IME_ACTION_DONE -> {
                    img_line_height.isActivated = textView.text.toString().length > 0
                    img_line_height.isSelected = false
                    buttonNextCheck()
                    false
                }
                else -> true
            }

        }

        // Same handling as the height field, applied to the weight underline.
        weight.setOnEditorActionListener { textView, i, keyEvent ->
            when(i) {
                EditorInfo.IME_ACTION_DONE -> {
                    img_line_weight.isActivated = textView.text.toString().length > 0
                    img_line_weight.isSelected = false
                    buttonNextCheck()
                    false
                }
                else -> true
            }

        }

        // Height is checked before weight. The first empty field shows a toast, gets an error
        // highlight and ends the tap, so each tap gives at most one message and nothing is sent.
        btn_confirm.setOnClickListener {
            if(height.text.toString().length == 0) {
                Toast.makeText(this, "키를 입력해 주세요", Toast.LENGTH_SHORT).show()
                img_line_height.isActivated = false
                img_line_height.isSelected = true
                buttonNextCheck()
                return@setOnClickListener
            }
            if(weight.text.toString().length == 0) {
                Toast.makeText(this, "몸무게를 입력해 주세요", Toast.LENGTH_SHORT).show()
                img_line_weight.isActivated = false
                img_line_weight.isSelected = true
                buttonNextCheck()
                return@setOnClickListener
            }

            sendModifyBody()

        }

        // This is the starting state even when both fields were prefilled. It is only recomputed
        // after a Done action or a rejected confirm tap.
        btn_cancel.isSelected = true
        btn_confirm.isSelected = false
    }


    // Exactly one of the two buttons is selected at a time. For example, height "170" with an
    // empty weight selects cancel, and filling the weight switches the selection to confirm.
    private fun buttonNextCheck() {
        btn_confirm.isSelected = height.text.toString().length > 0 && weight.text.toString().length > 0
        btn_cancel.isSelected = !btn_confirm.isSelected
    }


    private fun sendModifyBody() {
        var service: HttpSendService = HttpSendService.PortFactory.create()

        // All three values come from stored preferences and default to an empty string when
        // absent.
        var custIdx = pref.getString("CustIdx", "")
        var sharKey = pref.getString("SharedKey", "")
        var sesKey = pref.getString("SessionKey", "")

        // Only height and weight are set on the model, so only those two values go into the JSON
        // that is encrypted.
        var paramModel = CustomerModel()
        paramModel.personHeight = height.text.toString()
        paramModel.kgWeight = weight.text.toString()
        var paramStr = gson.toJson(paramModel)
        var cipherModel = CipherModel()
        cipherModel.custIdx = custIdx
        cipherModel.sessionKey = sesKey
        // An encoding exception is only logged, and the request below is sent anyway.
        try {
            if (sharKey != null) {
                cipherModel.paramData = AES256Cipher.AES_Encode(paramStr, sharKey)
            }
        } catch (e: Exception) {
            Log.d("hjh", "Exception:" + e.message)
        }
        // The call runs on the io scheduler and its results arrive on the main thread, where the
        // toasts and navigation can run.
        service.personalModify(cipherModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { response ->
                            if (response.statusCode != null) {
                                try {
                                    // statOK confirms the change and returns to the previous
                                    // screen. Both update codes go to introMoveOut and the
                                    // session-key error goes to sessionErrorOut. Any code not
                                    // listed does nothing.
                                    when (response.statusCode) {
                                        "statOK" -> {
                                            Toast.makeText(this, "개인정보가 정상적으로 수정되었습니다.", Toast.LENGTH_SHORT).show()
                                            onBackPressed()
                                        }
                                        "ERROR" -> {
                                            // The cast fails if statusValue is not a String. That
                                            // exception is caught below and its message is shown
                                            // as a toast.
                                            Toast.makeText(this, response.statusValue as String, Toast.LENGTH_SHORT).show()
                                        }

                                        "dataOK" -> {
                                            Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                        }

                                        "UPDATE_SERVER" -> {
                                            introMoveOut(this)
                                        }
                                        "ERROR_SESSION_KEY" -> {
                                            sessionErrorOut(this)
                                        }
                                        "ERROR_NEEDED_UPDATE" -> {
                                            introMoveOut(this)
                                        }
                                    }
                                } catch (e: Exception) {
                                    Log.d("hjh + ", "Exception")
                                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                // A response with no status code gets a generic server-problem
                                // toast.
                                Toast.makeText(this, "서버에 문제가 있습니다." + "서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                            }
                        },
                        { err ->
                            Log.d("hjh", "Communication Error")
                            // Transport or parsing failures show the error message as a toast.
                            Toast.makeText(this, err.message.toString(), Toast.LENGTH_SHORT).show()
                        }
                )
    }
}
