/*
 * Adds horizontal spacing between RecyclerView items. The type string picks the spacing rule, and
 * the adapter position is compared with dataCnt to tell the first and last items apart.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SpaceItemDecoration (val context: Context, val type: String, val size: Int, val dataCnt: Int?) : RecyclerView.ItemDecoration(){

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        // Without a count the last item can't be recognized, so no offsets are set at all.
        if (dataCnt == null) return

        val density = context.resources.displayMetrics.density
        val pos: Int = parent.getChildAdapterPosition(view)
        when(type){
            "exerciseList" ->{

                // In this mode size is in dp. With size 16 on a density 2 screen, the first item
                // gets 32 pixels on its left. Other items get 10 dp on the left, and the last item
                // also gets size dp on its right.
                if(pos == 0){
                    outRect.left = (size * density).toInt()      // 여백
                }else if(pos == dataCnt - 1){
                    outRect.right = (size * density).toInt()
                    outRect.left = (10 * density).toInt()
                }else{
                    outRect.left = (10 * density).toInt()
                }
            }

            "prefEduList" ->{
                if(pos == 0){
                    // In this mode size is used as raw pixels with no density scaling, and middle
                    // items get no offset.
                    outRect.left = size
                }else if(pos == dataCnt - 1){
                    outRect.right = size
                }
            }
        }


    }
}
