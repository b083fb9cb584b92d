/*
 * Shows a dialog whose single image is chosen at runtime from a numbered drawable, with a cancel
 * button that dismisses it.
 */
package com.fenretec.jihun.kinicare.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.fenretec.jihun.kinicare.R
import java.util.Locale

class OverflowDialog(var context: Context) : BaseDialogHelper() {
    override val dialogView: View by lazy {
        @Suppress("InflateParams")
        LayoutInflater.from(context).inflate(R.layout.dialog_overflow_main, null)
    }
    override val builder: AlertDialog.Builder = AlertDialog.Builder(context).setView(dialogView)

    fun create(): OverflowDialog  = apply {
        dialogView!!.findViewById<Button>(R.id.btn_cancel_overflow)
                .setOnClickListener {
                    dialog?.dismiss()
                }
        build()
    }

    fun contentSet(pos: Int) {
        // pos is 0-based, while the names are 1-based and two digits wide. So pos 0 gives
        // "@drawable/img_popup_01_max" and pos 11 gives "@drawable/img_popup_12_max";
        // Locale.KOREAN fixes how the digits are formatted.
        val name= String.format(Locale.KOREAN,"@drawable/img_popup_%02d_max",pos+1)
        // getIdentifier resolves the name at runtime and returns 0 when no drawable matches.
        val id = context.resources.getIdentifier(name,"drawable",context.packageName)
        dialogView!!.findViewById<ImageView>(R.id.img_text_overflow).setImageResource(id);
    }


}
