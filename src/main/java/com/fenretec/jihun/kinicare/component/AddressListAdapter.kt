/*
 * Shows an address list in a RecyclerView, one row per entry of the model's jsonValue list, each
 * row filled with name, phone, zip and street address. Which row is selected lives in selAdid,
 * which binding and the row click listener both read and write. While it is null, binding adopts a
 * row whose adDefault is "1". Row clicks and the delete and modify buttons all report through
 * viewHandler with an action name, an adId and a position, passing "-1" or -1 where a value does
 * not apply.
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
import com.fenretec.jihun.kinicare.model.AddressModel
import java.util.Locale

/**
 * selAdid is changed by the adapter itself, so its value can differ from the one passed in.
 */
class AddressListAdapter(val context: Context, private val addressList: AddressModel?, var selAdid: String?, private val viewHandler: (String, String, Int) -> (Unit)) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.listview_transport, parent, false)
        return AddressHolder(view)
    }

    override fun getItemCount(): Int {
        // A null model or a null jsonValue gives an empty list rather than failing.
        val retcnt: Int = addressList?.jsonValue?.size ?: 0
        Log.d("hjh", "retcnt:$retcnt")
        return retcnt
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AddressHolder -> {
                // The row keeps its adId in the tag so the click listener can compare it with
                // selAdid.
                holder.view.tag = addressList?.jsonValue?.get(position)?.adId

                // hide the divider below the last item
                if (addressList?.jsonValue?.size == position + 1) {
                    holder.m_divLine.visibility = View.INVISIBLE
                } else {
                    holder.m_divLine.visibility = View.VISIBLE
                }

                holder.m_delete.tag = addressList?.jsonValue?.get(position)?.adId
                // The delete button keeps the adId in its tag, and the modify button keeps the
                // position, which is parsed back to an Int at click time.
                holder.m_modify.tag = position
                val adName = addressList?.jsonValue?.get(position)?.adName
                val adHp = addressList?.jsonValue?.get(position)?.adHp
                val adZip1 = addressList?.jsonValue?.get(position)?.adZip1
                val adZip2 = addressList?.jsonValue?.get(position)?.adZip2
                // For example, zip parts "123" and "45" give "12345".
                val adZip = "$adZip1$adZip2"
                val adAddr1 = addressList?.jsonValue?.get(position)?.adAddr1
                val adAddr2 = addressList?.jsonValue?.get(position)?.adAddr2
                val adAddr = "$adAddr1$adAddr2"

                if(selAdid == null) {
                    // no selection yet: the default address becomes the selected one
                    val adDefault = addressList?.jsonValue?.get(position)?.adDefault
                    // Only "1" marks a default, and a null adDefault leaves the row unselected.
                    holder.m_content.isSelected = adDefault.equals("1")
                    if(holder.m_content.isSelected) {
                        // Once this is set, rows bound later use the comparison branch instead, so
                        // only one default is adopted.
                        selAdid = addressList?.jsonValue?.get(position)?.adId
                    }
                    Log.d("hjh", "selIdx == -1")
                } else {
                    // Selection is recomputed on every bind because holders are recycled between
                    // rows.
                    holder.m_content.isSelected = selAdid == addressList?.jsonValue?.get(position)?.adId
                    Log.d("hjh", "selIdx == $selAdid,,$position")
                }
                // This gives three lines, for example the name, then the phone number, then
                // "[12345] address".
                val fullAddr = String.format(Locale.KOREAN, "%s\n%s\n[%s] %s", adName, adHp, adZip, adAddr)

                holder.m_content.text = fullAddr
                holder.m_delete.setOnClickListener {
                    val adId = holder.m_delete.tag.toString()
                    // Delete needs only the id, so -1 fills the position.
                    val pos = -1
                    viewHandler("delete", adId, pos)
                }
                holder.m_modify.setOnClickListener {
                    // Modify is identified by position, so "-1" fills the id.
                    val adId = "-1"
                    val pos = holder.m_modify.tag.toString().toInt()
                    viewHandler("modify", adId, pos)
                }
                holder.view.setOnClickListener{
                    val adId = holder.view.tag.toString()
                    // notify only when the selection changes
                    if(selAdid != adId){
                        selAdid = adId
                        viewHandler("select", adId, -1)
                    }
                }

            }
            else->{

            }
        }
    }

    /**
     * Holds the row's views, which are looked up once per holder and reused on each bind.
     */
    inner class AddressHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view = itemView
        var m_content = itemView.findViewById<TextView>(R.id.txv_address)
        var m_modify = itemView.findViewById<ImageView>(R.id.btn_modify)
        var m_delete = itemView.findViewById<ImageView>(R.id.btn_delete)
        var m_divLine = itemView.findViewById<ImageView>(R.id.img_line)
    }
}
