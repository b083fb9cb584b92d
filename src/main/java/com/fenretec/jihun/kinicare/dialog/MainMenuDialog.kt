/*
 * Builds a bottom-anchored menu dialog from R.layout.dialog_menu whose nine square buttons report
 * their menu number to a caller-supplied callback. The layout is inflated during construction,
 * because builder's initializer reads dialogView. create() then wires the cancel button and calls
 * the inherited build(). defaultSetting installs the menu click handlers, and isMenuNew toggles
 * the three new-item badges.
 */
package com.fenretec.jihun.kinicare.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.SquareButton

class MainMenuDialog(var context: Context) : BaseDialogHelper() {
    /**
     * Declared above builder so that the lazy delegate already exists when builder's initializer
     * reads it; swapping the two would read dialogView before its delegate is set.
     */
    override val dialogView: View by lazy {
        @Suppress("InflateParams")
        LayoutInflater.from(context).inflate(R.layout.dialog_menu, null)
    }
    override val builder: AlertDialog.Builder = AlertDialog.Builder(context).setView(dialogView)

    fun create(): MainMenuDialog  = apply {
        // totalSize and gravity are set before build() so they are in place when it runs.
        totalSize = true
        gravity = Gravity.BOTTOM
        dialogView!!.findViewById<Button>(R.id.btn_cancel)
                .setOnClickListener {
                    dismiss()
                }
        build()
    }

    // Each button's tag is its 1-based menu number, passed to confirmHandle on click.
    fun defaultSetting(confirmHandle: (menu: Int) -> Unit) {
        arrayOf(dialogView!!.findViewById<SquareButton>(R.id.btn_menu_report)
                , dialogView!!.findViewById<SquareButton>(R.id.btn_menu_search)
                , dialogView!!.findViewById<SquareButton>(R.id.btn_menu_educate)
                , dialogView!!.findViewById<SquareButton>(R.id.btn_menu_shopping)
                , dialogView!!.findViewById<SquareButton>(R.id.btn_menu_notice)
                , dialogView!!.findViewById<SquareButton>(R.id.btn_menu_alarm)
                , dialogView!!.findViewById<SquareButton>(R.id.btn_menu_exercise)
                , dialogView!!.findViewById<SquareButton>(R.id.btn_menu_private)
                , dialogView!!.findViewById<SquareButton>(R.id.btn_menu_setting)
        ).forEachIndexed { i: Int, squareButton: SquareButton ->
            squareButton.tag=i+1
            // The tag is stored as an Int and read back through toString().toInt(). For example,
            // btn_menu_shopping sits at index 3, so it carries tag 4 and calls confirmHandle(4).
            squareButton.setOnClickListener { confirmHandle((it!!.tag).toString().toInt()) }
        }
    }

    fun isMenuNew(reportNew: Boolean, alarmNew: Boolean, noticeNew: Boolean) {

        // GONE rather than INVISIBLE, so a hidden badge takes up no space in the layout.
        dialogView!!.findViewById<ImageView>(R.id.img_report_new).visibility = if(reportNew) View.VISIBLE else View.GONE
        dialogView!!.findViewById<ImageView>(R.id.img_alarm_new).visibility = if(alarmNew) View.VISIBLE else View.GONE
        dialogView!!.findViewById<ImageView>(R.id.img_notice_new).visibility = if(noticeNew) View.VISIBLE else View.GONE
    }

}
