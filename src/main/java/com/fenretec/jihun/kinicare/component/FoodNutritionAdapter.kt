/*
 * Builds a nutrition table with a header at position 0, one content row per arrNutrition entry,
 * and a footer at the last position. Content rows pair arrNutritionName and arrNutrition by index,
 * shifted by one because of the header. The footer fills a fixed set of TextViews from
 * arrNutritionStandard in the same order. Each figure is multiplied by fFoodAmt and rounded to one
 * decimal place before it is shown. The source text row in the footer is shown only when
 * foodFromText is present.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.NutritionModel

import kotlin.math.roundToInt

/**
 * These view types are returned by getItemViewType and used by onCreateViewHolder to choose which
 * layout to inflate.
 */
const val TYPE_HEADER = 1
const val TYPE_CONTENT = 2
const val TYPE_FOOTER = 3

/**
 * fFoodAmt scales every nutrient value, both in the content rows and in the footer.
 */
class FoodNutritionAdapter(val context: Context, private val nutData: NutritionModel?, val fFoodAmt : Float) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            // The else branch inflates the header for TYPE_HEADER and for any other value.
            TYPE_CONTENT -> ContentHolder(LayoutInflater.from(context).inflate(R.layout.listview_popup_food, parent, false))
            TYPE_FOOTER -> FooterHolder(LayoutInflater.from(context).inflate(R.layout.food_amount_footer, parent, false))
            else -> HeaderHolder(LayoutInflater.from(context).inflate(R.layout.food_amount_header, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ContentHolder) {
            // The header takes position 0, so position 1 reads index 0.
            holder.txvName.text = nutData?.arrNutritionName?.get(position - 1)

            val nut = (nutData?.arrNutrition?.get(position - 1)?.toFloat() ?: 0.0f) * fFoodAmt
            // Multiplying by 10, rounding, then dividing by 10 keeps one decimal. For example,
            // 6.17 times an amount of 2 gives 12.34, which becomes 123.4, rounds to 123 and shows
            // as 12.3.
            holder.txvValue.text = (nut * 10f).roundToInt().div(10f).toString()
        } else if(holder is FooterHolder) {
            // arrNutritionStandard must hold at least as many entries as arrDetailNut (18), or get
            // throws.
            for(i in holder.arrDetailNut.indices) {
                val nut = (nutData?.arrNutritionStandard?.get(i)?.toFloat() ?: 0.0f) * fFoodAmt
                holder.arrDetailNut[i].text = (nut * 10f).roundToInt().div(10f).toString()
            }
            // layFrom is made visible only here. When foodFromText is null, it keeps the
            // visibility set in the layout.
            nutData?.foodFromText?.let {
                holder.layFrom.visibility = View.VISIBLE
                holder.layFrom.findViewById<TextView>(R.id.txv_from).text = it
            }
        }
    }

    override fun getItemCount(): Int {
        // The two extra rows are the header and the footer, so null data still gives 2.
        return 2 + (nutData?.arrNutrition?.size ?: 0)
    }

    /**
     * With 5 nutrients, position 0 is the header, positions 1 to 5 are content rows, and position
     * 6 (5 + 1) is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when(position) {
            0 -> TYPE_HEADER
            (nutData?.arrNutrition?.size ?: 0) + 1 -> TYPE_FOOTER
            else -> TYPE_CONTENT
        }
    }

    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txvName: TextView = itemView.findViewById(R.id.txv_nutname)
        var txvValue: TextView = itemView.findViewById(R.id.txv_value)
    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The order of this array is the index order used for arrNutritionStandard in
         * onBindViewHolder.
         */
        var arrDetailNut = arrayOf<TextView>(
                itemView.findViewById(R.id.cal),
                itemView.findViewById(R.id.carbon),
                itemView.findViewById(R.id.protain),
                itemView.findViewById(R.id.fat),
                itemView.findViewById(R.id.natrium),
                itemView.findViewById(R.id.sugar),
                itemView.findViewById(R.id.fiber),
                itemView.findViewById(R.id.calcium),
                itemView.findViewById(R.id.phosphorus),
                itemView.findViewById(R.id.iron),
                itemView.findViewById(R.id.potassium),
                itemView.findViewById(R.id.vitaA),
                itemView.findViewById(R.id.retinol),
                itemView.findViewById(R.id.betacarotene),
                itemView.findViewById(R.id.vitaC),
                itemView.findViewById(R.id.vitaB1),
                itemView.findViewById(R.id.vitaB2),
                itemView.findViewById(R.id.niacin))
        var layFrom : ConstraintLayout = itemView.findViewById(R.id.lay_from)
    }

}
