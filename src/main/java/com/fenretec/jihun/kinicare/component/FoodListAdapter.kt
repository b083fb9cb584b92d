/*
 * Shows a list of food search results, one row per entry in foodData.jsonValue, with the name, an
 * image, a kind label, a type icon and a check button. Check state is not kept by the adapter:
 * each bind reads it from selectedFoodCds, which the caller owns and changes. Taps are passed back
 * through two callbacks. The check button reports its Button and the row's foodCd, and the row
 * reports its position. After the caller changes the selection, checkRemover must be called so the
 * rows redraw.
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

import com.squareup.picasso.Picasso
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.FoodSearchModel
import com.fenretec.jihun.kinicare.utils.Ututils

import java.util.Locale

/**
 * selectedFoodCds is only read here. onCheckHandler gets the tapped Button so the caller can flip
 * its selected state at once.
 */
class FoodListAdapter(val context: Context, private val foodData: FoodSearchModel?, private val selectedFoodCds: ArrayList<String>, private val onCheckHandler: (Button, String) -> Unit, private val onViewHandler: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CheckerWithHolder(LayoutInflater.from(context).inflate(R.layout.listview_food_select, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is CheckerWithHolder) {
            // A null foodData or a missing list makes lists null, so every field below is read
            // null-safely.
            val lists = foodData?.jsonValue?.get(position)
            lists?.foodName?.let {
                // Keep spaces and hyphens unbreakable, but allow a line break after any character
                holder.txvName.text = it.replace(" ", "\u00A0").replace("-", "\u2011").replace(Regex(".(?!$)"), "$0\u200B")
            }
            // The placeholder is set first, so a recycled row never keeps the last food image when
            // foodImg is null.
            holder.imgvFood.setImageResource(R.drawable.img_food_thumbnail_02)
            // Picasso loads the image asynchronously and crops it to a circle. A failed load shows
            // the same placeholder as the line above.
            lists?.foodImg?.let { Picasso.with(context).load(Ututils.partUrl(it)).transform(CircleTransform()).error(R.drawable.img_food_thumbnail_02).into(holder.imgvFood)}

            val topName = lists?.topName
            val top = lists?.top
            // Two spaces separate topName from top, for example "Rice  Grain".
            holder.txvKind.text = String.format(Locale.KOREAN, "%s  %s", topName, top)

            val foodCd = lists?.foodCd
            // A row whose foodCd is null never matches, because the list holds only non-null
            // Strings.
            holder.btnChecker.isSelected = selectedFoodCds.contains(foodCd)
            // The bound position is stored in the tags, so the listeners below read the current
            // row's index and not a value captured from an earlier bind.
            holder.btnChecker.tag = position
            holder.view.tag = position
            // Types "0" and "4" share the same icon. A null foodType matches no branch, because
            // the nullable equals returns false.
            when {
                lists?.foodType.equals("0") -> holder.imgvKind.setImageResource(R.drawable.img_search_not)
                lists?.foodType.equals("1") -> holder.imgvKind.setImageResource(R.drawable.img_search_recipe_01)
                lists?.foodType.equals("2") -> holder.imgvKind.setImageResource(R.drawable.img_search_recipe_02)
                lists?.foodType.equals("3") -> holder.imgvKind.setImageResource(R.drawable.img_search_normal)
                lists?.foodType.equals("4") -> holder.imgvKind.setImageResource(R.drawable.img_search_not)
            }
            holder.btnChecker.setOnClickListener {
                val index = it.tag.toString().toInt()
                // The code is looked up in foodData when the tap happens, using the index from the
                // tag.
                onCheckHandler(it as Button, foodData?.jsonValue?.get(index)?.foodCd as String)
            }
            holder.view.setOnClickListener {
                val index = it.tag.toString().toInt()
                onViewHandler(index)
            }
        }
    }

    override fun getItemCount(): Int {
        // A null foodData or a null list gives an empty list of rows.
        return foodData?.jsonValue?.size ?: 0
    }

    /**
     * This rebinds every row, so each check button re-reads selectedFoodCds. Codes the caller has
     * removed then show as unchecked.
     */
    fun checkRemover() {
        notifyDataSetChanged()
    }

    /**
     * The child views are looked up once per inflated row and reused whenever the row is recycled.
     */
    inner class CheckerWithHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view: View
        var imgvKind: ImageView
        var imgvFood: ImageView
        var txvName: TextView
        var txvKind: TextView
        var btnChecker: Button
        init {
            view = itemView
            imgvKind = itemView.findViewById(R.id.img_kind)
            imgvFood = itemView.findViewById(R.id.img_food)
            txvName = itemView.findViewById(R.id.txv_name)
            txvKind = itemView.findViewById(R.id.txv_kind)
            btnChecker = itemView.findViewById(R.id.btn_check)
        }
    }
}
