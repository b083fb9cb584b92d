/*
 * Wraps a date picker dialog. create() wires the cancel button and builds it, and defaultSetting()
 * sets the subtitle and starting date and makes confirm pass the picked (year, month, day) to the
 * handler.
 */
package com.fenretec.jihun.kinicare.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView

import com.fenretec.jihun.kinicare.R

class DatePickDlalog(var context: Context) : BaseDialogHelper() {
    /**
     * This is only assigned in defaultSetting(), and the confirm click that uses it is also wired
     * there.
     */
    lateinit var confirmHandle:(Triple<Int,Int,Int>) -> Unit
    override val dialogView: View by lazy{ LayoutInflater.from(context).inflate(R.layout.dialog_datepicker, null) }
    override val builder: AlertDialog.Builder = AlertDialog.Builder(context).setView(dialogView)

    fun create():DatePickDlalog{
        dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        build()
        return this
    }

    fun defaultSetting(date:Triple<Int,Int,Int>,strSub:String, confirmHandle:(Triple<Int,Int,Int>) -> Unit) {

        this.confirmHandle = confirmHandle

        dialogView.findViewById<TextView>(R.id.txv_sub).text = strSub
        // DatePicker months are zero-based, so Triple(year, 0, 15) selects January 15. The confirm
        // triple uses the same zero-based month.
        dialogView.findViewById<DatePicker>(R.id.datepicker).updateDate(date.first, date.second, date.third)
        dialogView.findViewById<Button>(R.id.btn_confirm).setOnClickListener {

            dismiss()
            // The values are read after dismiss(), and the picker views still hold the selection.
            val triple = Triple(dialogView.findViewById<DatePicker>(R.id.datepicker).year,
                    dialogView.findViewById<DatePicker>(R.id.datepicker).month,
                    dialogView.findViewById<DatePicker>(R.id.datepicker).dayOfMonth)
            this.confirmHandle.invoke(triple)
        }
    }
}
