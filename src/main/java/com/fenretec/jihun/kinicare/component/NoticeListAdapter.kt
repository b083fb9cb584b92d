/*
 * Feeds a RecyclerView with one listview_notice row per entry in noticeData's jsonValue, showing
 * subject, date, writer and a new-notice badge, and reports row taps to viewHandler as an index.
 * onCreateViewHolder inflates the row and NoticeHolder looks up its views once, so each bind only
 * sets values. onBindViewHolder fills those views for a position and stores that position as the
 * row's tag, which the click listener parses back into an Int.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.NoticeModel

class NoticeListAdapter(context: Context, noticeData:NoticeModel?, viewHandler:(pos:Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val context:Context
    private val noticeData:NoticeModel?
    private val viewHandler:(pos: Int) -> Unit
    init {
        this.context = context
        this.noticeData = noticeData
        this.viewHandler = viewHandler
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(this.context).inflate(R.layout.listview_notice, parent, false)
        return NoticeHolder((view))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is NoticeHolder) {

            // 새글표시
            var isNewNotice = noticeData?.jsonValue?.get(position)?.isNewNotice == 1
            // Only a value of exactly 1 shows the badge; 0, any other number or a null chain hides
            // it with GONE, which also clears a badge left visible by an earlier bind of a
            // recycled row.
            if(isNewNotice)
                holder?.imgNew?.visibility = View.VISIBLE
            else
                holder?.imgNew?.visibility = View.GONE

            holder?.txvSubj?.text = noticeData?.jsonValue?.get(position)?.noticeSub
            holder?.txvDate?.text = noticeData?.jsonValue?.get(position)?.noticeDate
            // With a null instName the writer text is not touched, so it stays as an earlier bind
            // of this row left it.
            noticeData?.jsonValue?.get(position)?.instName?.let {
                holder?.txvWriter?.text = it
            }
            (holder!!).view.setTag(position)

            (holder!!).view.setOnClickListener { v ->
                val pos:Int = Integer.parseInt(v.getTag().toString())
                // The index comes from the clicked view's tag, set during the latest bind of this
                // row, so it matches that row's current position.
                viewHandler(pos)
            }

        }
    }

    override fun getItemCount(): Int {
        // A null model or null list gives zero rows.
        return this.noticeData?.jsonValue?.size ?: 0
    }

    inner class NoticeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view:View
        var txvSubj : TextView
        var txvWriter : TextView
        var txvDate : TextView
        var imgNew : ImageView

        init {
            view = itemView
            imgNew = itemView.findViewById(R.id.img_notice_new)
            txvSubj = itemView.findViewById(R.id.txv_sub)
            txvWriter = itemView.findViewById(R.id.txv_writer)
            txvDate = itemView.findViewById(R.id.txv_regdate)
        }
    }
}
