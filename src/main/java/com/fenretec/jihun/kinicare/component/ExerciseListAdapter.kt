package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.ExerciseModel
import com.fenretec.jihun.kinicare.utils.Ututils

// 엑서사이즈 리스트 어댑터
class ExerciseListAdapter(val context: Context, private val exerciseData: ExerciseModel?, private val viewHandler: (Int) -> Unit, var selectedIdx: Int? = -1) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // listview 아이템 리스트 수
    override fun getItemCount(): Int {
        // A null model, jsonValue or exercise_list all give zero rows.
        return exerciseData?.jsonValue?.exercise_list?.size ?: 0
    }

    // 생성된 리스트 재사용을 위한 인플레이트된 리스트 뷰 반환 처리
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val listview = LayoutInflater.from(context).inflate(R.layout.listview_exercise, parent, false)
        return ExerciseHolder(listview)
    }

    // position값에 해당하던 data 리스트 뷰 뷰와 bind
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is ExerciseHolder -> {
                // The position is bounded by getItemCount, so get(position) stays within
                // exercise_list.
                val thumbnailUrl: String? = Ututils.partUrl(exerciseData?.jsonValue?.exercise_list?.get(position)?.img)

                Log.d("hjh", "thumbnailUrl:" + thumbnailUrl)

                // 인터넷에서 받아오는 방법 <import squre Picasso lib>
                Picasso.with(context)
                        .load(thumbnailUrl)
                        .into(holder.imgThumbnail)

                // A null entry or field sets null text, which leaves the TextView empty rather
                // than keeping the previous row's text.
                holder.txvTitle.text = exerciseData?.jsonValue?.exercise_list?.get(position)?.title
                holder.txvCont.text = exerciseData?.jsonValue?.exercise_list?.get(position)?.text

                // 중요, 읽어야할 리스트 값에 대한 index값을 긁을 수 있도록한다.
                holder.view.tag = position

                // The listener is replaced on each bind, so a reused holder never keeps an older
                // row's index.
                holder.view.setOnClickListener(object :View.OnClickListener {
                    override fun onClick(view: View) {
                        // 중요, 현재 클릭한 얘의 index값 가져오는 부분
                        val index:Int = Integer.parseInt(view.tag.toString())
                        // The index is stored before the handler runs, so the handler already sees
                        // the new selection; -1 by default means nothing selected.
                        selectedIdx = index
                        viewHandler(index)
                    }
                })
            }
        }
    }

    // 리사이클러뷰의 각 아이템 뷰 선언
    inner class ExerciseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This is the whole row, so a tap anywhere on the item counts as a click.
         */
        var view:View = itemView
        var imgThumbnail:ImageView = itemView.findViewById(R.id.img_exercise)
        var txvTitle:TextView = itemView.findViewById(R.id.txv_title)
        var txvCont:TextView = itemView.findViewById(R.id.txv_cont)
    }
}
