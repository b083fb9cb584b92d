/*
 * Shows the settings menu, where each button opens a sub-screen with a slide transition and the
 * account-delete button opens an edit dialog whose callback triggers a resign request.
 * sendResignRequest builds a CipherModel from stored session values, encrypts a fixed customer
 * payload with the stored shared key, sends it on an IO thread and handles the reply on the main
 * thread by status code. On "statOK", nextProcess wipes all preferences, shows a logout or resign
 * message and restarts at the intro screen in a fresh task.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.dialog.EditDialog
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.model.CustomerModel
import com.fenretec.jihun.kinicare.utils.AES256Cipher

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any click listener exists, so every listener can use it; reading
     * it earlier would throw.
     */
    lateinit var dialogResign: EditDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this
        Fabric.with(context, Crashlytics())
        // Status Bar Color 변경
        setStatusBar()
        setContentView(R.layout.activity_setting)
        createTitleBar("설정", {
            // 이전메뉴
            onBackPressed()
        }, {
            // 첫메뉴
            val intent = Intent(this, NewMainMissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        })

        // One dialog instance is built here and reused for every delete click.
        dialogResign = EditDialog(context).create()

        val btnNotification : Button = findViewById<Button>(R.id.btnNotification)
        btnNotification.setOnClickListener{
            val intent = Intent(context, NotificationActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }

        val btnAgreement : Button = findViewById<Button>(R.id.btnAgreement)
        btnAgreement.setOnClickListener{
            val intent = Intent(context, LawActivity::class.java)
            // LawActivity receives "fromsetting" as its "position" extra.
            intent.putExtra("position", "fromsetting")
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }

        val btnMaker : Button = findViewById<Button>(R.id.btnMaker)
        btnMaker.setOnClickListener{
            val intent = Intent(context, CopyrightActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }

        val btnVersion : Button = findViewById<Button>(R.id.btnVersion)
        btnVersion.setOnClickListener{
            val intent = Intent(context, VersionActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }

        val btnOpenLicense : Button = findViewById<Button>(R.id.btnOpenlicense)
                btnOpenLicense.setOnClickListener{
           val intent = Intent(context, OpenLicenseActivity::class.java)
           startActivity(intent)
           overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }

        val btnAccountDel : Button = findViewById<Button>(R.id.btnAccountDel)
        btnAccountDel.setOnClickListener {
            // The dialog is reconfigured on every click before it is shown, and the boolean its
            // callback hands back is forwarded unchanged as isResign.
            dialogResign.defaultSetting(true, {
                sendResignRequest(it)
            })
            dialogResign.show()
        }

    }

    /**
     * The boolean is not sent to the server; it only selects which message nextProcess shows. All
     * outcomes surface as toasts or navigation.
     */
    fun sendResignRequest(isResign:Boolean) {

        val service = HttpSendService.Factory.create()
        // Missing preferences fall back to "", so an empty custIdx or sessionKey is still sent.
        val sharedKey = pref.getString("SharedKey", "")
        val custIdx = pref.getString("CustIdx", "")
        val sessionKey = pref.getString("SessionKey", "")

        var cipherModel = CipherModel()
        cipherModel.custIdx = custIdx
        cipherModel.sessionKey = sessionKey

        val customerModel = CustomerModel()
        customerModel.custPwd="resignKinicare"

        // With no shared key, paramData stays unset and the request still goes out; an encryption
        // failure shows a toast and returns before any network call.
        if (!sharedKey.isNullOrEmpty()) {
            try {
                val jsonStr = gson.toJson(customerModel)
                cipherModel.paramData = AES256Cipher.AES_Encode(jsonStr, sharedKey)
            } catch (e: Exception) {
                Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                return
            }
        }

        // subscribeOn runs the request on the IO scheduler, while observeOn delivers both
        // callbacks on the main thread, where the toasts and activity starts below run.
        service.sendResign(cipherModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({it ->

                    // Check Communication Error
                    if(it?.statusCode==null) {
                        // A null response or null status code counts as a server problem and ends
                        // handling here.
                        Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                        return@subscribe
                    }

                    try {
                        // Check the status code
                        when(it.statusCode) {
                            "UPDATE_SERVER" -> {
                                introMoveOut(this)
                            }
                            "statOK" -> {
                                nextProcess(isResign)
                            }
                            "ERROR_SESSION_KEY" -> {
                                sessionErrorOut(this)
                            }
                            "dataOK" -> {
                                Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                            }
                            "ERROR_NEEDED_UPDATE" -> {
                                introMoveOut(this)
                            }
                            "ERROR" -> {
                                // The cast throws if statusValue is not a String, and the catch
                                // below turns that into a toast.
                                Toast.makeText(this, it.statusValue as String, Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch(error: Exception) {
                        Log.d("dev + ", "Exception")
                        Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                },{
                    // Reached on transport or parsing failures, before any status code is seen.
                    Log.d("dev", "Communication Error")
                    Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * Runs only after the server answers "statOK".
     */
    private fun nextProcess(isResign:Boolean) {
        // SharedPref에 저장된 모든 데이터를 Clear해버린다.
        val editor = pref.edit()
        // clear removes every stored key, including SharedKey, CustIdx and SessionKey, so later
        // requests find them empty; apply writes asynchronously.
        editor.clear()
        editor.apply()

         if(isResign==false) {
            Toast.makeText(this, "로그아웃이 완료되었습니다.", Toast.LENGTH_SHORT).show()
        } else if(isResign==true) {
        Toast.makeText(this, "회원탈퇴가 완료되었습니다.", Toast.LENGTH_SHORT).show()
    }

        // 초기화면으로 이동.
        val intent = Intent(this, IntroActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // finish comes before startActivity here, and the clear-task flags drop every other
        // activity so the intro screen becomes the task root.
        finish()
        startActivity(intent)
    }
}
