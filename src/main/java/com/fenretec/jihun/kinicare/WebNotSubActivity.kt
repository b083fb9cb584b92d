/*
 * Displays web content in a full-screen WebView with back and home buttons, choosing between an
 * education page and a plain content URL taken from the launching intent. When an "eduCd" extra is
 * present, the URL is built from the server base URL, the stored customer index and that code.
 * Otherwise the "contentUrl" extra is loaded directly. The chrome client shows the progress
 * indicator while loading and dismisses it at 100.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric

class WebNotSubActivity : BaseActivity() {

    var contentUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_web_not_sub)

        // This can be null when the caller omits the extra, and it is used only when no eduCd is
        // supplied.
        contentUrl = intent.getStringExtra("contentUrl")

        findViewById<Button>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.btn_home).setOnClickListener {
            val intent = Intent(this@WebNotSubActivity, NewMainMissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }

        // JavaScript and DOM storage are enabled for the loaded pages. Caching is disabled so each
        // visit fetches fresh content, and zoom is turned off with a single-column layout.
        findViewById<WebView>(R.id.webcont).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webcont).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webcont).settings.useWideViewPort = false
        findViewById<WebView>(R.id.webcont).settings.builtInZoomControls = false
        findViewById<WebView>(R.id.webcont).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webcont).settings.setSupportZoom(false)
        findViewById<WebView>(R.id.webcont).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        findViewById<WebView>(R.id.webcont).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<WebView>(R.id.webcont).scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        findViewById<WebView>(R.id.webcont).isScrollbarFadingEnabled = true

        findViewById<WebView>(R.id.webcont).setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // onProgressChanged can fire many times, so showProgress may be called repeatedly before
        // the final dismiss at 100.
        findViewById<WebView>(R.id.webcont).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                try {
                    if (newProgress < 100) {
                        showProgress()
                    } else {
                        dismiss()
                    }
                } catch (e: Exception) {
                    Log.d("hjh", "Progress Error")
                }
            }
        }

        //컨텐츠 시청 or 교육 보기 구분을 위한 플래그
        Log.d("hjh", "contentUrl:" + contentUrl)

        val eduCd = intent.getStringExtra("eduCd")
        // Only the presence of eduCd decides the mode, so even an empty string counts as
        // education.
        val isEdu = eduCd?.let { true } ?: false

        when {
            isEdu -> {
                val custIdx = pref.getString("CustIdx", "")
                // For example, with CustIdx "12" and eduCd "A1", the URL becomes serverUrl +
                // "/kini/m_Education/education_view/12/A1". A missing CustIdx leaves an empty path
                // segment.
                findViewById<WebView>(R.id.webcont).loadUrl(Constants.serverUrl + "/kini/m_Education/education_view/" + custIdx + "/" + eduCd)
            }
            // Loads the raw contentUrl extra, which is null if the caller sent neither extra.
            isEdu.not() -> findViewById<WebView>(R.id.webcont).loadUrl(contentUrl)
        }
    }
}
