/*
 * Shows a dialog reporting a server check. create() makes it non-cancelable and builds it, and
 * contentSet() parses the server JSON into the reason and time fields.
 */
package com.fenretec.jihun.kinicare.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.model.ServerCheckModel

class CheckServerDialog(var context: Context) : BaseDialogHelper() {

    override val dialogView: View by lazy{ LayoutInflater.from(context).inflate(R.layout.dialog_check_server, null)}

    /**
     * Reading dialogView here inflates the layout while the object is being constructed.
     */
    override val builder:AlertDialog.Builder = AlertDialog.Builder(context).setView(dialogView)


    fun create(): CheckServerDialog {
        // This must be set before build(), because build() reads cancelable when it creates the
        // dialog.
        cancelable = false
        build()
        return this
    }

    fun contentSet(serverMsg:String, realodHandler:() -> Unit){
        // If serverMsg is malformed JSON, Gson throws here before any view is filled.
        var serverModel = GsonBuilder().setPrettyPrinting().create().run{
            fromJson(serverMsg, ServerCheckModel::class.java)
        }

        dialogView.findViewById<TextView>(R.id.txv_cont_reason).text = serverModel.reason
        dialogView.findViewById<TextView>(R.id.txv_cont_time).text = serverModel.time
        dialogView.findViewById<Button>(R.id.btn_reload).setOnClickListener {
          // The dialog is closed before the reload callback runs.
          dialog?.dismiss()

            realodHandler()
        }

    }
}
