/*
 * Shows a screen driven only by vertical swipes: swipe up opens ExerciseRepTreatActivity sliding
 * in from below, and swipe down goes back. Every touch passes first through the
 * SimpleGestureFilter in dispatchTouchEvent. The title bar's back action jumps to
 * NewMainNutritionActivity with CLEAR_TOP and closes this screen.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.SimpleGestureFilter
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric

class ExerciseSleepActivity : BaseActivity() {
    lateinit var gesturefilter: SimpleGestureFilter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())

        setStatusBar(R.color.colorBlack)
        setContentView(R.layout.activity_exercise_sleep)
        createTitleBar("운동프로그램",View.OnClickListener{
            val intent = Intent(this, NewMainNutritionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        })

        // direction 1: swipe up, 2: swipe down
        gesturefilter = SimpleGestureFilter(this) { direction ->
            when(direction) {
                Constants.SWIPE_UP ->{
                    // This screen is not finished, so a swipe down in ExerciseRepTreatActivity,
                    // which calls onBackPressed there, returns here.
                    val intent = Intent(this@ExerciseSleepActivity, ExerciseRepTreatActivity::class.java)
                    startActivity(intent)
                    // An exit animation of 0 means this screen plays no exit animation while the
                    // new one slides up.
                    overridePendingTransition(R.anim.page_swipe_up_in, 0)
                }
                Constants.SWIPE_DOWN ->{
                    onBackPressed()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Only delegates to super, so this screen uses the default exit transition rather than the
        // slide-down pair used by ExerciseRepTreatActivity.
        super.onBackPressed()
    }

    /**
     * Same dispatch as in ExerciseRepTreatActivity: a recognised gesture reaches child views only
     * as a cancel and is consumed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (gesturefilter.onTouchEvent(ev)){
            ev?.action = MotionEvent.ACTION_CANCEL
            super.dispatchTouchEvent(ev)
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

}
