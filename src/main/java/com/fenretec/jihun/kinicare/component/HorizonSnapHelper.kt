package com.fenretec.jihun.kinicare.component

import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Snaps a horizontal list so that the nearest item starts offset pixels from the list's left edge.
 */
class HorizonSnapHelper(private val offset: Int) : LinearSnapHelper() {

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        return intArrayOf(targetView.left - offset, 0)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        return (0 until layoutManager.childCount)
                .mapNotNull { layoutManager.getChildAt(it) }
                .minByOrNull { Math.abs(it.left - offset) }
    }
}
