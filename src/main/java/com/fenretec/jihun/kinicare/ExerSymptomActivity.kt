/*
 * Lets the user mark any of seven pre-exercise symptom buttons and then continue to the exercise
 * screen. Each button's click toggles its own selection and recomputes whether the next button is
 * selected, so that state always reflects whether at least one symptom is chosen. When it is, the
 * next button first sends the chosen button positions to the server and only moves on after a
 * "statOK" reply. Otherwise it opens the exercise screen directly. The server reply is handled on
 * the main thread, and each status code maps to a toast, a session or update exit, or navigation.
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
import com.fenretec.jihun.kinicare.model.ExerciseModel

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_exer_symptom.*

class ExerSymptomActivity : BaseActivity() {

    // The position of each button in this list is the symptom index sent to the server, so
    // changing the order here changes the data sent.
    private var arrBtnSymptom : ArrayList<Button> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorBlackBtn)
        setContentView(R.layout.activity_exer_symptom)

        createTitleBar("운동전 필수 체크", View.OnClickListener {
            onBackPressed()
        })

        arrBtnSymptom.addAll(arrayOf(
                btn_symptom_0,
                btn_symptom_1,
                btn_symptom_2,
                btn_symptom_3,
                btn_symptom_4,
                btn_symptom_5,
                btn_symptom_6
        ))

        // Every toggle rescans all seven buttons rather than keeping a counter, so the next button
        // stays correct however many times buttons are switched on and off.
        arrBtnSymptom.forEach {
            it.setOnClickListener { view->
                view.isSelected = !view.isSelected
                val checkSelected =
                        arrBtnSymptom.map { it2 -> it2.isSelected }
                btn_next.isSelected = checkSelected.contains(true)
            }
        }

        // Starts unselected because no symptom is chosen yet, so a tap on next with nothing marked
        // goes straight to the exercise.
        btn_next.isSelected = false

        // With any symptom selected the symptoms are sent first, otherwise go straight to the exercise
        btn_next.setOnClickListener {view ->
            if(view.isSelected) {
                sendSymptomRequest()
            }else{
                moveToExercise()
            }
        }
    }

    private fun sendSymptomRequest() {
        val service = HttpSendService.create()
        // Keeps the list positions of the selected buttons. For example, with buttons 1 and 4
        // selected this gives [1, 4].
        val selectedIdice = arrBtnSymptom.mapIndexed { index, it ->
            if(it.isSelected)  {
                index
            }else {
                null
            }
        }.filterNotNull()

        val reqData = ExerciseModel().apply {
            custIdx = pref.getString("CustIdx", "")
            sessionKey = pref.getString("SessionKey", "")
            Log.d("hjh", "selectedIdice:" + selectedIdice.size)
            // The indices are sent as one comma-separated string, such as "1,4" for the example
            // above.
            symptomIdxs = selectedIdice.joinToString(",")
        }

        // The request runs on an IO thread, and results come back on the main thread so the toasts
        // and activity changes below run on the UI thread.
        service.sendSymptomInfo(reqData).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ respData ->

                    if(respData?.statusCode == null) {
                        Toast.makeText(
                                this,
                                "서버에 문제가 있습니다.서버관리자에 문의하세요.",
                                Toast.LENGTH_SHORT
                        ).show()
                        // Stops here so the status switch below never runs with a missing code.
                        return@subscribe
                    }
                    try {
                        // Only "statOK" continues to the exercise screen. "dataOK" is treated as
                        // an unexpected reply type, and any code not listed does nothing.
                        when (respData.statusCode) {
                            "ERROR" -> {
                                Toast.makeText(this, respData.statusValue as String, Toast.LENGTH_SHORT).show()
                            }
                            "ERROR_SESSION_KEY" -> {
                                sessionErrorOut(this)
                            }
                            "ERROR_NEEDED_UPDATE" -> {
                                introMoveOut(this)
                            }
                            "UPDATE_SERVER" -> {
                                introMoveOut(this)
                            }
                            "dataOK" -> {
                                Toast.makeText(
                                        this,
                                        "서버 리턴타입이 잘못되었습니다.",
                                        Toast.LENGTH_SHORT
                                ).show()
                            }
                            "statOK" -> {
                                moveToExercise()
                            }
                        }
                    } catch (e: Exception) {
                        Log.d("hjh + ", "Exception")
                        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                },{ err ->
                    Log.d("hjh", "Communication Error")
                    Toast.makeText(
                            this,
                            err.message.toString(),
                            Toast.LENGTH_SHORT
                    ).show()
                })
    }

    private fun moveToExercise() {
        startActivity(Intent(this, ExerciseMainActivity::class.java))
        // Finishing removes this screen from the back stack, so pressing back from the exercise
        // screen does not return to the symptom check.
        finish()
    }
}
