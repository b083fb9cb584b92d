/*
 * Shows one popup image chosen by page position, with a cancel button that dismisses the dialog
 * and a second button whose action the caller supplies; create() wires the cancel listener and
 * builds through the base helper.
 */
package com.fenretec.jihun.kinicare.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.fenretec.jihun.kinicare.R
import java.util.Locale

class UnderflowDialog (context: Context): BaseDialogHelper() {
    var context: Context = context

    override val dialogView: View by lazy {
        LayoutInflater.from(this.context).inflate(R.layout.dialog_underflow_main, null)
    }
    override val builder: AlertDialog.Builder = AlertDialog.Builder(this.context)
            .setView(dialogView)

    fun create(): UnderflowDialog{
        // 취소버튼 초기 설정
        dialogView.findViewById<Button>(R.id.btn_cancel_underflow).setOnClickListener {
            dialog?.dismiss()
        }
        build()
        return this
    }

    fun contentSet(pos: Int){
        // 팝업창 페이지 설정
        val imgStrMainID = String.format(Locale.KOREAN,"@drawable/img_popup_%02d_min", pos+1)
        // getIdentifier returns 0 when no drawable has that name.
        val imgIDMain = context.resources.getIdentifier(imgStrMainID,"drawable", context.packageName)

        dialogView.findViewById<ImageView>(R.id.img_text_underflow).setImageResource(imgIDMain)
    }
    fun preferListener(func: ()->(Unit)){
        // Only the button's click handler is replaced; the dialog is left open.
        dialogView.findViewById<Button>(R.id.btn_prefer).setOnClickListener {
            func()
        }
    }
}
