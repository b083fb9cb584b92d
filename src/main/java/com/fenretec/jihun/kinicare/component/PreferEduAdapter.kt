/*
 * Shows the education entries held in a PreferEduModel, followed by one footer row. Both the row
 * count and the view types come from educationList. Positions 0 to size - 1 are entry rows with an
 * image, name, source and badge. Position size is the footer. Tapping an entry opens
 * WebNotSubActivity for its eduCd, tapping the footer opens EducationActivity, and both use the
 * same slide transition.
 */
package com.fenretec.jihun.kinicare.component

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.fenretec.jihun.kinicare.EducationActivity
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.WebNotSubActivity
import com.fenretec.jihun.kinicare.model.PreferEduModel
import com.fenretec.jihun.kinicare.utils.Ututils

import org.jetbrains.anko.find
import org.jetbrains.anko.imageResource

/**
 * The context is typed as Activity rather than Context because the click handlers call
 * overridePendingTransition on it.
 */
class PreferEduAdapter(val context: Activity, val preferEduModel: PreferEduModel?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Looks up the four views of listview_prefer_edu once per inflated row, so binding only has to
     * fill them.
     */
    inner class PreferEduHolder: RecyclerView.ViewHolder {
        var view: View
        var imgEdu: ImageView
        var txvEduName : TextView
        var txvWriter : TextView
        var imgBadge : ImageView

        constructor(v: View) : super(v){
            view = v
            imgEdu = view.find(R.id.img_educate)
            txvEduName = view.find(R.id.txv_item_name)
            txvWriter = view.find(R.id.item_txv_writer)
            imgBadge = view.find(R.id.img_badge)
        }
    }

    inner class GotoEduHolder : RecyclerView.ViewHolder {
        var view : View
        constructor(v: View) : super(v) {
            view = v
        }
    }

    companion object {
        /**
         * getItemViewType returns these two values and onCreateViewHolder reads them back; any
         * value other than TYPE_CONTENT gets the footer layout.
         */
        const val TYPE_CONTENT: Int = 0
        const val TYPE_FOOTER: Int = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder : RecyclerView.ViewHolder
        val view: View
        if(viewType == TYPE_CONTENT) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_prefer_edu, parent, false)
            holder = PreferEduHolder(view)
        }
        else {
            view = LayoutInflater.from(context).inflate(R.layout.listview_go_to_edupage, parent, false)
            holder = GotoEduHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is PreferEduHolder) {
            // The image URL is edu1x1Img passed through Ututils.partUrl, and Picasso loads it into
            // imgEdu.
            Picasso.with(context).load(Ututils.partUrl(preferEduModel?.jsonValue?.educationList?.get(position)?.edu1x1Img)).into(holder.imgEdu)
            Log.d("hjh", "content image: ${Ututils.partUrl(preferEduModel?.jsonValue?.educationList?.get(position)?.edu1x1Img)}")
            holder.txvEduName.setText(preferEduModel?.jsonValue?.educationList?.get(position)?.eduName)
            holder.txvWriter.setText(preferEduModel?.jsonValue?.educationList?.get(position)?.eduFrom)

            // Only the badge value "N" sets an image; any other value clears imgBadge, which a
            // recycled row may still hold.
            when(preferEduModel?.jsonValue?.educationList?.get(position)?.badge) {
                "N" -> holder.imgBadge.imageResource = R.drawable.img_main_04_new
                else -> holder.imgBadge.setImageDrawable(null)
            }

            // Each bind sets a new listener, so a recycled row does not keep the previous entry's
            // action; the click reads the entry at the position given to this bind.
            holder.view.setOnClickListener {
                Log.d("hjh", "PreferEduHodler")
                // An entry without an eduCd ignores the tap.
                preferEduModel?.jsonValue?.educationList?.get(position)?.eduCd?.let {
                    var intent = Intent(context, WebNotSubActivity::class.java)
                    intent.putExtra("eduCd", it)
                    context.startActivity(intent)
                    context.overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                }
            }
        }
        else if (holder is GotoEduHolder) {
            // The footer has no data to bind; it only gets a listener that opens the full
            // education screen.
            holder.view.setOnClickListener {
                var intent = Intent(context, EducationActivity::class.java)
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
            }
        }
    }

    override fun getItemCount(): Int {
        // Adds one row for the footer, so 3 entries give 4 rows with the footer at position 3. A
        // null model or list gives 0 rows, so there is no footer either.
        return preferEduModel?.jsonValue?.educationList?.size?.plus(1) ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position just past the last entry is the footer; with 3 entries, position 3
        // returns TYPE_FOOTER and positions 0 to 2 return TYPE_CONTENT.
        if(preferEduModel?.jsonValue?.educationList?.size == position)
            return TYPE_FOOTER
        else
            return TYPE_CONTENT
    }
}
