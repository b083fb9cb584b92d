/*
 * Lets the user pick an exercise stage from a horizontal list, saves it, and moves on to
 * ExerSymptomActivity. A stage saved earlier is read from the "EXERCISE" preferences as a string
 * and parsed to an Int. That value becomes the list's initial selection and also marks the next
 * button selected. The adapter's callback updates exerciseProcSel whenever the user taps a stage.
 * The next button treats 0 as no choice: it stays on this screen. Otherwise it stores the stage
 * and finishes this screen after starting the next one.
 */
package com.fenretec.jihun.kinicare

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.ProcListAdapter

import io.fabric.sdk.android.Fabric

class ExerciseProcActivity : BaseActivity() {
    /**
     * Exercise stage number, where 0 means none was chosen; the next button refuses to continue
     * while it stays 0.
     */
    var exerciseProcSel = 0    //운동단계

    lateinit var adtProcList: ProcListAdapter
    lateinit var prefExercise: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())

        setStatusBar(R.color.colorBlackBtn)
        setContentView(R.layout.activity_exercise_proc)
        createTitleBar("운동프로그램",View.OnClickListener{ onBackPressed() })

        prefExercise = getSharedPreferences("EXERCISE", Activity.MODE_PRIVATE)
        val exerciseLevel = prefExercise.getString("exerciseLevel", null)
        if (exerciseLevel != null) {
            // The stored value must be a decimal integer string, since toInt throws otherwise; a
            // stored "0" still selects the button, but a click is then rejected.
            exerciseProcSel = exerciseLevel.toInt()
            val btnNext = findViewById<Button>(R.id.btn_next)
            btnNext.isSelected = true
        }

        var recvProcList = findViewById<RecyclerView>(R.id.list_proc)
        recvProcList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The callback gets the stage the user tapped; it overwrites the preset value and
        // re-selects the next button in case an earlier rejected click cleared it.
        adtProcList = ProcListAdapter(this, exerciseProcSel) { item ->
            exerciseProcSel = item
            val btnNext = findViewById<Button>(R.id.btn_next)
            btnNext.isSelected = true
        }
        recvProcList.adapter = adtProcList

        val btnExercise = findViewById<Button>(R.id.btn_next)
        btnExercise.setOnClickListener { view ->
            if (exerciseProcSel == 0) {
                val toast = Toast.makeText(this, "운동단계를 선택해주세요.", Toast.LENGTH_SHORT)
                toast.show()
                val btnNext = findViewById<Button>(R.id.btn_next)
                btnNext.isSelected = false
            } else {
                val editor = prefExercise.edit()
                editor.putString("exerciseLevel", exerciseProcSel.toString())
                // apply writes to disk in the background, but the in-memory preferences change at
                // once, so the next screen can read the new level straight away.
                editor.apply()

                val intent = Intent(this, ExerSymptomActivity::class.java)
                startActivity(intent)
                // Finishing removes this screen from the back stack, so going back from the
                // symptom screen does not return here.
                finish()
            }
        }

    }
}
