/*
 * Extends the platform ProgressBar to draw a text label centred over its normal drawing. Each
 * constructor builds the same text Paint from a font and a dimension resource, and reads a colour
 * resource. setProgress updates the bar and turns the new value into the label through
 * textSetting, which onDraw then paints; setTextColor changes only the label's Paint.
 */
package com.fenretec.jihun.kinicare.component

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.widget.ProgressBar

import com.fenretec.jihun.kinicare.R

@SuppressLint("AppCompatCustomView")
class CircularProgressbar : ProgressBar {

    var textPaint : Paint

    /**
     * Has no initial value and onDraw reads it, so it must be set through setProgress or
     * textSetting before the first draw, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var text      : String

    var intColor : Int = 0



    /**
     * Passes a null AttributeSet to the superclass.
     */
    constructor(context: Context) : super (context,null){

        val updatedProgressSize = resources.getDimensionPixelSize(R.dimen.progressfontSize)

        textPaint = Paint()
        textPaint.typeface = ResourcesCompat.getFont(context,R.font.nanum_regular)
        textPaint.textSize = updatedProgressSize.toFloat()

        intColor = ContextCompat.getColor(context, R.color.colorNormal)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super (context,attributeSet,0){

        val updatedProgressSize = resources.getDimensionPixelSize(R.dimen.progressfontSize)

        textPaint = Paint()
        textPaint.typeface = ResourcesCompat.getFont(context,R.font.nanum_regular)
        textPaint.textSize = updatedProgressSize.toFloat()

        intColor = ContextCompat.getColor(context, R.color.colorNormal)
    }


    constructor(context: Context, attributeSet: AttributeSet, defStyle : Int)
            : super (context,attributeSet,defStyle){
        val updatedProgressSize = resources.getDimensionPixelSize(R.dimen.progressfontSize)

        textPaint = Paint()
        textPaint.typeface = ResourcesCompat.getFont(context,R.font.nanum_regular)
        textPaint.textSize = updatedProgressSize.toFloat()

        intColor = ContextCompat.getColor(context, R.color.colorNormal)
    }


    /**
     * The text is drawn after super.onDraw so it sits on top of the bar. Centring subtracts the
     * text bounds' centre from the view centre.
     */
    @Synchronized override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val rect = Rect()
        textPaint.getTextBounds(text,0,text.length,rect)
        val x = (width / 2) - rect.centerX()
        val y = (height/2) - rect.centerY()

        canvas?.drawText(text,x.toFloat(),y.toFloat(),textPaint)

    }

    @Synchronized override fun setProgress(progress: Int) {
        // On API 24 and above the two-argument overload animates the change, while older versions
        // set the value directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            super.setProgress(progress, true)
        else
            super.setProgress(progress)

        // The label is the raw integer, with no percent sign and no scaling by max.
        textSetting(progress.toString())
    }

    /**
     * Stores the label that the next onDraw paints.
     */
    @Synchronized fun textSetting(newText : String){
        text = newText
        drawableStateChanged()
    }

    /**
     * Only the label's colour changes; the bar's own drawable is left as it is.
     */
    fun setTextColor(color : Int){
        textPaint.color = color
        drawableStateChanged()
    }


}
