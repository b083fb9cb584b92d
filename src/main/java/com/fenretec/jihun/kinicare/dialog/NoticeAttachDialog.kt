/*
 * Shows a dialog that lists a notice's attached files and opens the chosen one in WebviewActivity.
 * create() wires the cancel button, gives the RecyclerView a vertical LinearLayoutManager and
 * calls the inherited build(). defaultSetting then installs a NoticeDialogAdapter over the given
 * NoticeModel. Selecting an entry launches the activity and dismisses this dialog.
 */
package com.fenretec.jihun.kinicare.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.WebviewActivity
import com.fenretec.jihun.kinicare.component.NoticeDialogAdapter
import com.fenretec.jihun.kinicare.model.NoticeModel
import com.fenretec.jihun.kinicare.utils.Ututils

class NoticeAttachDialog(var context: Context) : BaseDialogHelper() {
    override val dialogView: View by lazy {
        @Suppress("InflateParams")
        LayoutInflater.from(context).inflate(R.layout.dialog_notice, null)
    }
    override val builder: AlertDialog.Builder = AlertDialog.Builder(context).setView(dialogView)

    fun create(): NoticeAttachDialog  = apply {
        dialogView.findViewById<Button>(R.id.btn_cancel)
                .setOnClickListener {
                    dismiss()
                }
        dialogView.findViewById<RecyclerView>(R.id.list_noticedialog).layoutManager=LinearLayoutManager(context)
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        dialogView.findViewById<RecyclerView>(R.id.list_noticedialog).setHasFixedSize(true)
        build()
    }

    fun defaultSetting(noticeData: NoticeModel?) {
        // The callback receives an index into noticeData.jsonValue. That entry's filePos becomes
        // the URL, its fileName becomes the title, and isFile marks the content as a file. If
        // noticeData is null or the entry is missing, the safe calls yield null for those lookups.
        var adapter = NoticeDialogAdapter(context, noticeData) { it ->
            var intent = Intent(this.context, WebviewActivity::class.java)
            var fileUrl = Ututils.partUrl(noticeData?.jsonValue?.get(it)?.filePos)
            intent.putExtra("contentSub",noticeData?.jsonValue?.get(it)?.fileName)
            intent.putExtra("contentUrl",fileUrl)
            Log.d("noticedlg","fileUrl:"+fileUrl)
            intent.putExtra("isFile",true)

            context.startActivity(intent)

            // Dismissed right after the activity starts, so each selection opens one file and
            // closes the list.
            this.dismiss()
        }
        dialogView.findViewById<RecyclerView>(R.id.list_noticedialog).adapter = adapter
    }


}
