/*
 * Presents a yes/no confirmation with caller-supplied text and reports the user's choice through a
 * callback.
 */
package com.fenretec.jihun.kinicare.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fenretec.jihun.kinicare.R

class PaymentCancelDialog(var context: Context) : BaseDialogHelper() {
    override val dialogView: View by lazy {
        @Suppress("InflateParams")
        LayoutInflater.from(context).inflate(R.layout.dialog_yes_or_no, null)
    }
    override val builder: AlertDialog.Builder = AlertDialog.Builder(context).setView(dialogView)

    fun create(): PaymentCancelDialog  = apply {
        // This dismiss listener is only a default. contentSet replaces it, so contentSet has to
        // run after create(); otherwise this listener overwrites the false handler.
        dialogView.findViewById<Button>(R.id.btn_dialog_false)
                .setOnClickListener {
                    dialog?.dismiss()
                }
        build()
    }

    fun contentSet(strText: String, handler: (confirm: Boolean) -> Unit) {
        dialogView.findViewById<TextView>(R.id.txv_dialog_cont).text=strText
        // Once contentSet has run, neither button dismisses the dialog. handler receives true or
        // false, and the dialog stays open unless handler closes it.
        dialogView.findViewById<Button>(R.id.btn_dialog_true)
                .setOnClickListener {
                    handler(true)
                }
        dialogView.findViewById<Button>(R.id.btn_dialog_false)
                .setOnClickListener {
                    handler(false)
                }
    }


}
