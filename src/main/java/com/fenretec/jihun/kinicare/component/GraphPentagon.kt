/*
 * Custom view that draws a full-scale pentagon outline and, over it, a translucent filled pentagon
 * whose corners sit at the scores' distances. pentagon() builds both shapes from the view's
 * current size, so they follow layout changes. Corner i lies at angle -90° + 72°·i around the
 * centre, at score/100 of the radius.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.support.v4.content.ContextCompat
import android.view.View

import com.fenretec.jihun.kinicare.R

/**
 * Five-axis score graph: one corner per score, each 0 to 100, the first at the top and the rest
 * clockwise.
 */
class GraphPentagon(context: Context, private val scores: ArrayList<Int>) : View(context) {
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val scorePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = 2 * resources.displayMetrics.density
        linePaint.color = ContextCompat.getColor(context, R.color.colorNormal)
        scorePaint.color = ContextCompat.getColor(context, R.color.colorSelectedSky)
        // An alpha of 160 out of 255 lets the outline show through the filled score shape.
        scorePaint.alpha = 160
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(pentagon { 100 }, linePaint)
        // A missing score counts as 0, and values outside 0..100 are clamped. So a list shorter
        // than five entries, or a score of 120, still draws inside the outline.
        canvas.drawPath(pentagon { scores.getOrElse(it) { 0 }.coerceIn(0, 100) }, scorePaint)
    }

    private fun pentagon(score: (Int) -> Int): Path {
        val centerX = width / 2f
        val centerY = height / 2f
        // Example: a 400x300 view gives centre (200, 150) and radius 0.9 × 150 = 135.
        val radius = Math.min(centerX, centerY) * 0.9f
        val path = Path()
        for (i in 0 until 5) {
            // i = 0 gives -90°, which points straight up because screen y grows downward. Each
            // later corner is 72° further clockwise.
            val angle = Math.toRadians(-90.0 + 72 * i)
            // Example: a score of 50 with radius 135 puts that corner 67.5 px from the centre.
            val length = radius * score(i) / 100f
            val x = centerX + (length * Math.cos(angle)).toFloat()
            val y = centerY + (length * Math.sin(angle)).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return path
    }
}
