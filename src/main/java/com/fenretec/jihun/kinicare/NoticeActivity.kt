/*
 * Shows the signed-in user's notice list and opens a detail screen for the tapped entry. onCreate
 * builds the title bar and list layout. Each onResume sends the list request again, so returning
 * from the detail screen reloads the data. The request runs on the io scheduler and its result
 * arrives on the main thread. There the status code picks a toast, a logout, a move to the intro
 * screen, or noticeProc, which binds the adapter. The Disposable in noticeCall lets onPause cancel
 * a request that is still in flight.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.component.NoticeListAdapter
import com.fenretec.jihun.kinicare.model.NoticeModel

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_notice.*

class NoticeActivity : BaseActivity() {
    // Holds the latest response. It is replaced on every reload, and the adapter's click handler
    // reads entries from it by position.
    var noticeData : NoticeModel? = null
    var adtNotice: NoticeListAdapter? = null
    // Kept only so onPause can dispose it; each getNoticeData call overwrites it.
    private var noticeCall: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())

        //상단 statusBar 설정
        setStatusBar()

        setContentView(R.layout.activity_notice)


        //타이틀바 설정
        createTitleBar("공지사항",
                View.OnClickListener { onBackPressed() },
                View.OnClickListener {
                    // Home button: NEW_TASK together with CLEAR_TASK empties the current task and
                    // starts NewMainMissionActivity as its new root, and finish() also closes this
                    // screen.
                    val i = Intent(this@NoticeActivity, NewMainMissionActivity::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(i)
                    finish()
                })

        // Only the layout manager is set here; the adapter is attached later, once a dataOK
        // response with entries arrives.
        list_notice.layoutManager = LinearLayoutManager(this)
        list_notice.setHasFixedSize(true)
    }

    override fun onResume() {
        super.onResume()

        getNoticeData()
    }

    // The request is dropped when the screen leaves the foreground; onResume sends it again.
    override fun onPause() {
        noticeCall?.dispose()
        super.onPause()
    }

    private fun getNoticeData() {
        // Missing preference keys default to empty strings, and the request is still sent with
        // them.
        val service = HttpSendService.PortFactory.create()

        val noticeModel = NoticeModel()
        noticeModel.instCd = pref.getString("InstCd", "")
        noticeModel.custIdx = pref.getString("CustIdx", "")
        noticeModel.sessionKey = pref.getString("SessionKey", "")

        // subscribeOn moves the call to an io thread and observeOn delivers the result to the main
        // thread, so the callbacks below may touch views and show toasts.
        noticeCall = service.getNoticeList(noticeModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ data ->
                    /**
                     * Response Data 처리
                     */
                    noticeData = data

                    // A response without a status code is treated as a server problem and shows a
                    // fixed toast.
                    if (noticeData?.statusCode == null) {
                        val toast = Toast.makeText(this,
                                "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT)
                        toast.show()
                    } else {
                        try {
                            // A status code that matches none of these branches falls through
                            // silently, and nothing is shown.
                            when (noticeData?.statusCode) {
                                "dataOK" -> {
                                    // 목록이 없을 경우 처리
                                    if(noticeData?.jsonValue?.size == 0) {
                                        val toast = Toast.makeText(this, "공지사항이 없습니다.", Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                    else {
                                        noticeProc()
                                    }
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
                                    // If statusValue is not a String, the cast throws and the
                                    // catch below shows that exception's message instead.
                                    val toast = Toast.makeText(this,
                                            noticeData?.statusValue as String, Toast.LENGTH_SHORT)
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
                    // The error callback handles failures of the request itself, such as network
                    // or parse errors, and shows their message.
                    Log.d("hjh", "Communication Error")
                    val toast = Toast.makeText(this,
                            it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                })
    }

    private fun noticeProc()
    {
        // A new adapter is built for each successful load. The lambda receives the tapped position
        // and reads that entry from noticeData.
        adtNotice = NoticeListAdapter(this, noticeData) {
            // 디테일 페이지 보여 주기
            val intent = Intent(this@NoticeActivity, NoticeDetailActivity::class.java)
            intent.putExtra("NoticeCd", noticeData?.jsonValue?.get(it)?.noticeCd)
            intent.putExtra("NoticeSub", noticeData?.jsonValue?.get(it)?.noticeSub)
            intent.putExtra("NoticeDate", noticeData?.jsonValue?.get(it)?.noticeDate)
            intent.putExtra("InstCd", noticeData?.jsonValue?.get(it)?.instCd)
            intent.putExtra("InstName", noticeData?.jsonValue?.get(it)?.instName)
            // A count above zero means the entry has an attachment: an attFileCnt of 3 sends true,
            // and a missing count falls back to 0 and sends false.
            intent.putExtra("isAttachFile", (noticeData?.jsonValue?.get(it)?.attFileCnt?.toInt() ?: 0) > 0)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)    // 애니매이션 설정

            // Clears the new-notice flag on the in-memory entry, which is the same noticeData
            // object the adapter was given. The next onResume refetches and replaces it anyway.
            if (noticeData?.jsonValue?.get(it)?.isNewNotice == 1) {
                noticeData?.jsonValue?.get(it)?.isNewNotice = 0
            }
        }
        list_notice.adapter = adtNotice
    }
}
