/*
 * Turns raw touch events into vertical swipe reports. The caller forwards each MotionEvent to
 * onTouchEvent. A down event records the start point, and a move event fills it in if it is still
 * zero. On up, the vertical travel is compared with the horizontal travel, and onGesture is called
 * with a swipe-up or swipe-down constant from Constants.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v4.view.GestureDetectorCompat
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent

import com.fenretec.jihun.kinicare.utils.Constants

class SimpleGestureFilter(con: Context, private val onGesture: (Int) -> Unit) : GestureDetector.SimpleOnGestureListener() {

    val context: Context = con
    val detector = GestureDetectorCompat(context, this)
    private var xFirst: Float = 0f
    private  var yFirst: Float = 0f
    private  var xSecond: Float = 0f
    private  var ySecond: Float = 0f

    fun onTouchEvent(event: MotionEvent?): Boolean {
        var ret = false

        when(event?.action){
            MotionEvent.ACTION_DOWN ->{
                ret = false
                yFirst = event.y
                xFirst = event.x
                Log.d("devlog", "touch down: $yFirst")
            }
            MotionEvent.ACTION_MOVE ->{
                // Start coordinates that are still zero are taken from the first move event. This
                // way a gesture has a start point even when the down event left them at zero.
                if(xFirst == 0f)
                    xFirst = event.x
                if(yFirst == 0f)
                    yFirst = event.y
                ret = false
            }

            MotionEvent.ACTION_UP ->{
                ySecond = event.y
                xSecond = event.x
                Log.d("devlog", "touch xstart: $xFirst")
                Log.d("devlog", "touch xend: $xSecond")
                Log.d("devlog", "touch ystart: $yFirst")
                Log.d("devlog", "touch yend: $ySecond")

                // Sideways travel is measured as an absolute value, so left and right drift count
                // the same against the vertical travel.
                val distX = Math.abs(xSecond - xFirst)

                // 1: vertical swipe upwards, 2: vertical swipe downwards
                when{
                    // An upward swipe needs the finger to rise at least 20 pixels and further than
                    // it moved sideways. For example, a down at y 300 and an up at y 250 with 10
                    // of drift gives 50 > 10 and 50 >= 20, so SWIPE_UP is sent and true is
                    // returned.
                    yFirst - ySecond> distX && yFirst - ySecond >= 20 ->{
                        onGesture(Constants.SWIPE_UP)
                        ret = true
                    }

                    ySecond - yFirst > distX && ySecond - yFirst >= 20 ->{
                        onGesture(Constants.SWIPE_DOWN)
                        ret = true
                    }
                    // Vertical travel under 20 is only logged as a tap. Travel of 20 or more that
                    // does not exceed the sideways travel matches no branch. In both cases false
                    // is returned.
                    Math.abs(yFirst - ySecond) < 20 ->{
                        Log.d("devlog", "클릭이벤트로 처리")
                    }
                }
            }
        }

        return ret
    }
}
