/*
 * Loads a customer's report page in a WebView by POSTing form-encoded parameters. onCreate reads
 * the customer index from preferences and an optional date from the launching intent, encodes them
 * into a body, enables JavaScript, ties page-load progress to a progress indicator, then posts.
 * The title bar's second action restarts the main mission screen as the sole activity of a new
 * task. The context field is set only between onStart and onStop.
 */
package com.fenretec.jihun.kinicare

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class ReportActivity : BaseActivity() {

    var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Crashlytics start
        Fabric.with(this, Crashlytics())
        // Status Bar Color 변경
        setStatusBar()
        setContentView(R.layout.activity_report)
        // Null when the launcher supplies no "reportDate" extra, in which case the Date parameter
        // is left out of the body.
        var reportDate = intent.getStringExtra("reportDate")
        val custIdx = pref.getString("CustIdx", "")
        createTitleBar("키니리포트NQA", {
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
        // URL-encode the POST parameters
        try {
            val encodedCustIdx = URLEncoder.encode(custIdx, "utf-8")
            if (reportDate != null) {
                reportDate = URLEncoder.encode(reportDate, "utf-8")
            }
            // For custIdx "7" and date "x y" the body is "CustIdx=7&Date=x+y"; without a date it
            // is just "CustIdx=7".
            var postData = ("CustIdx=" + encodedCustIdx)

            if (reportDate != null)
                postData += "&Date=$reportDate"

            // Set WebView
            var myWebView: WebView = this.findViewById(R.id.webcont)
            val webSettings: WebSettings = myWebView.settings
            webSettings.javaScriptEnabled=true

            myWebView = this.findViewById(R.id.webcont)
            myWebView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    try {
                        // Values under 100 keep the indicator up and only a finished load
                        // dismisses it; an exception from either call is only logged.
                        if (newProgress < 100) {
                            showProgress()
                        } else {
                            dismiss()
                        }

                    } catch (noCon: Exception) { // Just Debugging
                        Log.d("dev", "Progress Error")
                    }

                }

            }

            myWebView = this.findViewById(R.id.webcont)
            // A null base URL constant falls back to a fixed host; the body goes out as the UTF-8
            // bytes of the already-encoded string.
            myWebView.postUrl((Constants.standInUrl ?: "https://app.example") + "/kini/m_Report/view", postData.toByteArray())

        } catch (ede: UnsupportedEncodingException) {
            Toast.makeText(this, ede.message.toString(), Toast.LENGTH_SHORT).show()
        }

    }

    override fun onStop() {
        context = null
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        context = this
    }

}
