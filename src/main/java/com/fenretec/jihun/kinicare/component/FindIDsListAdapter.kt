/*
 * Lists account records from a JSONArray in a RecyclerView, one row per array element.
 * getItemCount sizes the list from the array length, onCreateViewHolder inflates listview_ids into
 * an IdsListHolder that looks up its three TextViews once, and onBindViewHolder fills those views
 * with the record at the given position.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fenretec.jihun.kinicare.R

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

// 아이디 찾기 리스트 어댑터
class FindIDsListAdapter(val context: Context, private val idsInfo: JSONArray?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // listview 아이템 리스트 수
    override fun getItemCount(): Int {
        // A null array gives 0, so the list stays empty and onBindViewHolder is not called.
        val retcnt:Int = idsInfo?.length() ?: 0
        Log.d("hjh", "retcnt:" + retcnt)
        return retcnt
    }

    // 생성된 리스트 재사용을 위한 인플레이트된 리스트 뷰 반환 처리
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val listview = LayoutInflater.from(context).inflate(R.layout.listview_ids, parent, false)
        return IdsListHolder(listview)
    }

    // position값에 해당하던 data 리스트 뷰 뷰와 bind
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
             is IdsListHolder -> {
                 holder.view.tag = position
                 // Each array element must be a JSONObject for this cast to succeed.
                 val rinfo :JSONObject = idsInfo?.get(position) as JSONObject
                 // JSONObject.get throws JSONException when a key is absent, so every record needs
                 // CustID, CustName and CustPhone; for example CustID "abc" shows as "아이디:abc".
                 val rowCustID :String= String.format(Locale.KOREAN, "아이디:%s", rinfo.get("CustID").toString())
                 val rowCustName :String= String.format(Locale.KOREAN, "이름:%s", rinfo.get("CustName").toString())
                 val rowPhone :String=String.format(Locale.KOREAN, "전화번호:%s", rinfo.get("CustPhone").toString())

                 holder.m_CustID.text = rowCustID
                 holder.m_CustName.text = rowCustName
                 holder.m_CustPhone.text = rowPhone
             }
        }
    }

    // 리사이클러뷰의 각 아이템 뷰 선언
    inner class IdsListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view:View = itemView
        var m_CustID:TextView = itemView.findViewById(R.id.txv_custID)
        var m_CustName:TextView = itemView.findViewById(R.id.txv_custName)
        var m_CustPhone:TextView = itemView.findViewById(R.id.txv_custPhone)
    }
}
