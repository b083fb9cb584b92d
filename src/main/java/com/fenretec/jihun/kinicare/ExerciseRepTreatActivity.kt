/*
 * Shows a screen with three image buttons and routes vertical swipes: swipe down goes back with a
 * slide-down animation, and swipe up is only logged. Every touch first passes through the
 * SimpleGestureFilter in dispatchTouchEvent, so swipes are caught even when they start on a
 * button. The title bar's back action returns to NewMainNutritionActivity instead of the previous
 * screen. Each image button only shows a toast.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.SimpleGestureFilter
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric

class ExerciseRepTreatActivity : BaseActivity() {
    /**
     * Assigned in onCreate before any touch can arrive; dispatchTouchEvent reads it on every
     * event.
     */
    lateinit var gesturefilter: SimpleGestureFilter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())

        setStatusBar(R.color.colorBlack)
        setContentView(R.layout.activity_exercise_rep_treat)
        createTitleBar("운동프로그램",View.OnClickListener{
            val intent = Intent(this, NewMainNutritionActivity::class.java)
            // With CLEAR_TOP, if NewMainNutritionActivity is already in the task, every activity
            // above it is closed and it comes to the front; finish() also closes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        })

        // direction 1: swipe up, 2: swipe down
        gesturefilter = SimpleGestureFilter(this) { direction ->
            when(direction) {
                Constants.SWIPE_UP ->
                    Log.d("hjh", "Swipe Up Event")
                // Swipe down goes through onBackPressed, so it gets the same slide-down exit
                // animation as the system back key.
                Constants.SWIPE_DOWN ->
                    onBackPressed()
            }
        }

        val btnDiary = findViewById<ImageView>(R.id.img_btn_exerdiary)
        btnDiary.setOnClickListener {
            val toast = Toast.makeText(this,"운동일지메뉴는 준비중입니다...",Toast.LENGTH_SHORT)
            toast.show()
        }

        val btnBmiTreat = findViewById<ImageView>(R.id.img_btn_treat)
        btnBmiTreat.setOnClickListener {
            val toast = Toast.makeText(this,"신체정보변경 메뉴는 준비중입니다...",Toast.LENGTH_SHORT)
            toast.show()
        }

        val btnExerShop = findViewById<ImageView>(R.id.img_btn_exershop)
        btnExerShop.setOnClickListener {
            val toast = Toast.makeText(this,"운동샵메뉴는 준비중입니다...",Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super.onBackPressed has finished the activity, so the slide-down pair
        // replaces the default exit transition.
        overridePendingTransition(R.anim.page_swipe_down_in, R.anim.page_swipe_down_out)
    }

    /**
     * A recognised gesture reaches the child views as a cancel and is consumed, so they do not
     * also act on it. Otherwise the views get the event and their result is returned.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (gesturefilter.onTouchEvent(ev)){
            // If ev is null the action is left untouched, and super still receives the null event.
            ev?.action = MotionEvent.ACTION_CANCEL
            super.dispatchTouchEvent(ev)
            return true
        }
        return super.dispatchTouchEvent(ev)
    }
}
