/*
 * Shows each memo entry of a HospMemoModel as one list row. The memo comment is the row's subject,
 * and the line below it joins the institution name and the memo date. The row count is the size of
 * jsonValue, and a null model or null list gives zero rows, so onBindViewHolder is only asked for
 * positions inside that list.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.HospMemoModel

import java.util.Locale

class HospMemoListAdapter(val context: Context, private val hospMemoData:HospMemoModel?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.listview_hosp_ment, parent, false)
        return HospMemoHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HospMemoHolder) {
            // The line is built as "<instName> 영양팀 <memoDate>", so instName A and memoDate B give
            // "A 영양팀 B".
            val regTime = String.format(Locale.KOREAN,"%s 영양팀 %s", hospMemoData?.jsonValue?.get(position)?.instName, hospMemoData?.jsonValue?.get(position)?.memoDate)
            holder.txvSubj.text = hospMemoData?.jsonValue?.get(position)?.memoCmt
            holder.txvDate.text = regTime
        }

    }

    /**
     * Elvis fallback to 0 makes the list appear empty rather than fail when no memo data was
     * supplied.
     */
    override fun getItemCount(): Int = hospMemoData?.jsonValue?.size ?: 0


    inner class HospMemoHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var view:View = itemView
        var txvSubj = itemView.findViewById<TextView>(R.id.txv_sub)
        var txvDate = itemView.findViewById<TextView>(R.id.txv_regtime)
    }
}
