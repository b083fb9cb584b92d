/*
 * A RecyclerView adapter for a string list that runs in one of two modes, fixed at construction.
 * With isChecker set, every row shows a check button that mirrors selectData, and several rows can
 * be checked at once. Without it, the check views are hidden and selectPos keeps a single
 * selection, as in the one-choice adapter. Checker mode needs selectData to be non-null and at
 * least as long as contData. When allBtn is set, row 0 acts as an "all" entry that excludes every
 * other row.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.fenretec.jihun.kinicare.R

//checkable이냐 아니냐에 따라 view할당

class Type2DlgListAdapter(val context: Context, private val contData : Array<String>, private val isChecker:Boolean, private val allBtn:Boolean,
                          var selectData : BooleanArray? = null, var selectPos : Int = -1) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
        val view = LayoutInflater.from(context).inflate(R.layout.listview_popup_type2dlg, parent, false)
        return Type2Holder(view, isChecker)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is Type2Holder) {
            holder.m_subj.text = contData[position]
            holder.m_subj.isSelected = false
            holder.view.tag = position

            if (isChecker) {
                holder.btnCheck.isSelected = selectData!![position]
                holder.btnCheck.tag = position
            } else {
                holder.m_subj.isSelected = (selectPos==position)
            }

            holder.view.setOnClickListener {
                val clickedPos = holder.view.tag.toString().toInt()

                if (isChecker) {  //checker일때
                    val newChecked = if (selectData!![clickedPos]) false else true  //현재 체크값을 반전
                    // Checking row 0 with allBtn set clears every other mark before redrawing all
                    // rows. For example, [false,true,true] becomes [true,false,false].
                    if (allBtn && clickedPos==0 && newChecked) {  //전체선택 버튼이 설정되어있다면
                        selectData?.fill(false)
                        selectData!![0] = true
                        notifyDataSetChanged()  //자신을 포함하여 모두 갱신.
                    } else {
                        // Checking any other row while row 0 is checked first unchecks row 0.
                        // Unchecking a row leaves row 0 as it is.
                        if (allBtn && selectData!![0] && newChecked) {
                            selectData!![0] = false
                            notifyDataSetChanged()  //자신을 포함하여 모두 갱신.
                        }
                        // Only this row's button is updated directly, and the array change makes
                        // later binds show the same state.
                        selectData!![clickedPos] = newChecked
                        holder.btnCheck?.isSelected = newChecked
                    }
                } else { //max 1개만 받아들임.
                    if (clickedPos != selectPos)
                        this.oneViewChanged(clickedPos)
                }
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

    /**
     * isChecker is passed to each holder, so the check views are hidden once when the holder is
     * created rather than on every bind.
     */
    inner class Type2Holder(itemView: View, isChecker:Boolean) : RecyclerView.ViewHolder(itemView) {
        var view = itemView
        var vacant: ImageView  = itemView.findViewById(R.id.vacant)
        var m_subj: TextView = itemView.findViewById(R.id.txv_subject)
        var btnCheck: Button = itemView.findViewById(R.id.btnCheck)
        init {  // checker가 아니면 체크 관련 뷰를 숨김
            if (!isChecker) {
                vacant.visibility = View.GONE
                btnCheck.visibility = View.GONE
            }
        }
    }
}
