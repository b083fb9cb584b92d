package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.EducateModel
import com.fenretec.jihun.kinicare.utils.Ututils

// 교육 리스트 어댑터
class EducateListAdapter(val context: Context, private val educateData: EducateModel?, private val viewHandler: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // listview 아이템 리스트 수
    override fun getItemCount(): Int {
        // A null model or a null list both count as zero rows, so the list shows empty.
        val retcnt:Int = educateData?.jsonValue?.size ?: 0
        Log.d("hjh", "retcnt:" + retcnt)
        return retcnt
    }

    // 생성된 리스트 재사용을 위한 인플레이트된 리스트 뷰 반환 처리
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val listview = LayoutInflater.from(context).inflate(R.layout.listview_educate, parent, false)
        return EducateHolder(listview)
    }

    // position값에 해당하던 data 리스트 뷰 뷰와 bind
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is EducateHolder -> {
                // The position is always below getItemCount, so get(position) stays in range while
                // the list is unchanged.
                val thumbnailUrl: String? = Ututils.partUrl(educateData?.jsonValue?.get(position)?.eduImg)

                Log.d("hjh", "eduImg:" + thumbnailUrl)

                // 인터넷에서 받아오는 방법 <import squre Picasso lib>
                // 이미지 사이즈 맞추기 위해 ImageView에 fit()과 centerCrop()를 세팅
                Picasso.with(context)
                        .load(thumbnailUrl)
                        .fit()
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)      //set load no_cache
                        .centerCrop()
                        .into(holder.m_imgBack)

                // 중요, 읽어야할 리스트 값에 대한 index값을 긁을 수 있도록한다.
                holder.m_imgBack.tag = position

                // Holders are reused, so the tag is rewritten on every bind and read at click
                // time; the index is always the row currently shown.
                holder.m_imgBack.setOnClickListener(object :View.OnClickListener {
                    override fun onClick(view: View) {
                        // 중요, 현재 클릭한 얘의 index값 가져오는 부분
                        val index:Int = Integer.parseInt(view.tag.toString())
                        // The handler receives the list index, not the clicked view.
                        viewHandler(index)
                    }
                })
            }
        }
    }

    // 리사이클러뷰의 각 아이템 뷰 선언
    inner class EducateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view:View = itemView
        var m_imgBack:ImageView = itemView.findViewById(R.id.img_edu)
    }
}
