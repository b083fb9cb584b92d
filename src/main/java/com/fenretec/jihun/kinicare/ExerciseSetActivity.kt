/*
 * Lets the user pick one of four treatment programs, and routes them through ExerciseAuthActivity
 * when the choice needs approval. The "exerciseLevel" and "progCd" extras are written to the
 * "EXERCISE" preferences as soon as the screen opens. progSelected turns the 1-based progCd into a
 * button index. onClick keeps exactly one button selected, using the index stored in each tag. On
 * confirm, a changed selection or a true "isFirst" extra starts authorisation with request 2000;
 * otherwise the screen goes straight to ExerSymptomActivity. A successful result stores the
 * returned code and opens ExerciseProcActivity, while a cancel restores the last saved selection.
 */
package com.fenretec.jihun.kinicare

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

class ExerciseSetActivity : BaseActivity(), View.OnClickListener {
    lateinit var btnArrTreat: Array<Button>
    /**
     * Zero-based index into btnArrTreat, so progCd "1" maps to 0; -1 means no program is set.
     */
    var progSelIndex: Int = -1
    var exerciseLevel: String? = null
    var isFirst: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_exercise_set)
        setStatusBar(R.color.colorBlack)
        createTitleBar("운동프로그램",View.OnClickListener{onBackPressed()})

        isFirst = intent.getBooleanExtra("isFirst", false)
        exerciseLevel = intent.getStringExtra("exerciseLevel")
        var patDiseaseName = intent.getStringExtra("patDiseaseName")
        var progCd = intent.getStringExtra("progCd")

        var prefExercise = getSharedPreferences("EXERCISE", Activity.MODE_PRIVATE)
        var editor = prefExercise.edit()
        // A missing extra puts null, which SharedPreferences treats as removing that key.
        editor.putString("exerciseLevel", exerciseLevel)
        editor.putString("progCd", progCd)
        editor.apply()

        // The order fixes the codes: index + 1 is the progCd sent on, so btnCancer is "1" and
        // btnFinish is "4".
        btnArrTreat = arrayOf(findViewById<Button>(R.id.btnCancer),
                findViewById<Button>(R.id.btnSurgery),
                findViewById<Button>(R.id.btnRadiation),
                findViewById<Button>(R.id.btnFinish))

        val txvDiesase = findViewById<TextView>(R.id.txv_diesase)
        txvDiesase.text = patDiseaseName

        progSelected(progCd)

        for (i in btnArrTreat.indices) {
            // onClick reads the index back from the tag through toString and toInt.
            btnArrTreat[i].tag = i
            btnArrTreat[i].setOnClickListener(this)
        }

        val btnConfirm = findViewById<Button>(R.id.btn_confirm)
        btnConfirm.setOnClickListener {
            for (i in btnArrTreat.indices) {
                // onClick leaves at most one button selected, so at most one index matches. For
                // example, with progCd "2" preset, progSelIndex is 1; tapping btnFinish makes it 3
                // and sends progCd "4".
                if (btnArrTreat[i].isSelected && i != progSelIndex) {
                    isFirst = true
                    progSelIndex = i
                }
            }
            // isFirst may already be true from the extra, which forces authorisation even when the
            // selection is unchanged.
            if (isFirst) {
                val intent = Intent(this, ExerciseAuthActivity::class.java)
                intent.putExtra("progCd", (progSelIndex + 1).toString())
                startActivityForResult(intent, 2000)
            } else {
                val intent = Intent(this, ExerSymptomActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    private fun progSelected(progCd: String?) {
        if (progCd != null) {
            // progCd must be numeric, so "3" gives 2; a value outside 1 to 4 selects no button but
            // is still kept in progSelIndex.
            progSelIndex = progCd.toInt() - 1
            for (j in btnArrTreat.indices) {
                btnArrTreat[j].setSelected(progSelIndex == j)
            }
        }
    }

    override fun onClick(v: View?) {
        val i = v?.tag.toString().toInt()
        for (j in btnArrTreat.indices) {
            btnArrTreat[j].setSelected(i == j)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2000) {
            Log.d("hjh", "requestCode:" + requestCode)

            if (resultCode == Activity.RESULT_OK) {
                var progCd: String? = null
                if (data != null) {
                    progCd = data.getStringExtra("progCd")
                }
                // A null code leaves both the selection and progSelIndex as they were.
                progSelected(progCd)

                var prefExercise = getSharedPreferences("EXERCISE", Activity.MODE_PRIVATE)
                var editor = prefExercise.edit()
                // Overwrites the code saved in onCreate, so a later cancel restores this approved
                // program.
                editor.putString("progCd", progCd)
                editor.apply()

                val intent = Intent(this, ExerciseProcActivity::class.java)
                startActivityForResult(intent, 2001)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                val toast = Toast.makeText(this,"운동승인과정을 취소하였습니다. 다시시도하세요.",Toast.LENGTH_SHORT)
                toast.show()
                Log.d("hjh", "운동승인실패")

                var prefExercise = getSharedPreferences("EXERCISE", Activity.MODE_PRIVATE)
                // Reloads the last approved or preset code, undoing the user's unapproved tap and
                // resetting progSelIndex when the code is present.
                var progCd = prefExercise.getString("progCd", null)
                progSelected(progCd)


            }
        }

    }
}
