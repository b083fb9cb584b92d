/*
 * Shows a diary's food entries, with an extra warning row on top when warningMent is non-empty.
 * getItemCount, getItemViewType and onBindViewHolder each check that same message. With a warning,
 * row 0 is the header and row n shows diaryList entry n-1; without one, rows map to entries
 * directly. Each food row shows a name, a round Picasso thumbnail, a category line and an icon for
 * foodType. Tapping a food row builds a NutritionModel from the diary and that entry's index and
 * passes it to viewHandler.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.DiaryModel
import com.fenretec.jihun.kinicare.model.NutritionModel
import com.fenretec.jihun.kinicare.utils.Ututils

import java.util.Locale

class DiaryListAdapter(
    val context: Context,
    private val diaryData: DiaryModel?,
    private val viewHandler: (NutritionModel) -> Unit,
    var types: Int = 1
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txvMent = itemView.findViewById<TextView>(R.id.txv_warningment)
    }

    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view = itemView
        var imgvKind = itemView.findViewById<ImageView>(R.id.img_kind)
        var imgvFood = itemView.findViewById<ImageView>(R.id.img_food)
        var txvName = itemView.findViewById<TextView>(R.id.txv_name)
        var txvKind = itemView.findViewById<TextView>(R.id.txv_kind)
    }

    /**
     * TYPE_HEADER and TYPE_CONTENT are the RecyclerView view types. TYPE_HEADER_NOTHING and
     * TYPE_HEADER_WITHIN have the same values, 1 and 2, that getItemCount writes into types.
     */
    companion object {
        const val TYPE_HEADER = 3;
        const val TYPE_CONTENT = 4;

        const val TYPE_HEADER_NOTHING = 1
        const val TYPE_HEADER_WITHIN = 2
    }

    /**
     * Every view type other than TYPE_HEADER gets the food row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        var view: View;
        var viewHolder: RecyclerView.ViewHolder;

        when (viewType) {
            TYPE_HEADER -> {

                view = LayoutInflater.from(context).inflate(R.layout.listview_diary_warm, parent, false)
                viewHolder = HeaderHolder(view);

            }
            else -> {
                view = LayoutInflater.from(context).inflate(R.layout.listview_diary_food, parent, false)
                viewHolder = ContentHolder(view);
            }
        }


        return viewHolder;
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            holder!!.txvMent.text = diaryData?.jsonValue?.warningMent
        } else if (holder is ContentHolder) {

            // The warning header, when shown, takes row 0
            var li_position = if (!TextUtils.isEmpty(diaryData?.jsonValue?.warningMent)) {
                // For example, with a warning shown, adapter position 3 reads diaryList index 2.
                position - 1
            } else {
                position
            }

            var foodName = diaryData?.jsonValue?.diaryList?.get(li_position)?.foodName;
            if (foodName != null) {
                // Non-breaking spaces and non-breaking hyphens keep parts of the name from being
                // split across lines.
                holder!!.txvName.text = foodName.replace(" ", "\u00A0")
                    .replace("-", "\u2011")
                    .replace(".(?!$)", "$0\u200B")
            }

            // The default thumbnail is set first so a recycled row never keeps an earlier entry's
            // image while loading or when foodImg is null.
            holder!!.imgvFood.setImageResource(R.drawable.img_food_thumbnail_02)
            var foodImg = diaryData?.jsonValue?.diaryList?.get(li_position)?.foodImg
            if (foodImg != null) {
                // error() falls back to the same default thumbnail if the load fails.
                Picasso.with(context).load(Ututils.partUrl(foodImg)).transform(CircleTransform()).error(R.drawable.img_food_thumbnail_02).into(holder.imgvFood)
            }

            // topName and top are joined by two spaces. A null value is formatted as the text
            // "null".
            holder!!.txvKind.text = String.format(
                Locale.KOREAN, "%s  %s",
                diaryData?.jsonValue?.diaryList?.get(li_position)?.topName,
                diaryData?.jsonValue?.diaryList?.get(li_position)?.top
            )

            var foodType = diaryData?.jsonValue?.diaryList?.get(li_position)?.foodType
            if (foodType != null) {
                // Codes "0" and "4" share an icon. Any other code leaves whatever icon the
                // recycled row already had.
                when (foodType) {
                    "0" -> holder!!.imgvKind.setImageResource(R.drawable.img_search_not)
                    "1" -> holder!!.imgvKind.setImageResource(R.drawable.img_search_recipe_01)
                    "2" -> holder!!.imgvKind.setImageResource(R.drawable.img_search_recipe_02)
                    "3" -> holder!!.imgvKind.setImageResource(R.drawable.img_search_normal)
                    "4" -> holder!!.imgvKind.setImageResource(R.drawable.img_search_not)
                }
            }

            // The tag holds the diaryList index, not the adapter position, so the click passes the
            // index straight to NutritionModel.
            holder!!.view.tag = li_position;
            holder!!.view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    var i = view?.tag.toString().toInt();
                    var nut = diaryData?.let { NutritionModel(it, i) }
                    if (nut != null) {
                        viewHandler.invoke(nut);
                    }
                }
            })
        }

    }

    /**
     * Also records in types whether a header row is present: 1 for none, 2 for a warning row. For
     * example, 5 entries with a warning give 6 rows; the same 5 entries without one give 5 rows.
     */
    override fun getItemCount(): Int {

        if (diaryData?.jsonValue?.diaryList == null) {
            types = 1;
            return 0;
        } else if (TextUtils.isEmpty(diaryData?.jsonValue?.warningMent)) {
            types = 1;
            return diaryData?.jsonValue?.diaryList?.size!!
        } else {
            types = 2;
            return diaryData?.jsonValue?.diaryList?.size!! + 1
        }

    }

    /**
     * Position 0 is a header only when warningMent is non-empty. Otherwise it falls through to
     * TYPE_CONTENT like every other position.
     */
    override fun getItemViewType(position: Int): Int {
        when (position) {
            0 -> if (!TextUtils.isEmpty(diaryData?.jsonValue?.warningMent)) return TYPE_HEADER

            else -> return TYPE_CONTENT
        }
        return TYPE_CONTENT
    }
}
