package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v4.view.GestureDetectorCompat
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Routes MotionEvents through a GestureDetector and reports vertical swipes via onGesture (1 = up,
 * 2 = down); proceedAct holds the direction decided by the first scroll of a gesture.
 */
class SwipeGesture(con: Context, private val onGesture: (Int) -> Unit) : GestureDetector.SimpleOnGestureListener()
{
    //onGesture ==> 1 : SWIPE_UP, 2 : SWIPE_DOWN
    //onFling ==> SWIPE_UP,     SWIPE_DOWN
    val context: Context = con
    enum class ActionType { ActionNone, ActionScroll, ActionSwipeUp, ActionSwipeDown }
    private val detector = GestureDetectorCompat(context, this)
    var proceedAct = ActionType.ActionNone  // 총 제스쳐 최초 방향성 저장

    // OnTouch핸들러에서 호출하여 제스쳐 이벤트를 전달한다.
    //scroll 이냐, upSwipe, downSwipe이냐 분류한다. 이를 외부로 공지 onGesture()
    //scroll로 판정한경우 proceedAct값을 조정함

    fun onTouchEvent(event: MotionEvent?): Boolean {
        // A new gesture starts unclassified, even when the last one ended without a fling.
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) proceedAct = ActionType.ActionNone
        return detector.onTouchEvent(event)
    }

    //gesture 4방향 GestureDetector ==> onDown, ShowPress, SingleTapUp, Scroll, onLongPreess, onFling
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        //onScroll에서 정해진 proceedAct가 있으면 그 방향으로 공지하고 초기화
        Log.d("hjh", "onFling velocityX:"+velocityX+",,velocityY:"+velocityY +", e1.x:${e1?.x},e2.x:${e2?.x}..e1.y:${e1?.y}...e2.y:${e2?.y}")
        val absx = Math.abs(velocityX)
        val absy = Math.abs(velocityY)
        when (proceedAct){
            ActionType.ActionNone -> {
                // A tie between horizontal and vertical speed counts as horizontal, so no callback
                // is made.
                if ( (absy - absx) > 0) {
                    // Positive velocityY means the finger moved down the screen, so it reports 2
                    // (down).
                    if (velocityY > 0)
                        onGesture(2)
                    else
                        onGesture(1)
                    return true
                }
            }
            // A direction already fixed by onScroll wins over the fling's own velocity, and is
            // cleared so the next gesture starts fresh.
            ActionType.ActionSwipeUp -> {
                proceedAct = ActionType.ActionNone
                onGesture(1)
                return true
            }
            ActionType.ActionSwipeDown -> {
                proceedAct = ActionType.ActionNone
                onGesture(2)
                return true
            }
            else -> {}
        }
        // Reached for ActionScroll or a mostly horizontal fling; the state is reset so the next
        // gesture is classified again.
        proceedAct = ActionType.ActionNone
        return super.onFling(e1, e2, velocityX, velocityY)  //default 처리
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        Log.d("hjh", "onScroll distanceX:$distanceX, distY:$distanceY...proceed:$proceedAct")
        // Only the first scroll event of a gesture sets the direction; later events keep it until
        // onFling or the next gesture's down resets it.
        when (proceedAct){
            ActionType.ActionNone -> {
                // distanceY is the previous Y minus the current Y, so a positive value means the
                // finger moved up. Equal distances fall to ActionScroll.
                if(Math.abs(distanceY)>Math.abs(distanceX)){
                    //Swipe방향을 정함. 수직방향..
                    val diry = if (distanceY > 0) 1 else if (distanceY < 0) 0 else -1
                    if (diry == 1)
                        proceedAct = ActionType.ActionSwipeUp
                    else if (diry == 0)
                        proceedAct = ActionType.ActionSwipeDown
                }else
                    proceedAct = ActionType.ActionScroll  //수평방향으로 간격차가 있다. 이를 스크롤로 봄.
            }
            else -> {}
        }
        return super.onScroll(e1, e2, distanceX, distanceY)
    }

    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
        //default로 처리
        Log.d("hjh", "onSingleTapConfirm")
        return super.onSingleTapConfirmed(e)
    }
    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        Log.d("hjh", "onSingleTapUP")
        return super.onSingleTapUp(e)
    }

}
