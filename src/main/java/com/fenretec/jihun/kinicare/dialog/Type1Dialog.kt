/*
 * Builds a single-choice list dialog. defaultSetting sets the title, gives the values and current
 * selection to a Type1DlgListAdapter, and wires the cancel and confirm buttons to caller
 * callbacks. defaultSetting must run before either button is pressed, because the handlers and
 * adapter are lateinit. selectingIdx carries the last confirmed choice between setups.
 */
package com.fenretec.jihun.kinicare.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.Type1DlgListAdapter

class Type1Dialog(context: Context) : BaseDialogHelper() {


    var context: Context = context;
    /**
     * -1 means nothing is confirmed yet; only confirm or a non-null initialSel changes it.
     */
    var selectingIdx = -1
    lateinit var confirmHandler: (selIdx : Int) -> Unit
    lateinit var cancelHandler: () -> Unit
    lateinit var subject: String // 제목
    lateinit var arrValue: Array<String> // 선택 값 리스트
    lateinit var adapter: Type1DlgListAdapter

    override val dialogView: View by lazy {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_type1, null)
        return@lazy view
    }
    override val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            .setView(dialogView)

    fun create(): Type1Dialog {
        build()
        return this
    }

    fun defaultSetting(subject : String, arrValue : Array<String>, confirmFunc: (selIdx : Int) -> Unit, cancelFunc: () -> Unit, initialSel : Int? = null) {
        dialogView.findViewById<TextView>(R.id.txvSub).text = subject
        this.subject = subject
        this.arrValue = arrValue
        this.confirmHandler = confirmFunc
        this.cancelHandler = cancelFunc
        dialogView.findViewById<Button>(R.id.btn_cancel).isSelected = false
        dialogView.findViewById<Button>(R.id.btn_confirm).isSelected = true
        // A null initialSel keeps the previously confirmed index, so a repeated setup starts from
        // the last choice.
        if(initialSel != null)
            selectingIdx = initialSel

        dialogView.findViewById<RecyclerView>(R.id.popuplistview).layoutManager = LinearLayoutManager(context)
        dialogView.findViewById<RecyclerView>(R.id.popuplistview).setHasFixedSize(true)
        adapter = Type1DlgListAdapter(context,arrValue,selectingIdx)
        dialogView.findViewById<RecyclerView>(R.id.popuplistview).adapter = adapter

        val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel)
        btnCancel.setOnClickListener {
            dialog?.dismiss()
            // Passes the last confirmed index, not the adapter's pending position, back to the
            // adapter after dismissing.
            adapter.oneViewChanged(selectingIdx)
            cancelHandler()
        }

        val btnConfirm = dialogView.findViewById<Button>(R.id.btn_confirm)
        btnConfirm.setOnClickListener {
            // Takes the adapter's current position as the confirmed choice; this listener does not
            // dismiss the dialog itself.
            selectingIdx = adapter.selectPos
            confirmHandler(selectingIdx)
        }
    }

}
