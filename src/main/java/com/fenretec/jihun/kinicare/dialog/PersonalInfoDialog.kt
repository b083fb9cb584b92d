/*
 * Wraps an inflated personal-info layout in an AlertDialog and reconfigures that single view for
 * one of two prompts. create() wires the cancel button, calls build() from BaseDialogHelper and
 * returns the same instance, so a mode call can be chained after it. dlgPersonalModify shows a
 * lone proceed button, while dlgPersonalSelect shows a pair of choice buttons. Each handler runs
 * the caller's lambda first and then dismisses dialog through a null-safe call.
 */
package com.fenretec.jihun.kinicare.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.fenretec.jihun.kinicare.R

class PersonalInfoDialog(var context : Context) : BaseDialogHelper() {

    /**
     * Inflated with a null parent on first access, so the builder below and every later
     * findViewById work on this one view instance.
     */
    override val dialogView : View by lazy {
        LayoutInflater.from(context).inflate(R.layout.dialog_personal_info, null)
    }


    override val builder : AlertDialog.Builder = AlertDialog.Builder(context).setView(dialogView)

    fun create() : PersonalInfoDialog {

        dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener{
            dialog?.dismiss()
        }

        build();

        return this
    }

    fun dlgPersonalModify(proceedHandler : () -> Unit) {
        // Hides the two-button row so only proceed remains, the reverse of what dlgPersonalSelect
        // sets.
        dialogView.findViewById<LinearLayout>(R.id.lay_twobtn).visibility = View.GONE
        dialogView.findViewById<Button>(R.id.btn_proceed).visibility = View.VISIBLE
        // The drawable is looked up by name at runtime, and getIdentifier returns 0 when no
        // resource of that name exists.
        dialogView.findViewById<ImageView>(R.id.img_text).setImageResource(context.resources.getIdentifier("img_popup_mypage_02", "drawable", context.packageName))

        dialogView.findViewById<Button>(R.id.btn_proceed).setOnClickListener{
            proceedHandler()
            dialog?.dismiss()
        }
    }

    fun dlgPersonalSelect(personalhandler : () -> Unit, diseaseHandler : () -> Unit) {
        dialogView.findViewById<LinearLayout>(R.id.lay_twobtn).visibility = View.VISIBLE
        dialogView.findViewById<Button>(R.id.btn_proceed).visibility = View.GONE
        // Starts with personal highlighted and disease not.
        dialogView.findViewById<Button>(R.id.btn_personal).isSelected = true
        dialogView.findViewById<Button>(R.id.btn_disease).isSelected = false

        dialogView.findViewById<ImageView>(R.id.img_text).setImageResource(context.resources.getIdentifier("img_popup_mypage_01", "drawable", context.packageName))

        dialogView.findViewById<Button>(R.id.btn_personal).setOnClickListener{
            personalhandler()
            dialog?.dismiss()
        }
        dialogView.findViewById<Button>(R.id.btn_disease).setOnClickListener{
            diseaseHandler()
            dialog?.dismiss()
        }
    }
}
