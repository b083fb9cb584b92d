/*
 * Lists the treatment names of a ProgramModel as a single-choice list. The public selectIdx field
 * holds the chosen row. A tap stores that row's position and rebinds every row, so only that row
 * shows as selected, then calls selectHandler. selectHandler takes no argument, so the caller
 * reads selectIdx on the adapter to learn the choice.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.ProgramModel

class DialogScheduleAdapter(
    val context: Context,
    private val progData: ProgramModel?,
    var selectIdx: Int,
    val selectHandler: () -> Unit

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    inner class DlgScheHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txvSubj = itemView.findViewById<TextView>(R.id.txv_subject)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.listview_popup_schedule, parent, false)

        return DlgScheHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DlgScheHolder) {
            holder.txvSubj.text = progData?.jsonValue?.get(position)?.treatName

            // Rebinding after notifyDataSetChanged clears the selected flag on every row except
            // the one at selectIdx.
            holder.txvSubj.isSelected = (selectIdx == position)
            holder.txvSubj.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The position is captured when the row is bound. The full refresh on the next
                    // line rebinds each row, so each listener holds the position it was last bound
                    // to.
                    selectIdx = position
                    notifyDataSetChanged()
                    selectHandler.invoke()
                }
            })

        }
    }

    override fun getItemCount(): Int {
        return progData?.jsonValue?.size ?: 0
    }
}
