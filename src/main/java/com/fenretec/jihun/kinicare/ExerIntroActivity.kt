/*
 * Shows the image for the current exercise page for three seconds, or until it is tapped, then
 * opens ExerContentActivity with the page index advanced by one. The index, exercise number and
 * page list come in as intent extras and are passed on. The countdown timer is shared state:
 * onCreate starts it, a tap cancels it before moving on, and onDestroy cancels it so it cannot
 * fire after the screen is gone.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.ImageView

import com.crashlytics.android.Crashlytics
import com.squareup.picasso.Picasso
import com.fenretec.jihun.kinicare.model.exerciseList
import com.fenretec.jihun.kinicare.utils.Ututils

import io.fabric.sdk.android.Fabric

class ExerIntroActivity : BaseActivity() {

    var currentIdx:Int = 0
    var exerciseNum:String? = null
    var exerpageList:ArrayList<exerciseList>? = null

    lateinit var timer:CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorBlackBtn)
        setContentView(R.layout.activity_exer_intro)

        currentIdx = intent.getIntExtra("currentIdx", 0)
        exerciseNum = intent.getStringExtra("exerciseNum")
        exerpageList = intent.getParcelableArrayListExtra("exerpageList")

        // Nothing is loaded when the list is missing; otherwise currentIdx must be a valid index
        // into it.
        if ( exerpageList != null ) {
            Log.d("hjh", "currentIdx:$currentIdx....${exerpageList!![currentIdx].index}")

            var imgContUrl = Ututils.partUrl(exerpageList!![currentIdx].img)
            Log.d("hjh", "imgContUrl:$imgContUrl")

            Picasso.with(this)
                .load(imgContUrl)
                .into(findViewById<ImageView>(R.id.img_cont))
        }

        // 카운트다운 Init
        timer = object : CountDownTimer(3000, 1000) {
            // After 3000 ms, ticking every 1000 ms, the timer moves on exactly as a tap would.
            override fun onFinish() {
                Log.d("hjh", "finished")
                nextPageMove()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 2500 ms remaining logs 2.
                Log.d("hjh", "${millisUntilFinished / 1000}")
            }
        }
        // 타이머 구동
        timer.start()

        findViewById<ImageView>(R.id.img_cont).setOnClickListener {
            // 타이머 중단
            timer.cancel()
            nextPageMove()
        }
    }

    private fun nextPageMove() {
        // A second tap before this screen is gone starts nothing more.
        if (isFinishing) return
        // The content screen receives the index one past the page shown here.
        currentIdx += 1
        var intent = Intent(this@ExerIntroActivity, ExerContentActivity::class.java)
        intent.putExtra("currentIdx", currentIdx)
        intent.putExtra("exerciseNum", exerciseNum)
        intent.putParcelableArrayListExtra("exerpageList", exerpageList)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }
}
