/*
 * Shows push messages in a RecyclerView. Each row is inflated from listview_push_view and wrapped
 * in a SystemPushHolder. The row is filled from the entry at the same index of the model's
 * jsonValue list, and the size of that list also sets the row count.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.PushViewModel
import java.util.Locale

class PushViewListAdapter (val context: Context,  private val pushviewData: PushViewModel?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view: View = LayoutInflater.from(context).inflate(R.layout.listview_push_view, parent, false)
        // The adapter has one row layout and one holder type, so onBindViewHolder only needs to
        // handle SystemPushHolder.
        return SystemPushHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is SystemPushHolder -> {

                // Builds the time line from the institution name, a fixed Korean label and the
                // send time, in that order, each read from the entry at this position.
                val regTime = String.format(Locale.KOREAN, "%s 영양팀 %s", pushviewData?.jsonValue?.get(position)?.instName, pushviewData?.jsonValue?.get(position)?.sendTime)
                holder.txvSubj.text = pushviewData?.jsonValue?.get(position)?.msgTitle
                holder.txvCmt.text = pushviewData?.jsonValue?.get(position)?.msgContent
                holder.txvRegDate.text = regTime
            }
        }

    }

    /**
     * A null model or a null jsonValue list gives zero rows, so no row is bound in that case.
     */
    override fun getItemCount(): Int = pushviewData?.jsonValue?.size ?: 0


    inner class SystemPushHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var view: View = itemView

        var txvSubj = itemView.findViewById<TextView>(R.id.txv_sub)
        var txvCmt = itemView.findViewById<TextView>(R.id.txv_cmt)
        var txvRegDate = itemView.findViewById<TextView>(R.id.txv_regtime)

    }
}
