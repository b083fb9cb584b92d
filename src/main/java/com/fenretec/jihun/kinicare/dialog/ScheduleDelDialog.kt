/*
 * Shows a delete confirmation for one schedule entry inside an AlertDialog built from an inflated
 * layout. create() attaches the cross, close and delete listeners and then calls build(), after
 * which defaultSet can change the index and the image. Delete passes selectedIdx to handlerDelete
 * and then dismisses.
 */
package com.fenretec.jihun.kinicare.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.fenretec.jihun.kinicare.R

class ScheduleDelDialog(var context: Context, var selectedIdx: Int, var handlerDelete : (setidx : Int) -> Unit) : BaseDialogHelper() {

    override val dialogView : View by lazy {
        LayoutInflater.from(context).inflate(R.layout.dialog_schedule_delete, null)
    }

    override val builder : AlertDialog.Builder = AlertDialog.Builder(context).setView(dialogView)

    var progCd : String? = null;

    fun create() : ScheduleDelDialog {
        dialogView.findViewById<Button>(R.id.btn_cross).setOnClickListener(){
            dialog?.dismiss()
        }

        dialogView.findViewById<Button>(R.id.btn_close).setOnClickListener {
            dialog?.dismiss()
        }

        dialogView.findViewById<Button>(R.id.btn_delete).setOnClickListener {
            // selectedIdx is read at click time, so an index set by defaultSet after create() is
            // the one passed here.
            handlerDelete(selectedIdx)
            dialog?.dismiss()
        }

        build()

        return this
    }

    fun defaultSet(progCd : String?, selectedIdx : Int) {

        this.progCd = progCd
        this.selectedIdx = selectedIdx

        var resId : String = ""

        // Only progCd "5" chooses a named image in this branch.
        if(progCd == "5") {
            resId = "img_caleandar_popup_01"

        }

        dialogView.findViewById<ImageView>(R.id.img_text).setImageResource(context.resources.getIdentifier(resId, "drawable", context.packageName))
        // Marks delete as the highlighted button and close as not.
        dialogView.findViewById<Button>(R.id.btn_delete).isSelected = true
        dialogView.findViewById<Button>(R.id.btn_close).isSelected = false
    }
}
