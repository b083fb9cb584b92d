/*
 * Lets the user pick one program from a list and confirm it as the schedule's choice. The adapter
 * holds the pending pick in selectIdx, while selIdx keeps the last confirmed index, with -1
 * meaning none. Confirm copies the pending pick into selIdx and reports it through
 * handlerRegister, and cancel or cross reset the adapter to selIdx. create() wires the buttons,
 * calls build() and then builds the list, so adtpopupSche stays null until create() runs.
 */
package com.fenretec.jihun.kinicare.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.DialogScheduleAdapter
import com.fenretec.jihun.kinicare.model.ProgramModel

class ScheduleRegDialog(var context: Context, var arrProgList: ProgramModel?, var selIdx : Int = -1, var handlerRegister : (setidx : Int) -> Unit) : BaseDialogHelper() {

    override val dialogView : View by lazy {
        LayoutInflater.from(context).inflate(R.layout.dialog_schedule_register, null)
    }

    override val builder : AlertDialog.Builder = AlertDialog.Builder(context).setView(dialogView)


    private var adtpopupSche : DialogScheduleAdapter? = null

    fun create() : ScheduleRegDialog {

        dialogView.findViewById<Button>(R.id.btn_cross).setOnClickListener(){
            // Like cancel, drops a row picked but not confirmed.
            adtpopupSche?.selectIdx = selIdx
            adtpopupSche?.notifyDataSetChanged()
            dialog?.dismiss()
        }

        dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            // Puts the adapter and its marks back to the last confirmed index, dropping any row
            // picked but not confirmed.
            adtpopupSche?.selectIdx = selIdx
            adtpopupSche?.notifyDataSetChanged()
            dialog?.dismiss()
        }

        dialogView.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Does nothing while the adapter is null, because only dlgListViewSet creates it.
            val adapter = adtpopupSche ?: return@setOnClickListener
            var curIdx = adapter.selectIdx
            // -1 means no row is pending, so a toast asks for a choice and the dialog stays open;
            // with selIdx 2 and row 4 picked, selIdx becomes 4 before handlerRegister(4) runs.
            if(curIdx != -1) {

                selIdx = curIdx
                Log.d("hjh", "selIdx:$selIdx")
                handlerRegister(selIdx)
                dialog?.dismiss()
            } else {
                var toast = Toast.makeText(context, "일정을 선택하세요.", Toast.LENGTH_SHORT)
                toast.show();
            }
        }

        build()

        dlgListViewSet()

        return this
    }

    private fun dlgListViewSet() {
        // With no confirmed index yet, cancel starts highlighted instead of confirm.
        if(selIdx == -1) {
            dialogView.findViewById<Button>(R.id.btn_confirm).isSelected = false
            dialogView.findViewById<Button>(R.id.btn_cancel).isSelected = true
        }

        dialogView.findViewById<RecyclerView>(R.id.popuplistview).layoutManager = LinearLayoutManager(context)
        dialogView.findViewById<RecyclerView>(R.id.popuplistview).setHasFixedSize(true)
        // The adapter starts from selIdx, and the lambda it receives moves the highlight to
        // confirm whenever the adapter calls it.
        adtpopupSche = DialogScheduleAdapter(context, arrProgList, selIdx) {
            dialogView.findViewById<Button>(R.id.btn_confirm).isSelected = true
            dialogView.findViewById<Button>(R.id.btn_cancel).isSelected = false
        }
        dialogView.findViewById<RecyclerView>(R.id.popuplistview).adapter = adtpopupSche
    }
}
