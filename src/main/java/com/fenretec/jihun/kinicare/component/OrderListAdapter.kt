/*
 * Feeds a RecyclerView with one listview_order row per entry in orderListData's jsonValue, showing
 * product image, product name, a shortened order number, receipt price and delivery due date. The
 * order id is stored as the tag of the detail button, and a tap on that button passes the id
 * string, not a position, to viewHandler. Images load through Picasso with CircleTransform
 * applied.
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

import com.squareup.picasso.Picasso
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.OrderListModel

import java.util.Locale

class OrderListAdapter(context: Context, orderListData:OrderListModel?, viewHandler:(odId:String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val context:Context
    private val orderListData:OrderListModel?
    private val viewHandler:(odId:String) -> Unit
    init {
        this.context = context
        this.orderListData = orderListData
        this.viewHandler = viewHandler
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(this.context).inflate(R.layout.listview_order, parent, false)
        return OrderListHolder((view))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is OrderListHolder) {
            (holder).view.setTag(position)

            var odId = this.orderListData?.jsonValue?.get(position)?.odId
            // The detail button, not the row, carries the odId, so only taps on that button reach
            // viewHandler.
            holder?.m_btn_detail?.setTag(odId)

            var url = this.orderListData?.jsonValue?.get(position)?.itImg1
            // Picasso is started only when the image url is non-null; otherwise the ImageView
            // keeps whatever an earlier bind of a recycled row put there.
            url?.let {
                Picasso.with(context)
                        .load(it)
                        .transform(CircleTransform())
                        .into(holder?.m_img_prd)
            }
            // let is called without ?. here, so it runs even when itName is null and sets that
            // null as the text.
            this.orderListData?.jsonValue?.get(position)?.itName.let {
                holder?.m_prdname?.text = it
            }
            // drop(8) removes the first eight characters of the order id; a 14-character id keeps
            // its last 6, and an id of 8 or fewer characters becomes an empty string.
            this.orderListData?.jsonValue?.get(position)?.odId?.drop(8).let {
                holder?.m_order_num?.text = it
            }
            this.orderListData?.jsonValue?.get(position)?.odReceiptPrice?.let {

                // The price string is parsed to Int and formatted with Korean-locale digit
                // grouping plus the 원 suffix, so "35000" becomes "35,000원"; a non-numeric string
                // throws NumberFormatException.
                holder?.m_tot_price?.text = String.format(Locale.KOREAN,"%,d원",Integer.parseInt(it))
            }
            // As with itName, let runs without ?., so a null due date is set as the text.
            this.orderListData?.jsonValue?.get(position)?.odDeliveryDueDate.let {
                holder?.m_trans_date?.text = it
            }


            // The listener reads the tag from the clicked button, so it reports the odId stored
            // during this row's latest bind.
            holder.m_btn_detail.setOnClickListener { v ->
                var orderId:String = v.getTag().toString()
                viewHandler(orderId)
            }

        }
    }

    override fun getItemCount(): Int {
        // The count is zero for a null model or list, and each call logs it under the "dbg" tag.
        var retcnt = this.orderListData?.jsonValue?.size ?: 0
        Log.d("dbg","retcnt:" + retcnt)
        return retcnt
    }

    inner class OrderListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view:View
        var m_img_prd : ImageView
        var m_prdname : TextView
        var m_order_num : TextView
        var m_tot_price : TextView
        var m_trans_date : TextView
        var m_btn_detail : ImageView

        init {
            view = itemView
            m_img_prd  = itemView.findViewById(R.id.img_prd) as ImageView
            m_prdname  = itemView.findViewById(R.id.txv_prd_name) as TextView
            m_order_num  = itemView.findViewById(R.id.txv_order_num) as TextView
            m_tot_price  = itemView.findViewById(R.id.txv_tot_price) as TextView
            m_trans_date  = itemView.findViewById(R.id.txv_trans_date) as TextView
            m_btn_detail  = itemView.findViewById(R.id.btn_detail) as ImageView
        }
    }
}
