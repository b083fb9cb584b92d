/*
 * Shows a web page in a WebView, loading the URL from the "receiptUrl" extra, with page layout and
 * zoom chosen by the "isNeedResize" extra. onCreate sets up the WebView. Its client injects a
 * viewport tag after each load when resizing is on. Its chrome client opens each popup window in a
 * Dialog that holds its own WebView. onStart clears the cache and history and then loads the URL.
 * It does this on every start, not just the first.
 */
package com.fenretec.jihun.kinicare.shopping

import android.app.Dialog
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.BaseActivity
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.WebViewInterface

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_address_web.*

class ReceiptWebActivity : BaseActivity() {
    // Read from the intent in onCreate. When true, the wide viewport is on, zoom is off, and
    // injectCSS runs after each page finishes loading.
    var isNeedResize = false
    // The activity itself, kept so the anonymous client objects below can build views and dialogs,
    // since `this` inside them refers to the client.
    val context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorWhite)
        setContentView(R.layout.activity_address_web)

        val subj = intent.getStringExtra("subject")
        isNeedResize = intent.getBooleanExtra("isNeedResize", false)
        createTitleBar(subj, View.OnClickListener { onBackPressed() })
        webcont.settings.javaScriptEnabled = true
        webcont.settings.loadWithOverviewMode = true
        // Resize mode uses the page's viewport and turns off zoom. Otherwise the reverse applies:
        // no wide viewport, but built-in zoom is on with its on-screen buttons hidden.
        webcont.settings.useWideViewPort = isNeedResize
        webcont.settings.builtInZoomControls = !isNeedResize
        webcont.settings.displayZoomControls = false
        // 확대, 축소 기능을 사용할 수 있도록 설정
        webcont.settings.setSupportZoom(!isNeedResize)
        // Both settings are needed for a page's window.open calls to reach onCreateWindow below.
        webcont.settings.javaScriptCanOpenWindowsAutomatically = true
        webcont.settings.setSupportMultipleWindows(true)

        webcont.settings.setAppCacheEnabled(false)

        webcont.webViewClient = object : WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if( isNeedResize ) injectCSS()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        webcont.webChromeClient = object:WebChromeClient(){
            // Builds a new WebView inside a Dialog and passes it back through the transport
            // message. Returning true tells the WebView that the window was created. The popup's
            // onCloseWindow dismisses the dialog.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                val webView = WebView(context)
                //웹뷰 세팅
                webView.settings.javaScriptEnabled = true
                webView.settings.builtInZoomControls = !isNeedResize
                webView.settings.setSupportZoom(!isNeedResize)
                webView.settings.displayZoomControls = false
                val dialog = Dialog(context)
                //다이얼로그 설정
                dialog.setContentView(webView)
                dialog.show()
                webView.webChromeClient = object : WebChromeClient(){
                    override fun onCloseWindow(window: WebView?) {
                        dialog.dismiss()
                    }
                }
                // resultMsg.obj carries a WebViewTransport. Setting its webView and then sending
                // the message attaches the popup's content to the new view.
                val transport = resultMsg?.obj as WebView.WebViewTransport
                transport.webView = webView
                resultMsg.sendToTarget()
                return true
            }
        }
        // Exposes a WebViewInterface to the page's JavaScript under the global name "Android".
        webcont.addJavascriptInterface(WebViewInterface(this, webcont), "Android")

    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, so coming back to this activity reloads the URL from a cleared cache
        // and history.
        val receiptURL = intent.getStringExtra("receiptUrl")
        webcont.clearCache(true)
        webcont.clearHistory()
        webcont.settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        Log.d("hjh", "URL: $receiptURL")
        webcont.loadUrl(receiptURL)
    }

    private fun injectCSS() {
        // Runs a javascript: URL that appends a viewport meta tag to the document head. It is
        // called only from onPageFinished when isNeedResize is true, and each finished load
        // appends one more tag.
        webcont.loadUrl("javascript:(function() {" +
                "var viewportTag = document.createElement('meta'); " +
                "viewportTag.id      = 'viewport'; " +
                "viewportTag.name    = 'viewport'; " +
                "viewportTag.content = 'width=device-width; initial-scale=0.93; user-scalable=no;'; " +
                "document.getElementsByTagName('head')[0].appendChild(viewportTag); " +
                "})()")
    }

}
