/*
 * Shows the installed version next to the latest version the server reports, and lets the user
 * open the store page only when the server's version is newer. onCreate builds the title bar and
 * the update button, then calls getVersion. getVersion sends the stored customer index and session
 * key through HttpSendService on an IO thread and handles the reply on the main thread. A "dataOK"
 * reply is kept in versionData and passed on to versionConfirm, which fills the text views and
 * sets the button's selected state. The click handler reads that state, so until a reply arrives
 * the button only shows the no-update toast.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.model.CustomerModel

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Locale

class VersionActivity : BaseActivity() {

    /**
     * Holds the last reply from versionCheck and stays null until the request completes, so
     * versionConfirm must only run after it is set.
     */
    var versionData: CustomerModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())

        setStatusBar()

        setContentView(R.layout.activity_version)

        // The second listener is the home action: the three flags clear the back stack so
        // NewMainMissionActivity becomes the only screen in a new task.
        createTitleBar("버전 정보", View.OnClickListener { onBackPressed() }, View.OnClickListener {
            val intent = Intent(this@VersionActivity, NewMainMissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        })

        val updateBtn = findViewById<Button>(R.id.btn_update)

        updateBtn.setOnClickListener {
            // Only versionConfirm sets the selected state, so here it acts as the flag for whether
            // a newer version exists.
            if (updateBtn.isSelected) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("market://details?id=$packageName")
                startActivity(intent)
                overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
            } else {
                val toast = Toast.makeText(this@VersionActivity, "업데이트할 최신버전이 없습니다.", Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        getVersion()
    }

    private fun getVersion() {

        val serv = HttpSendService.PortFactory.create()
        val model = CustomerModel()
        // Missing preference keys default to empty strings, which are sent as they are.
        model.custIdx = pref.getString("CustIdx", "")
        model.sessionKey = pref.getString("SessionKey", "")

        // Service Communication : version information
        serv.versionCheck(model)
                .observeOn(AndroidSchedulers.mainThread()) // android main thread
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer { model ->
                    versionData = model
                    // A null status code is treated as a server failure, and any status code not
                    // matched in the when below gives the user no feedback.
                    if (versionData?.statusCode == null) {
                        val toast = Toast.makeText(this@VersionActivity, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT)
                        toast.show()
                    } else {
                        // Catches exceptions thrown by the handlers and shows the message as a
                        // toast, for example a non-String statusValue failing the cast, or an
                        // empty or non-numeric version inside versionConfirm.
                        try {
                            when (versionData?.statusCode) {
                                "dataOK" -> {
                                    versionConfirm()
                                }
                                "statOK" -> {
                                    val toast = Toast.makeText(this@VersionActivity, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                                "UPDATE_SERVER", "ERROR_NEEDED_UPDATE" -> introMoveOut(this@VersionActivity)
                                "ERROR_SESSION_KEY" -> sessionErrorOut(this@VersionActivity)
                                "ERROR" -> {
                                    val toast = Toast.makeText(this@VersionActivity, versionData?.statusValue as String, Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                            }

                        } catch (e: Exception) {
                            Log.d("hjh + ", "Exception")
                            val toast = Toast.makeText(this@VersionActivity, e.message.toString(), Toast.LENGTH_SHORT)
                            toast.show()
                        }

                    }
                }, Consumer { e ->
                    Log.d("hjh", "Communication Error")
                    val toast = Toast.makeText(this@VersionActivity, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                })
    }

    private fun versionConfirm() {
        // The installed version is hard-coded as an integer and compared against the server's
        // value below.
        val version = 55
        val currVer = findViewById<TextView>(R.id.txv_current)
        currVer.text = String.format(Locale.KOREAN, "현재버전 :Ver. %d", version)

        val recetVer = findViewById<TextView>(R.id.txv_recent)
        // Only the first element of jsonValue is read, and a null field is formatted as the text
        // "null".
        recetVer.text = String.format(Locale.KOREAN, "최신버전 :Ver. %s", versionData?.jsonValue?.get(0)?.APP_RECENT_VERSION)

        val txvVer = findViewById<TextView>(R.id.txv_ver)
        txvVer.text = ""

        // Parses the server's version string as an integer. For example, "56" gives 56, and 56 >
        // 55 selects the button, while "55" or lower leaves it unselected. A null field skips the
        // assignment and keeps the previous state.
        val recentVer = versionData?.jsonValue?.get(0)?.APP_RECENT_VERSION?.toInt()

        if (recentVer != null) {
            findViewById<Button>(R.id.btn_update).isSelected = recentVer > version
        }
    }
}
