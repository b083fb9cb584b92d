/*
 * Feeds a RecyclerView a fixed four-item list built from one MissionModel: position 0 is a score
 * card, position 1 a three-mission checklist, and positions 2 and 3 are image tiles that open
 * other screens. getItemViewType maps a position to a type, onCreateViewHolder inflates the
 * matching layout into one of three holder classes, and onBindViewHolder fills that holder from
 * missionData.jsonValue. A null model or null fields show as zero, empty text or an unselected
 * state. itemMargin is the start margin of the first item and the end margin of the last. Clicks
 * start activities from the hosting Activity with the same page-slide transition.
 */
package com.fenretec.jihun.kinicare.component

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.fenretec.jihun.kinicare.EducationActivity
import com.fenretec.jihun.kinicare.EvaluateNutActivity
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.WebNotSubActivity
import com.fenretec.jihun.kinicare.model.MissionModel
import com.fenretec.jihun.kinicare.utils.Ututils

import java.util.Locale

import kotlin.math.roundToInt

/**
 * context must be an Activity because the click handlers call overridePendingTransition on it.
 * missionData may be null, and every read of it goes through safe calls.
 */
class MissionAdapter(val context: Activity, val missionData: MissionModel?, val itemMargin: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    companion object {
        const val TYPE_SCORE = 0
        const val TYPE_MISSION = 1
        const val TYPE_EDUCATE = 2
    }

    /**
     * Caches the score card's views once per inflation so binding does not repeat the findViewById
     * lookups.
     */
    inner class ScoreHolder(scoreItem: View): RecyclerView.ViewHolder(scoreItem) {
        var view: View
        var progressbar: ProgressBar
        var txv_max: TextView
        var txv_current: TextView
        var txv_lvl_name: TextView
        var img_icon: ImageView
        var prog_exp: ProgressBar
        init {
            view = scoreItem
            progressbar = scoreItem.findViewById(R.id.score_progress)
            txv_current = scoreItem.findViewById(R.id.txv_score_current)
            txv_max = scoreItem.findViewById(R.id.txv_score_max)
            txv_lvl_name = scoreItem.findViewById(R.id.txv_level_name)
            img_icon = scoreItem.findViewById(R.id.img_level)
            prog_exp = scoreItem.findViewById(R.id.progress_exp)
        }
    }

    /**
     * Holds the three mission text and checker-button pairs, which share a selected state when
     * bound.
     */
    inner class MissionHolder(misionItem: View): RecyclerView.ViewHolder(misionItem) {
        var view: View
        var txvMission1: TextView
        var txvMission2: TextView
        var txvMission3: TextView
        var btnMission1: Button
        var btnMission2: Button
        var btnMission3: Button
        init {
            view = misionItem
            txvMission1 = misionItem.findViewById(R.id.txv_mission_1)
            txvMission2 = misionItem.findViewById(R.id.txv_mission_2)
            txvMission3 = misionItem.findViewById(R.id.txv_mission_3)
            btnMission1 = misionItem.findViewById(R.id.btn_mission1_checker)
            btnMission2 = misionItem.findViewById(R.id.btn_mission2_checker)
            btnMission3 = misionItem.findViewById(R.id.btn_mission3_checker)
        }
    }

    /**
     * Used for both tile positions, 2 and 3; which image it shows and where a click goes depend
     * only on the bound position.
     */
    inner class GotoEduHolder(eduItem: View) : RecyclerView.ViewHolder(eduItem) {
        var view: View
        var imgGoEdu: ImageView
        init {
            view = eduItem
            imgGoEdu = eduItem.findViewById(R.id.imgv_back)
        }
    }

    /**
     * Position 0 gives TYPE_SCORE, 1 gives TYPE_MISSION, and every later position gives
     * TYPE_EDUCATE, so with four items positions 2 and 3 share one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_SCORE
        } else if (position == 1) {
            TYPE_MISSION
        } else {
            TYPE_EDUCATE
        }
    }

    /**
     * The else branch inflates the education tile for any unrecognised viewType, so a holder is
     * still returned.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_SCORE -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.listview_type_score, parent, false)
                ScoreHolder(view)
            }
            TYPE_MISSION -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.listview_type_mission, parent, false)
                MissionHolder(view)
            }
            TYPE_EDUCATE -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.listview_type_move_edu, parent, false)
                GotoEduHolder(view)
            }
            else -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.listview_type_move_edu, parent, false)
                GotoEduHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ScoreHolder) {
            // The first item is inset from the start by itemMargin. Assigning layoutParams back makes
            // the view lay out again with the new margin.
            val layoutParams = holder.view.layoutParams as RecyclerView.LayoutParams
            layoutParams.marginStart = itemMargin
            holder.view.layoutParams = layoutParams

            // A missing model or score falls back to 0f, so the card shows zero instead of
            // failing.
            val currentScore = missionData?.jsonValue?.currentScore?.toFloat() ?: 0f
            val perfectScore = missionData?.jsonValue?.perfectScore?.toFloat() ?: 0f
            // The ratio is truncated to a whole percent before scaling, e.g. current 45 and
            // perfect 60 give 75.0, then 75, then 7500.
            val percentP = ((currentScore / perfectScore) * 100).toInt() * 100
            Log.d("hjh", "iHeight : " + itemMargin + " max:L "+ perfectScore + " percetP:"+percentP)
            // Animates the bar's progress property from 0 up to percentP linearly over 1000 ms on
            // each bind.
            val animationP = ObjectAnimator.ofInt(holder.progressbar, "progress", 0, percentP)
            animationP.interpolator = LinearInterpolator()
            animationP.duration = 1000
            animationP.start()

            // With the %,d pattern and Locale.KOREAN the values are rounded and grouped by commas,
            // e.g. 12345.6 becomes "12,346".
            holder.txv_max.text = String.format(Locale.KOREAN,"/%,d점", perfectScore.roundToInt())
            holder.txv_current.text = String.format(Locale.KOREAN, "%,d", currentScore.roundToInt())

            // The drawable name comes from gradeIcon padded to two digits, e.g. 3 gives
            // "img_level_03_02". getIdentifier returns 0 when no drawable has that name.
            val pathStr = String.format(Locale.KOREAN,"img_level_%02d_02", missionData?.jsonValue?.gradeIcon?.toInt())
            val id1 = context.resources.getIdentifier(pathStr, "drawable", context.packageName)
            holder.img_icon.setImageResource(id1)

            holder.txv_lvl_name.text = missionData?.jsonValue?.gradeName

            // gradeColor comes without the leading '#', e.g. "FF8800". With no gradeColor the bar
            // keeps its own tint; a malformed value makes parseColor throw IllegalArgumentException.
            missionData?.jsonValue?.gradeColor?.let {
                holder.prog_exp.progressTintList = ColorStateList.valueOf(Color.parseColor("#" + it))
            }
            // gradeExp is scaled by 100 for the experience bar, e.g. 0.42 gives 42 after toInt.
            val grade = (missionData?.jsonValue?.gradeExp?.toFloat() ?: 0.toFloat()) * 100
            Log.d("hjh", "grade" + grade.toInt()+"...")
            val animationE = ObjectAnimator.ofInt(holder.prog_exp, "progress", 0, grade.toInt())
            animationE.interpolator = LinearInterpolator()
            animationE.duration = 1000
            animationE.start()

            // Tapping the score card opens EvaluateNutActivity with the slide-in-right,
            // slide-out-left animation.
            holder.view.setOnClickListener {
                //Intent to Nutrition
                val intent = Intent(context, EvaluateNutActivity::class.java)
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
            }
        }
        else if(holder is MissionHolder) {
            // Spaces become non-breaking spaces, so the TextView wraps a mission line at other
            // characters instead of at word gaps.
            holder.txvMission1.text = missionData?.jsonValue?.missonText01?.replace(" ", "\u00a0")
            holder.txvMission2.text = missionData?.jsonValue?.missonText02?.replace(" ", "\u00a0")
            holder.txvMission3.text = missionData?.jsonValue?.missonText03?.replace(" ", "\u00a0")
            // A mission counts as cleared only when its flag equals 1; null or any other value
            // leaves the button and text unselected.
            holder.btnMission1.isSelected = missionData?.jsonValue?.missonIsClear01 == 1
            holder.txvMission1.isSelected = missionData?.jsonValue?.missonIsClear01 == 1
            holder.btnMission2.isSelected = missionData?.jsonValue?.missonIsClear02 == 1
            holder.txvMission2.isSelected = missionData?.jsonValue?.missonIsClear02 == 1
            holder.btnMission3.isSelected = missionData?.jsonValue?.missonIsClear03 == 1
            holder.txvMission3.isSelected = missionData?.jsonValue?.missonIsClear03 == 1
        }
        else if(holder is GotoEduHolder) {
            // The tile image name carries the position, so position 2 loads "img_main_00_02" and
            // position 3 loads "img_main_00_03".
            val pathStr = String.format(Locale.KOREAN,"img_main_00_0%d", position)
            val id = context.resources.getIdentifier(pathStr, "drawable", context.packageName)
            holder.imgGoEdu.setImageResource(id)
            holder.imgGoEdu.scaleType = ImageView.ScaleType.CENTER_CROP
            // Only the last item, position 3, gets the end margin, mirroring the start margin on
            // position 0.
            if(position == 3) {
                val layoutParams = holder.view.layoutParams as RecyclerView.LayoutParams
                layoutParams.marginEnd = itemMargin
                holder.view.layoutParams = layoutParams
            }

            // The position captured when the listener is bound decides the target: 2 opens
            // EducationActivity, 3 opens WebNotSubActivity with the "contentUrl" extra built from
            // guideUrl, and any other position does nothing.
            holder.view.setOnClickListener {
                when(position) {
                    2-> {
                        //Intent to Edu
                        val intent = Intent(context, EducationActivity::class.java)
                        context.startActivity(intent)
                        context.overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                    }
                    3-> {
                        val intent = Intent(context, WebNotSubActivity::class.java)
                        intent.putExtra("contentUrl", Ututils.partUrl(missionData?.jsonValue?.guideUrl))
                        context.startActivity(intent)
                        context.overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                    }
                }

            }
        }
    }

    /**
     * The count is fixed at 4 whatever missionData holds, matching the positions that
     * getItemViewType and the tile click handler expect.
     */
    override fun getItemCount(): Int {
        return 4
    }
}
