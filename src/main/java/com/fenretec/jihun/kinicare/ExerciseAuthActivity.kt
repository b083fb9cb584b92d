/*
 * Asks the user to confirm medical staff approval and accept the exercise terms for the program
 * whose progCd arrives in the launching intent, then reports the outcome to the caller as an
 * activity result. The yes button only proceeds when the terms toggle is selected. It then sends
 * the session key, customer index, institution code and progCd from preferences to the server. A
 * "statOK" reply returns RESULT_OK with the same progCd and closes the screen. The no button and
 * the back key set RESULT_CANCELED.
 */
package com.fenretec.jihun.kinicare

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.model.ExerciseModel

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_exercise_auth.*

class ExerciseAuthActivity : BaseActivity() {

    // Read from the launching intent in onCreate. It may be null if the extra is absent, and the
    // same value is both sent to the server and handed back in the result.
    var progCd:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorBackAuth)
        setContentView(R.layout.activity_exercise_auth)

        progCd = intent.getStringExtra("progCd")
        Log.d("hjh", "ProgCd" + progCd)

        createTitleBar("운동프로그램", View.OnClickListener {
            onBackPressed()
        })

        // These two selected flags only set the buttons' starting appearance. The click handlers
        // below do not read them.
        btn_approval_yes.isSelected = true
        btn_approval_no.isSelected = false

        btn_approval_no.setOnClickListener {
            Toast.makeText(
                    this,
                    "해당 병원의 의료진의 승인을 받고 운동을 시작해 주세요.",
                    Toast.LENGTH_SHORT
            ).show()
            // Sets the result but does not finish, so the screen stays open. If the user then
            // leaves with back, onBackPressed sets the same result again.
            setResult(Activity.RESULT_CANCELED)
        }

        btn_approval_yes.setOnClickListener {
            // The terms toggle must be on before any request is sent. Otherwise the user only sees
            // a toast.
            if(!btn_exer_agree.isSelected){
                Toast.makeText(
                        this,
                        "운동 약관을 동의해주세요.",
                        Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            sendExerAgree()
        }

        btn_exer_agree.setOnClickListener { view ->
            view.isSelected = !view.isSelected
        }

        btn_agree_more.setOnClickListener {
            Toast.makeText(
                    this,
                    "운동약관페이지가 준비중입니다.",
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onBackPressed() {
        // Set before super.onBackPressed() finishes the activity, so the caller receives
        // RESULT_CANCELED rather than the default result.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    private fun sendExerAgree() {
        val service = HttpSendService.create()
        // Inside run, "this" is the ExerciseModel, so its fields are filled directly and the
        // activity must be named explicitly wherever a Context or the activity's own progCd is
        // needed.
        ExerciseModel().run {
            sessionKey = pref.getString("SessionKey", "")
            custIdx = pref.getString("CustIdx", "")
            instCd = pref.getString("InstCd", "")
            // The left side is the model's progCd. The right side reads the activity field set in
            // onCreate.
            progCd = this@ExerciseAuthActivity.progCd
            // The filled model itself is the request body. The call runs on an IO thread and
            // delivers results on the main thread.
            service.getExerciseAgree(this).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe({ respData ->

                        if(respData.statusCode == null) {
                            Toast.makeText(
                                    this@ExerciseAuthActivity,
                                    "서버에 문제가 있습니다.서버관리자에 문의하세요.",
                                    Toast.LENGTH_SHORT
                            ).show()
                            return@subscribe
                        }
                        try {
                            // Codes not listed here leave the screen as it is with no message.
                            when (respData.statusCode) {
                                "ERROR" -> {
                                    Toast.makeText(this@ExerciseAuthActivity, respData.statusValue as String, Toast.LENGTH_SHORT).show()
                                }
                                "ERROR_SESSION_KEY" -> {
                                    sessionErrorOut(this@ExerciseAuthActivity)
                                }
                                "ERROR_NEEDED_UPDATE" -> {
                                    introMoveOut(this@ExerciseAuthActivity)
                                }
                                "UPDATE_SERVER" -> {
                                    introMoveOut(this@ExerciseAuthActivity)
                                }
                                "dataOK" -> {
                                    Toast.makeText(
                                            this@ExerciseAuthActivity,
                                            "서버 리턴타입이 잘못되었습니다.",
                                            Toast.LENGTH_SHORT
                                    ).show()
                                }
                                "statOK" -> {
                                    // The caller receives the same progCd it passed in, so it can
                                    // tell which program was approved.
                                    val returnIntent = Intent()
                                    returnIntent.putExtra("progCd", this@ExerciseAuthActivity.progCd)
                                    setResult(Activity.RESULT_OK, returnIntent)
                                    finish()
                                }
                            }
                        } catch (e: Exception) {
                            // Also covers a statusValue that is not a String in the "ERROR"
                            // branch, whose cast fails and lands here.
                            Log.d("hjh + ", "Exception")
                            Toast.makeText(this@ExerciseAuthActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                        }
                    },{ err ->
                        Log.d("hjh", "Communication Error")
                        Toast.makeText(
                                this@ExerciseAuthActivity,
                                err.message.toString(),
                                Toast.LENGTH_SHORT
                        ).show()
                    })
        }
    }
}
