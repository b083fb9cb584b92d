/*
 * Shows one tutorial picture in a dialog that closes when its content area is tapped. Callers call
 * create() and then contentSet() with a page number that picks the picture.
 */
package com.fenretec.jihun.kinicare.dialog

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.fenretec.jihun.kinicare.R
import java.util.Locale

class TutorialDialog(context: Context) : BaseDialogHelper() {
    var context: Context = context
    override val dialogView: View by lazy {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_tutorial, null)
        return@lazy view
    }
    /**
     * Initialising this reads dialogView, so the lazy inflation runs during construction, which
     * works only because the context field above is already set.
     */
    override val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            .setView(dialogView)

    fun create(): TutorialDialog {
        totalSize = true
        build()
        return this
    }

    fun contentSet(pos: Int) {
        dialogView.findViewById<ConstraintLayout>(R.id.lay_cont).setOnClickListener {
            dialog?.dismiss()
        }
        // The page number is zero-padded to two digits, so pos 3 gives
        // "@drawable/img_tutorial_03".
        val imgNm = String.format(Locale.KOREAN,"@drawable/img_tutorial_%02d",pos)
        val resourceId = context.resources.getIdentifier(imgNm, "drawable", context.packageName)
        dialogView.findViewById<ImageView>(R.id.img_tutorial).setImageResource(resourceId)
    }
}
