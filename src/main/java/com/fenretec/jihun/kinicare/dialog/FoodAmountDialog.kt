/*
 * Shows one food in a dialog with its image, name, per-person amount note and a nutrition list
 * scaled by a chosen amount, plus a minus/plus stepper and action buttons. create() wires the
 * cancel button and calls build(); defaultSetting() stores the menu mode and handlers, wires the
 * stepper and list, then calls reloadData(), which fills the views and shows the dialog. The
 * amount lives in fFoodAmt, which the stepper, setFoodAmt() and the right-hand handler all share.
 * reloadData() only shows anything if build() has already produced a dialog, since it uses a safe
 * call.
 */
package com.fenretec.jihun.kinicare.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.CircleTransform
import com.fenretec.jihun.kinicare.component.FoodNutritionAdapter
import com.fenretec.jihun.kinicare.model.NutritionModel
import com.fenretec.jihun.kinicare.utils.Constants
import com.fenretec.jihun.kinicare.utils.Ututils
import kotlinx.android.synthetic.main.dialog_food_amount.view.*
import java.util.Locale

class FoodAmountDialog (val context: Context) : BaseDialogHelper() {

    override val dialogView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.dialog_food_amount, null)
    }

    override val builder = AlertDialog.Builder(context).setView(dialogView)

    lateinit var nutData: NutritionModel
    /**
     * Multiplier for the nutrition list. It starts at 1 and keeps its last value across
     * reloadData() calls when the food carries no foodAmt.
     */
    var fFoodAmt = 1F
    /**
     * Chooses which button layout reloadData() builds. Set it through defaultSetting() before
     * reloading.
     */
    var iMenuType = 0

    lateinit var leftHandler : (NutritionModel) -> Unit   //수정, 레시피 보기, 빼기
    lateinit var rightHandler: (NutritionModel,String) -> Unit   //삭제   , 등록   ,

    fun create(): FoodAmountDialog {

        dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dialog?.dismiss()
        }
        build()
        return this
    }

    fun defaultSetting(menuType:Int, nutData: NutritionModel, leftHandler:(NutritionModel) -> Unit, rightHandler:(NutritionModel,String) -> Unit ) {
        this.iMenuType = menuType
        this.leftHandler = leftHandler
        this.rightHandler = rightHandler

        // Steps down by 0.5 above 1 and by 0.25 otherwise, stopping at 0.25. For example, 1.5 →
        // 1.0 → 0.75 → 0.5 → 0.25, and then further presses do nothing.
        dialogView.findViewById<Button>(R.id.btn_minus).setOnClickListener {
            if(fFoodAmt>1) {
                fFoodAmt -= 0.5F
                setFoodAmt(fFoodAmt.toString())
            }else if(fFoodAmt==0.25F){
                //이하안됨.
            }else{
                fFoodAmt -= 0.25F
                setFoodAmt(fFoodAmt.toString())
            }
            // In modify mode, any change to the amount moves the highlight from delete to the
            // first button.
            if(menuType == Constants.MODIFY_SINGLE_MODE){
                dialogView.btn_first.isSelected = true
                dialogView.btn_second.isSelected = false
            }
        }

        // Steps up by 0.25 below 1 and by 0.5 from 1 on. For example, 0.25 → 0.5 → 0.75 → 1.0 →
        // 1.5 → 2.0.
        dialogView.findViewById<Button>(R.id.btn_plus).setOnClickListener {
            if(fFoodAmt>=1) {
                fFoodAmt += 0.5F
                setFoodAmt(fFoodAmt.toString())
            }else if(fFoodAmt<1){
                fFoodAmt += 0.25F
                setFoodAmt(fFoodAmt.toString())
            }
            if(menuType == Constants.MODIFY_SINGLE_MODE){
                dialogView.btn_first.isSelected = true
                dialogView.btn_second.isSelected = false
            }
        }

        dialogView.findViewById<RecyclerView>(R.id.list_nut).run {
            // The outer context is named explicitly because inside run, this refers to the
            // RecyclerView.
            layoutManager = LinearLayoutManager(this@FoodAmountDialog.context)
        }
        dialogView.findViewById<RecyclerView>(R.id.list_nut).setHasFixedSize(true)

        reloadData(nutData)
    }

    fun reloadData(nutdata:NutritionModel) {
        // The button lambdas read this property when clicked, not when they are set. After a
        // reload, earlier listeners therefore pass the new food to the handlers.
        this.nutData = nutdata

        // The placeholder is set first, so a food without foodImg does not keep the last food's image.
        dialogView.findViewById<ImageView>(R.id.food_img).setImageResource(R.drawable.img_food_thumbnail_02)
        // A failed load falls back to the same thumbnail that was set just before.
        nutData.foodImg?.let {
            Picasso.with(context)
                .load(Ututils.partUrl(it))
                .transform(CircleTransform())
                .error(R.drawable.img_food_thumbnail_02)
                .into(dialogView.findViewById<ImageView>(R.id.food_img))
        }

        nutData.foodName?.let {
            // 줄바꿈이 글자 단위로 되도록 공백·하이픈을 줄바꿈 없는 문자로 바꾸고 글자 사이에 폭 없는 공백을 넣음
            val foodName = it.replace(" ", "\u00A0")
                .replace("-", "\u2011")
                .replace(".(?!$)".toRegex(), "\$0\u200B")
            dialogView.findViewById<TextView>(R.id.txvfoodname).text = foodName
        }

        // The note row is hidden when the food has no per-person amount, so no empty label is left
        // behind.
        if(nutData.foodAmountPersonMent == null){
            dialogView.findViewById<TextView>(R.id.txv_amountMent).visibility = View.GONE
        }else{
            dialogView.findViewById<TextView>(R.id.txv_amountMent).visibility = View.VISIBLE
            dialogView.findViewById<TextView>(R.id.txv_amountMent).text = String.format(Locale.KOREAN, "1인분 양: %s", nutData.foodAmountPersonMent)
        }

        // The model's amount is a string parsed with toFloat(), so a non-numeric value throws
        // NumberFormatException. When it is null, the stepper value and the adapter from before
        // stay in place.
        nutData.foodAmt?.let {
            setFoodAmt(it)
        }


        // There is no else branch. A mode outside these three leaves the buttons as the previous
        // call configured them.
        when (iMenuType) {
            Constants.REGISTER_SINGLE_MODE -> {
                // A recipe link switches from the single register button to the two-button row,
                // with the recipe button on the left.
                if(nutData.foodUrl != null) {
                    //레시피보기
                    dialogView.btn_register.visibility = View.GONE
                    dialogView.lay_btn_multi.visibility = View.VISIBLE
                    dialogView.btn_first.text = "레시피보기"
                    dialogView.btn_first.setOnClickListener {                  //레시피보기
                        leftHandler(nutData)
                    }
                    dialogView.btn_second.text = "등록"
                    dialogView.btn_second.isSelected = true
                    dialogView.btn_second.setOnClickListener {                  //등록
                        // The amount goes out as Float.toString text, for example "1.5" or "0.25",
                        // not as the fraction shown on screen.
                        rightHandler(nutData,fFoodAmt.toString())
                    }
                }else{
                    dialogView.btn_register.visibility = View.VISIBLE
                    dialogView.lay_btn_multi.visibility = View.GONE
                    dialogView.btn_register.setOnClickListener {                  //등록
                        rightHandler(nutData,fFoodAmt.toString())
                    }
                    dialogView.btn_register.isSelected = true
                }
            }
            Constants.REGISTER_MULTI_MODE -> {
                dialogView.btn_register.visibility = View.GONE
                dialogView.lay_btn_multi.visibility = View.VISIBLE
                dialogView.btn_first.text = "빼기"
                dialogView.btn_first.setOnClickListener {                  //빼기
                    leftHandler(nutData)
                }
                dialogView.btn_second.text = "등록"
                dialogView.btn_second.isSelected = true
                dialogView.btn_second.setOnClickListener {                  //등록
                    rightHandler(nutData,fFoodAmt.toString())
                }
            }
            Constants.MODIFY_SINGLE_MODE -> {             //수정, 삭제
                dialogView.btn_register.visibility = View.GONE
                dialogView.lay_btn_multi.visibility = View.VISIBLE

                dialogView.btn_first.text = "수정"
                dialogView.btn_first.isSelected = false
                dialogView.btn_first.setOnClickListener {                  //수정
                    leftHandler(nutData)
                }
                dialogView.btn_second.text = "삭제"
                dialogView.btn_second.isSelected = true
                dialogView.btn_second.setOnClickListener {                  //삭제
                    rightHandler(nutData,fFoodAmt.toString())
                }
            }

        }

        // Shown on every reload. Calling it again on a dialog that is already showing keeps it on
        // screen.
        dialog?.show()
    }

    private fun setFoodAmt(strAmt:String){
        // The amount is stored before the adapter is rebuilt, because the new FoodNutritionAdapter
        // takes fFoodAmt as it stands at that moment. Each change replaces the whole adapter
        // instead of updating the old one.
        fFoodAmt = strAmt.toFloat()
        dialogView.findViewById<RecyclerView>(R.id.list_nut).adapter = FoodNutritionAdapter(context, nutData, fFoodAmt)

        // Matched against Float.toString output. Quarter values display as fractions, and a whole
        // number loses ".0", so "2.0" shows as "2" while "1.5" and "1.05" stay.
        var amountText = when(strAmt) {
            "0.5" -> {
                "2/4"
            }
            "0.25"->{
                "1/4"
            }
            "0.75"->{
                "3/4"
            }
            else -> {
                strAmt.removeSuffix(".0")
            }
        }

        dialogView.findViewById<TextView>(R.id.txv_amount).text = amountText
    }

}
