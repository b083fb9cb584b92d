/*
 * A RecyclerView adapter that shows an array of strings in which at most one row is selected.
 * selectPos holds the chosen index, with -1 meaning none. Each bind marks only that row's text
 * view as selected. A click on a different row stores its index and redraws every row through
 * notifyDataSetChanged, so callers read the choice from selectPos.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fenretec.jihun.kinicare.R

//type1 : 한 항목만 선택되는 리스트
class Type1DlgListAdapter(val context: Context, private val contData : Array<String>, //view에서만 사용되는 strArr
                          var selectPos : Int = -1) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
        val view = LayoutInflater.from(context).inflate(R.layout.listview_popup_type1dlg, parent, false)
        return Type1Holder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is Type1Holder) {
            holder.m_subj.text = contData[position]
            holder.m_subj.isSelected = (selectPos==position) //선택된 위치만 선택 상태로 표시
            holder.view.tag = position

            holder.view.setOnClickListener {
                // The position is read back from the tag set at bind time, so a recycled view
                // reports the row it was last bound to.
                val clickedPos = holder.view.tag.toString().toInt()
                if (clickedPos != selectPos)
                    this.oneViewChanged(clickedPos)
            }
        }
    }
    override fun getItemCount(): Int {
        return contData.size
    }
    fun oneViewChanged(newPos:Int){
        selectPos = newPos  //instance변수로 현재의 값을 저장
        notifyDataSetChanged()  //전체 갱신
    }

    inner class Type1Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view = itemView
        var m_subj: TextView = itemView.findViewById(R.id.txv_subject)
    }
}
