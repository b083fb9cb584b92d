/*
 * Draws a circular progress ring as a custom View: a full background oval, a foreground arc whose
 * sweep is proportional to progress over progressmax, and the whole-number progress centred as
 * text. Attributes from the CircularProgressBar styleable seed the fields and the two stroke
 * Paints in init. onMeasure fits rectF inside the view, and onDraw reads rectF, progress,
 * startAngle and rightToLeft on each frame. setProgress, setProgressWithAnimation and the setters
 * change that shared state and request a redraw, and each ValueAnimator frame feeds back through
 * setProgress. In indeterminate mode a Handler keeps posting indeterminateModeRunnable, which
 * swings progress between 0 and progressmax while turning startAngle; onDetachedFromWindow stops
 * both the animator and the pending posts.
 */
package com.fenretec.jihun.kinicare.component

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.View

import com.fenretec.jihun.kinicare.R

class CircularProgress(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {


    var DEFAULT_ANIMATION_DURATION : Long = 1000
    var DEFAULT_MAX_VALUE          : Float = 100f
    /**
     * 270 degrees points to the top of the circle, since Canvas angles start at 3 o'clock and grow
     * clockwise.
     */
    var DEFAULT_START_ANGLE        : Float = 270f

    var progress                   : Float = 0f
    var progressmax                : Float = DEFAULT_MAX_VALUE

    var startAngle                 : Float = DEFAULT_START_ANGLE

    var indeterminateMode          : Boolean = false

    /**
     * Defaults come from dimension resources and are replaced by the XML attributes in init when
     * those are given.
     */
    var strokeWidth                : Float = resources.getDimension(R.dimen.default_stroke_width)
    var backStrokeWidth            : Float = resources.getDimension(R.dimen.default_background_stroke_width)

    var color                      : Int = Color.BLACK
    var backColor                  : Int = Color.GRAY

    /**
     * true gives a positive sweep (clockwise) and false a negative one (counter-clockwise);
     * indeterminate mode flips it on each pass.
     */
    var rightToLeft                : Boolean = false

    /**
     * Bounds of the ring, rebuilt in onMeasure and shared by drawOval and drawArc.
     */
    var rectF                      : RectF = RectF()
    var backPaint                  : Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var forePaint                  : Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var textPaint                  : Paint = Paint()

    /**
     * Only the latest animator is kept; starting a new one cancels the previous one first.
     */
    var progressAnimator           : ValueAnimator? = null

    var indeterminateModeHandler   : Handler? = null

    var progressChangeListener                : ProgressChangeListener?        = null
    var indeterminateModeChageListener        : IndeterminateModeChangeListener? = null

    init{
        // Each attribute falls back to the field's current value when it is absent from XML, and
        // the TypedArray is recycled in finally even if a read throws.
        val typedArray = context.theme.obtainStyledAttributes(attributeSet,R.styleable.CircularProgressBar,0,0)

        try {
            progress            = typedArray.getFloat(R.styleable.CircularProgressBar_cpb_progress,progress)
            progressmax         = typedArray.getFloat(R.styleable.CircularProgressBar_cpb_progress_max,progressmax)
            indeterminateMode   = typedArray.getBoolean(R.styleable.CircularProgressBar_cpb_indeterminate_mode,indeterminateMode)
            strokeWidth         = typedArray.getDimension(R.styleable.CircularProgressBar_cpb_progressbar_width,strokeWidth)
            backStrokeWidth     = typedArray.getDimension(R.styleable.CircularProgressBar_cpb_background_progressbar_width,backStrokeWidth)
            color               = typedArray.getInt(R.styleable.CircularProgressBar_cpb_progressbar_color,color)
            backColor           = typedArray.getInt(R.styleable.CircularProgressBar_cpb_background_progressbar_color,backColor)
        }finally {
            typedArray.recycle()
        }

        backPaint.color       = backColor
        backPaint.style       = Paint.Style.STROKE
        backPaint.strokeWidth = backStrokeWidth

        forePaint.color       = color
        forePaint.style       = Paint.Style.STROKE
        forePaint.strokeWidth = strokeWidth


        textPaint.typeface = ResourcesCompat.getFont(context,R.font.nanum_regular)

        textPaint.textSize = resources.getDimensionPixelSize(R.dimen.progressfontSize).toFloat()


        // Only the foreground arc gets rounded ends; the background keeps the default butt cap.
        forePaint.strokeCap   = Paint.Cap.ROUND

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Starts the looping animation when the XML attribute turned the mode on.
        if(indeterminateMode)
            enableIndeterminateMode(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops any running animation and any pending indeterminate post, so neither runs for a
        // detached view.
        if(progressAnimator != null && progressAnimator != null)
            progressAnimator!!.cancel()


        if(indeterminateModeHandler != null && indeterminateModeHandler != null)
            indeterminateModeHandler!!.removeCallbacks(indeterminateModeRunnable)

    }

    override fun onDraw(canvas: Canvas?) {

        super.onDraw(canvas)

        var angle : Float

        canvas?.drawOval(rectF,backPaint)

        // Progress is first scaled to 0-100, then turned into signed degrees. For example,
        // progress 30 of max 60 gives 50, which becomes -180 when rightToLeft is false: a half
        // ring drawn counter-clockwise from startAngle.
        angle = (progress * DEFAULT_MAX_VALUE) / progressmax

        angle = if(rightToLeft)
                angle.times(360).div(100)
        else
                angle.times(-360).div(100)

        canvas?.drawArc(rectF,startAngle,angle,false,forePaint)

        // The label truncates toward zero, so 99.9 shows as 99.
        val progressText = progress.toInt().toString()

        val rect = Rect()
        textPaint.getTextBounds(progressText,0,progressText.length,rect)

        // drawText positions the baseline origin and the bounds are relative to it, so subtracting
        // the bounds' centre from the view centre centres the glyphs.
        val x = (width / 2) - rect.centerX()
        val y = (height/2) - rect.centerY()
        canvas?.drawText(progressText,x.toFloat(),y.toFloat(),textPaint)
    }



    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultWidth  = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val defaultHeight = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)

        // the longer side is offset so the circle stays centered
        val x        = if(defaultWidth > defaultHeight) defaultWidth - defaultHeight else 0
        val y        = if(defaultWidth > defaultHeight) 0 else defaultHeight - defaultWidth

        setMeasuredDimension(defaultWidth, defaultHeight)

        // The ring is inset by half the wider stroke so neither ring is clipped at the view edges.
        val highStrokeWidth = if(strokeWidth > backStrokeWidth)
                               strokeWidth
                               else
                               backStrokeWidth
        // For example, with a 300x200 view and a 10px widest stroke, x=100, so left=50+5=55 and
        // top=0+5=5, giving rectF (55,5,245,195), a 190px square centred in the view. x/2 is
        // integer division, so an odd difference drops half a pixel.
        val left     = x / 2 + highStrokeWidth / 2
        val top      = y / 2 + highStrokeWidth / 2
        rectF.set(left,
                top,
                defaultWidth - left,
                defaultHeight - top )
    }

    fun setProgress(fprogress : Float, fromAnimation : Boolean = false){
        // Outside calls cancel a running animation and, if the mode is on, leave indeterminate
        // mode. Animation frames pass true so they don't cancel themselves.
        if(!fromAnimation)
            if(progressAnimator != null){
                if(progressAnimator != null)
                    progressAnimator!!.cancel()

                if(indeterminateMode)
                    enableIndeterminateMode(false)
            }

        // Only the upper bound is clamped; values below 0 are kept.
        progress = if(fprogress <= progressmax) fprogress else progressmax

        // The listener gets the raw argument, not the clamped value.
        progressChangeListener?.onProgressChanged(fprogress)
        invalidate()
    }

    fun setProgressMax(max : Float){
        // Negative values fall back to DEFAULT_MAX_VALUE, zero is kept, and the current progress
        // is not clamped again.
        progressmax = if(max>=0) max else DEFAULT_MAX_VALUE
        reDraw()
    }

    fun setProgressBarWidth(width : Float){
        strokeWidth = width
        forePaint.strokeWidth = width
        reDraw()
    }

    fun setBackProgressBarWidth(width : Float){
        backStrokeWidth = width
        backPaint.strokeWidth = width
        reDraw()
    }

    fun ColorSet(newColor : Int){
        color = newColor
        forePaint.color = newColor
        reDraw()
    }

    fun backColor(newColor : Int){
        backColor = newColor
        backPaint.color = newColor
        reDraw()
    }

    /**
     * requestLayout makes onMeasure rebuild rectF with the current stroke widths before the next
     * draw.
     */
    fun reDraw(){
        requestLayout()
        invalidate()
    }

    fun setProgressWithAnimation(fprogress: Float, duration: Long){

        if(progressAnimator != null && progressAnimator != null)
            progressAnimator!!.cancel()

        // The animation starts from the current progress, so the ring moves on from where it is.
        progressAnimator = ValueAnimator.ofFloat(progress, fprogress)

        if(progressAnimator != null)
        progressAnimator!!.duration = duration

        if(progressAnimator != null)
            progressAnimator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator?) {

                // The animated value is a Float, read back through its string form.
                val progressValue = animator!!.animatedValue.toString().toFloat()

                // Passing true keeps setProgress from cancelling this very animator.
                setProgress(progressValue,true)

                if(indeterminateMode){
                    // In indeterminate mode the whole arc also turns. For example, progressValue
                    // 50 gives 180 degrees, which is -180 when rightToLeft is false, so startAngle
                    // becomes 90.
                    val angle : Float = (progressValue * 360) / 100
                    val rAngle : Float = if(!rightToLeft) -angle else angle

                    startAngle = DEFAULT_START_ANGLE + rAngle
                }

            }
        })

        if(progressAnimator != null) progressAnimator!!.start()

    }

    fun enableIndeterminateMode(enable : Boolean){

        indeterminateMode = enable
        if(indeterminateModeChageListener != null)
            indeterminateModeChageListener!!.onModeChange(indeterminateMode)


        // Set to true so the runnable's first flip makes it false, and the first pass animates up
        // to progressmax.
        rightToLeft     = true

        startAngle = DEFAULT_START_ANGLE

        if(indeterminateModeHandler != null)
            indeterminateModeHandler!!.removeCallbacks(indeterminateModeRunnable) //무한으로 돌알 핸들러 삭제

        if(progressAnimator != null)
            progressAnimator!!.cancel()

        // A no-argument Handler binds to the calling thread's Looper, so this must run on a thread
        // that has one, such as the UI thread.
        indeterminateModeHandler = Handler()

        // Turning the mode off resets progress to 0 by the animation path, which skips
        // setProgress's cancel step.
        if(indeterminateMode){
            if(indeterminateModeHandler!= null)
                indeterminateModeHandler!!.post(indeterminateModeRunnable) //다시 애니메이션 게속 시작
        }else
            setProgress(0f,true)
    }

    /**
     * While the mode is on, it reposts itself every DEFAULT_ANIMATION_DURATION, turns rightToLeft
     * over and animates toward 0 or progressmax depending on it, so each pass runs back the other
     * way. Once the mode is off it stops rescheduling.
     */
    val indeterminateModeRunnable = object : Runnable {
        override fun run() {
            if(indeterminateMode){
               if(indeterminateModeHandler!= null)
                   // The runnable reposts itself before animating, so each cycle lasts
                   // DEFAULT_ANIMATION_DURATION, the same length as the animation it starts.
                   indeterminateModeHandler!!.postDelayed(this,DEFAULT_ANIMATION_DURATION)
                rightToLeft = !rightToLeft
                setProgressWithAnimation(if(rightToLeft) 0f else progressmax, DEFAULT_ANIMATION_DURATION)
            }
        }
    }

    fun setOnPorgressChangedListener(listener : ProgressChangeListener){
        progressChangeListener = listener
    }

    fun setOnIndeterminatedModeChangeListener(listener : IndeterminateModeChangeListener){
        indeterminateModeChageListener = listener
    }


    /**
     * Called on every setProgress, including each animation frame.
     */
    interface ProgressChangeListener{

        fun onProgressChanged(progress: Float)

    }

    /**
     * Called on every enableIndeterminateMode call with the new state, even when the state is
     * unchanged.
     */
    interface IndeterminateModeChangeListener{
        fun onModeChange(isEnable : Boolean)
    }

}
