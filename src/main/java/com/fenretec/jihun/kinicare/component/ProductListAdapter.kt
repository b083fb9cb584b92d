/*
 * Lists the products in productData but leaves out the first element, so row n shows list index n
 * + 1. Each row shows the product image through Picasso, along with its name and its itBasic text.
 * A tap passes that product's index in productData to viewHandler.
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
import com.fenretec.jihun.kinicare.model.ProductDetailModel

import org.jetbrains.anko.find

import java.util.ArrayList

/**
 * viewHandler receives the index into productData, not the row position.
 */
class ProductListAdapter(val context: Context, private val productData: ArrayList<ProductDetailModel.PrdLists>?, private val viewHandler: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ProductHolder : RecyclerView.ViewHolder {
        var view:View
        var m_imgBack: ImageView
        var m_title: TextView
        var m_highlight: TextView

        constructor(v: View) : super(v) {
            view        = v
            m_imgBack       = view.find(R.id.img_product)
            m_title         = view.find(R.id.txv_title)
            m_highlight     = view.find(R.id.txv_subtitle)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder : RecyclerView.ViewHolder
        val view : View = LayoutInflater.from(context).inflate(R.layout.listview_product, parent, false)
        holder = ProductHolder(view)
        return holder
    }

    // the first product is not listed
    override fun getItemCount(): Int {
        // A null or empty list gives 0 rows, and 4 products give 3 rows.
        val ret : Int = productData?.size ?: 0
        val cnt : Int = if(ret == 0) ret else ret - 1
        Log.d("hjh", "retcnt:$cnt")
        return cnt
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ProductHolder) {
            // The tag holds the data index; row 0, for example, stores 1 and shows productData[1].
            holder.view.tag = position + 1
            val productImg = productData?.get(position+1)?.itImg1
            Log.d("hjh", "productImg:$productImg")
            // fit() scales the image to the size of the ImageView, and centerCrop() fills that
            // area, cutting off whatever does not fit.
            Picasso.with(context).load(productImg).fit().centerCrop().into(holder.m_imgBack)
            // Each literal two-character "/n" in itName becomes a real line break.
            productData?.get(position + 1)?.itName?.let { holder.m_title.setText(it.replace(Regex("/n"), "\n")) }
            productData?.get(position + 1)?.itBasic?.let { holder.m_highlight.setText(it) }

            holder.view.setOnClickListener {
                val index: Int = Integer.parseInt(holder.view.tag.toString())
                viewHandler(index)
            }
        }
    }
}
