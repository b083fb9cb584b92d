/*
 * Lists subject strings as rows: positions 0 and 1 use the listview_line1 layout and later
 * positions use listview_line2, both bound through LawHolder. When a BooleanArray is supplied,
 * each row shows a check button whose selected state is read from and written back to that array
 * by position. Without the array the button is hidden. Tapping a row passes its position to
 * viewHandler. The array is indexed by the same positions as subjData, so it needs at least as
 * many entries.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.fenretec.jihun.kinicare.R

class LawListAdapter(val context: Context, private val subjData:Array<String>, private val viewHandler:(idx:Int)->Unit, private var isArrSelected:BooleanArray? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder. Any value
     * other than line1Type gets the second layout.
     */
    private val line1Type = 101
    private val line2Type = 102

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == line1Type) {
            val view = LayoutInflater.from(context).inflate(R.layout.listview_line1, parent, false)
            holder = LawHolder(view)
        }else{
            val view = LayoutInflater.from(context).inflate(R.layout.listview_line2, parent, false)
            holder = LawHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LawHolder) {
            if (isArrSelected == null) {
                // INVISIBLE hides the button but keeps its space in the row layout.
                holder.m_check.visibility = View.INVISIBLE
            } else {
                if (isArrSelected != null) {
                    holder.m_check.isSelected = isArrSelected!![position]
                }
                holder.m_check.visibility = View.VISIBLE
            }
            holder.m_subj.text = subjData[position]
            // Both views carry the bound position in their tags, so the listeners set below read
            // the row index at click time. For example, binding row 3 tags both views with 3.
            holder.view.tag = position
            holder.m_check.tag = position

            // Toggles the button's own selected state, then stores it in isArrSelected at the
            // row's index so the state is restored when a recycled holder is bound again.
            holder.m_check.setOnClickListener(object:View.OnClickListener{
                override fun onClick(public_check: View) {
                    val idx = holder.view.tag.toString().toInt()
                    public_check.isSelected = !public_check.isSelected
                    if (isArrSelected != null) {
                        isArrSelected!![idx] = public_check.isSelected
                    }
                }
            })
            // 리스트 클릭 시 처리
            holder.view.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    // The index comes from the row view's tag, which onBindViewHolder sets to the
                    // current position.
                    val idx = holder.view.tag.toString().toInt()
                    viewHandler(idx)
                }
            })
        }

    }

    override fun getItemCount(): Int = subjData.size


    inner class LawHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view = itemView
        var m_check = itemView.findViewById<Button>(R.id.btn_check)
        var m_subj = itemView.findViewById<TextView>(R.id.txv_subject)
    }

    /**
     * Positions 0 and 1 get line1Type, and every later position, such as 2, gets line2Type.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0 || position == 1)
            return line1Type
        else
            return line2Type
    }

}
