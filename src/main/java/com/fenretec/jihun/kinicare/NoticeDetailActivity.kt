/*
 * Shows one notice, using the fields passed in the intent by the list screen, and wires its
 * attachment button. onCreate fills the subject, writer and date at once, then requests the detail
 * by NoticeCd. The result arrives on the main thread. On dataOK, attachPopup fills the body text
 * from the first returned entry and attaches the dialog to the button when that entry has a file
 * position. The request is sent only from onCreate, not on resume.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.dialog.NoticeAttachDialog
import com.fenretec.jihun.kinicare.model.NoticeModel

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.activity_notice_detail.*

class NoticeDetailActivity : BaseActivity() {
    var noticeDetailData: NoticeModel? = null
    lateinit var dialogNotice: NoticeAttachDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())

        //상단 statusBar 설정
        setStatusBar()

        setContentView(R.layout.activity_notice_detail)


        //타이틀바 설정
        createTitleBar("공지사항",
                View.OnClickListener { onBackPressed() },
                View.OnClickListener {
                    val i = Intent(this@NoticeDetailActivity, NewMainMissionActivity::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(i)
                    finish()
                })

        // The dialog is created once here, and attachPopup's click listener reuses it, so it must
        // be set before the response arrives.
        dialogNotice = NoticeAttachDialog(this).create()

        // Comes from the list screen's attachment count; it drives only the button's selected
        // state, not whether the button gets a click listener.
        val isAttach = intent.getBooleanExtra("isAttachFile", false)

        txv_sub.text = intent.getStringExtra("NoticeSub")
        txv_writer.text = String.format(Locale.KOREAN, "작성자  : %s", intent.getStringExtra("InstName"))
        txv_regdate.text = String.format(Locale.KOREAN, "등록일자: %s", intent.getStringExtra("NoticeDate"))
        btn_attach.isSelected = isAttach

        getNoticeAttach()
    }

    private fun getNoticeAttach() {
        val service = HttpSendService.PortFactory.create()

        val noticeModel = NoticeModel()
        // The key the list screen passed from the tapped entry; it identifies which notice's
        // detail to fetch.
        noticeModel.noticeCd = intent.getStringExtra("NoticeCd")
        noticeModel.instCd = pref.getString("InstCd", "")
        noticeModel.custIdx = pref.getString("CustIdx", "")
        noticeModel.sessionKey = pref.getString("SessionKey", "")


        service.getNoticeDetail(noticeModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ data ->
                    /**
                     * Response Data 처리
                     */
                    noticeDetailData = data

                    if (noticeDetailData?.statusCode == null) {
                            val toast = Toast.makeText(this,
                                    "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT)
                            toast.show()
                    } else {
                        try {
                            when (noticeDetailData?.statusCode) {
                                "dataOK" -> {
                                    // Called for every dataOK response, with or without an
                                    // attachment, because it also sets the body text.
                                    attachPopup()
                                }
                                "statOK" -> {
                                    val toast = Toast.makeText(this,
                                            "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                                "ERROR_SESSION_KEY" -> {
                                    //SessionKey Error 발생
                                    sessionErrorOut(this)
                                }
                                "ERROR" -> {
                                    // A non-String statusValue makes this cast throw, and the
                                    // catch below then shows the exception's message.
                                    val toast = Toast.makeText(this,
                                            noticeDetailData?.statusValue as String, Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                                "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> {
                                    introMoveOut(this)
                                }
                            }
                        } catch (e: Exception) {
                            Log.d("hjh + ", "Exception")
                            val toast = Toast.makeText(this,
                                    e.message.toString(), Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                }, {
                    Log.d("hjh", "Communication Error")
                    val toast = Toast.makeText(this,
                            it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                })
    }

    private fun attachPopup()
    {
        // An empty list throws at index 0. That happens inside the status-switch try, so the catch
        // shows a toast and the body text stays unset.
        if(noticeDetailData?.jsonValue != null && noticeDetailData?.jsonValue!![0] != null &&
                noticeDetailData?.jsonValue!![0]?.filePos != null) {
            // Without a filePos on the first entry, no listener is set and tapping the button does
            // nothing, even when it was shown as selected.
            btn_attach.setOnClickListener {
                // The dialog is refilled from the current response on each tap, before being
                // shown.
                dialogNotice.defaultSetting(noticeDetailData)
                dialogNotice.show()
            }
        }

        // Only the first entry's comment is shown as the notice body.
        txv_content.text = noticeDetailData?.jsonValue?.get(0)?.noticeCmt
    }
}
