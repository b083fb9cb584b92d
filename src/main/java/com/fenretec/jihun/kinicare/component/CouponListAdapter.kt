/*
 * Shows the coupon subjects of an order as a RecyclerView list where at most one row is chosen at
 * a time. The list reads only orderList.jsonValue.couponList, so a null order or a null list gives
 * zero rows. The chosen row is kept in the public selIdx field, with -1 meaning none. A tap
 * toggles that row, updates selIdx and passes the new value to viewHandler, which decides what
 * happens next.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.OrderModel

class CouponListAdapter(val context: Context, private val orderList: OrderModel?, var selIdx: Int, private val viewHandler: (Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class CouponHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view = itemView;
        var m_title = itemView.findViewById<TextView>(R.id.txv_subject)
        var m_content = itemView.findViewById<TextView>(R.id.txv_content)
        var m_divLine = itemView.findViewById<ImageView>(R.id.img_line)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.listview_shop_sub_cont, parent, false)
        return CouponHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CouponHolder) {
            // The tag keeps the bound position so the click listener can read it when the row is
            // tapped.
            holder.view.tag = position;
            holder.m_title.visibility = View.GONE;
            // The divider under the last row is hidden but keeps its space; with 3 coupons,
            // position 2 matches size 3.
            if (orderList?.jsonValue?.couponList?.size == position + 1) {
                holder.m_divLine.visibility = View.INVISIBLE;
            } else {
                holder.m_divLine.visibility = View.VISIBLE;
            }
            holder.m_content.text = orderList?.jsonValue?.couponList?.get(position)?.cp_subject
            // The row's selected styling comes from comparing its position with selIdx.
            holder.m_content.isSelected = position == selIdx

            holder.view.setOnClickListener(
                object  : View.OnClickListener {
                    override fun onClick(view: View) {
                        val cid = holder.view.tag.toString().toInt()
                        // Tapping the selected row clears the choice to -1; tapping any other row
                        // makes it the choice.
                        if(holder.m_content.isSelected){
                            selIdx = -1;
                            holder.m_content.isSelected = false;
                        }else if(!holder.m_content.isSelected){
                            selIdx = cid;
                        }
                        viewHandler(selIdx);
                    }

                }
            )
        }
    }

    override fun getItemCount(): Int {

        var retCnt:Int = 0;
        // A null order, jsonValue or couponList counts as zero rows.
        retCnt = orderList?.jsonValue?.couponList?.size ?: 0;
        Log.d("hjh", "retcnt:"+retCnt)

        return retCnt
    }
}
