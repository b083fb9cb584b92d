/*
 * Lists treatment schedules in a RecyclerView and reports taps by position. Rows are filled from
 * jsonValue.scheduleList. Each row view keeps its index in its tag, so the click listener can pass
 * that index to the viewHandler callback supplied by the caller.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.ScheduleModel
import java.util.Locale

class ScheduleListAdapter(val context: Context, private val scheduleData: ScheduleModel?, private val viewHandler: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.listview_schedule, parent, false)
        return ScheduleHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is ScheduleHolder ->{

                holder.txvSubj.text = scheduleData?.jsonValue?.scheduleList?.get(position)?.treatName
                // The subject is marked selected only when activate is exactly "Y"; any other
                // value, or a null entry, leaves it unselected.
                holder.txvSubj.isSelected = scheduleData?.jsonValue?.scheduleList?.get(position)?.activate == "Y"
                // An endDate written as year-month-day splits on "-" into three parts that fill
                // the year, month and day slots of the format below, where %4s left-pads the year
                // with spaces to four characters.
                val date:List<String>? = scheduleData?.jsonValue?.scheduleList?.get(position)?.endDate?.split("-")

                if (date != null) {
                    holder.txvEndDate.text = String.format(Locale.KOREAN, "%4s년 %s월 %s일 까지", date[0], date[1], date[2])
                }

                // The listener reads the index back from the clicked view's tag at click time.
                // Rebinding a recycled row therefore changes the index it reports.
                holder.view.tag = position
                holder.view.setOnClickListener {
                    val index = it.tag.toString().toInt()
                    viewHandler(index)
                }
            }

        }
    }

    /**
     * A null model, jsonValue or scheduleList gives zero rows.
     */
    override fun getItemCount(): Int = scheduleData?.jsonValue?.scheduleList?.size ?: 0

    inner class ScheduleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view: View = itemView

        var txvSubj = itemView.findViewById<TextView>(R.id.txv_subject)
        var txvEndDate = itemView.findViewById<TextView>(R.id.txv_enddate)

    }

}
