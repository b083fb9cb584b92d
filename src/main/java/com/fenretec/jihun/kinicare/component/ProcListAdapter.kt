/*
 * Shows a fixed set of seven rows, all inflated from listview_proc. Positions 0 and 6 are spacer
 * rows whose width comes from the screen width. Positions 1 to 5 show drawables looked up by name.
 * selidx holds the selected position. A tap stores the tapped position in selidx, redraws every
 * row so only that one is selected, and then passes the position to handler.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.fenretec.jihun.kinicare.R

import org.jetbrains.anko.find
import org.jetbrains.anko.windowManager

/**
 * selidx is a var so the click listener can change it; its starting value marks that row as
 * selected on the first bind, and a value outside 1 to 5 selects no row.
 */
class ProcListAdapter(val context: Context, var selidx: Int, val handler: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    inner class ProcHolder : RecyclerView.ViewHolder{
        var view: View
        var imgCont: ImageView
        constructor(v: View) : super(v) {
            view = v
            imgCont = v.find(R.id.img_proc)
        }
    }

    /**
     * Uses the same layout and view lookup as ProcHolder; it is a separate class only so
     * onBindViewHolder can tell spacer rows apart.
     */
    inner class EmptyHolder : RecyclerView.ViewHolder{
        var view: View
        var imgCont: ImageView
        constructor(v: View) : super(v) {
            view = v
            imgCont = v.find(R.id.img_proc)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder : RecyclerView.ViewHolder
        // View type 1 comes from getItemViewType for positions 0 and 6.
        if(viewType == 1) {
            val view = LayoutInflater.from(context).inflate(R.layout.listview_proc, parent, false)
            holder = EmptyHolder(view)
        }
        else {
            val view = LayoutInflater.from(context).inflate(R.layout.listview_proc, parent, false)
            holder = ProcHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        // Fixed at 7 rows, so it has to agree with getItemViewType, which treats positions 0 and 6
        // as spacers.
        return 7
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ProcHolder) {
            Log.d("hjh", "tag:"+position)

            // The drawable is found by name at runtime; position 3, for example, loads btn_proc_3.
            var id: String = "btn_proc_"+position
            var resId = context.resources.getIdentifier(id, "drawable", context.packageName)

            holder.imgCont.setBackgroundResource(resId)
            holder.imgCont.isSelected = (selidx == position)
            // The position is stored in the view's tag so the listener can read it back from the
            // clicked view.
            holder.view.tag = position
            holder.view.setOnClickListener {
                val index: Int = Integer.parseInt(it.tag.toString())
                selidx = index
                // The rows are redrawn before handler runs, so every row picks up the new selidx
                // and only the tapped one shows as selected.
                this@ProcListAdapter.notifyDataSetChanged()

                handler(selidx)
            }
        }
        else if(holder is EmptyHolder) {
            var display: Display = context.windowManager.getDefaultDisplay();
            var displaymetrics: DisplayMetrics = DisplayMetrics();
            display.getMetrics(displaymetrics);
            var scale: Float = context.resources.displayMetrics.density;
            // The screen width is converted to dp; a 720 px wide screen at density 2.0 gives 360
            // dp, and half of that is 180 dp.
            var dpWidth: Float =  displaymetrics.widthPixels / scale;
            var raw_dpWidth: Float  = dpWidth / 2

            Log.d("hjh", "가로양:$raw_dpWidth ");

            //Set width
            val params : ViewGroup.LayoutParams  = holder.imgCont.layoutParams
            // Subtracts 80 dp and converts back to pixels, so (180 - 80) * 2.0 gives a 200 px
            // spacer in the example above.
            params.width  = ((raw_dpWidth - 80) * scale).toInt();
            Log.d("hjh", "수정값:"+params.width);
            holder.imgCont.layoutParams  = params;
            holder.imgCont.requestLayout();

        }
    }

    override fun getItemViewType(position: Int): Int {
        var ret: Int = 0

        // first and last items are spacers (1), the rest are proc items (2)
        when(position) {
            0  -> ret = 1
            6  -> ret = 1
            else -> ret =  2
        }

        return ret
    }
}
