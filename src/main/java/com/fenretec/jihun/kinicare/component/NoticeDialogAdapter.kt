/*
 * Feeds a RecyclerView with one row per entry in the notice's jsonValue list, showing each entry's
 * fileName, and reports taps back through the viewHandler passed to the constructor. Rows are
 * inflated from listview_popup_notice, and the bound position is stored as the row view's tag so
 * the click listener can read it back and hand that index to viewHandler.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.NoticeModel

class NoticeDialogAdapter(context: Context, noticeAttachData:NoticeModel?, viewHandler:(pos:Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val context:Context
    private val noticeAttachData:NoticeModel?
    private val viewHandler:(pos: Int) -> Unit

    init {
        this.context = context
        this.noticeAttachData = noticeAttachData
        this.viewHandler = viewHandler
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(this.context).inflate(R.layout.listview_popup_notice, parent, false)
        return NoticeDetailHolder((view))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is NoticeDetailHolder) {
            // If noticeAttachData, its jsonValue or the entry is null, the safe-call chain yields
            // null and that null is what setText receives.
            holder.m_subj.setText(this.noticeAttachData?.jsonValue?.get(position)?.fileName)
            (holder).view.setTag(position)

            (holder).view.setOnClickListener {
                // The index is reread from the tag at click time, so a recycled view reports its
                // latest bind; bound at 3 and later rebound at 7, a tap passes 7.
                val pos:Int = Integer.parseInt(holder.view.getTag().toString())
                viewHandler(pos)
            }
        }
    }

    override fun getItemCount(): Int {
        // A null model or null list gives zero rows, so onBindViewHolder is never asked for an
        // index.
        return this.noticeAttachData?.jsonValue?.size ?: 0
    }

    inner class NoticeDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view:View
        var m_subj: TextView

        init {
            view = itemView
            m_subj = itemView.findViewById(R.id.txv_attach)
        }
    }
}
