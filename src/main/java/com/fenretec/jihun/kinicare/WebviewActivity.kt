/*
 * Shows a piece of content whose URL and optional title arrive as intent extras. When the isFile
 * extra is set, it first picks a MIME type from the URL's extension and hands the URL to an
 * installed app that can open it, closing itself right away if one exists. Otherwise, or when no
 * such app exists, it wraps the URL in a document viewer address and loads the result into the
 * activity's WebView. A progress indicator shows until the page finishes loading.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric

class WebviewActivity : BaseActivity() {

    /**
     * URL to load; it is rewritten to the viewer address when an attachment has no matching app,
     * so the loaded value can differ from the extra.
     */
    var contentUrl:String? = null
    /**
     * Set from the isFile extra; true sends the URL through the external-app check before any
     * WebView setup.
     */
    var isNoticeAttachFile = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar()
        setContentView(R.layout.activity_webview)

        var contentSub:String? = intent.getStringExtra("contentSub")
        contentUrl = intent.getStringExtra("contentUrl")

        isNoticeAttachFile = intent.getBooleanExtra("isFile", false)

        // A title bar appears only when a title extra is given, and its back button acts like the
        // system back key.
        if (contentSub != null)
        {
            createTitleBar(contentSub, View.OnClickListener { onBackPressed() })
        }
        else
        {
            (findViewById<View>(R.id.titlebar)).visibility = View.GONE
        }

        if (isNoticeAttachFile)
        {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)

            if (contentUrl != null)
            {
                // Each check is a substring test anywhere in the URL, tried top to bottom, and the
                // first match wins. For example, report.docx contains .doc and gets the Word type,
                // and a.pdf.png is typed as PDF because .pdf is tested before the image
                // extensions. A URL matching none leaves the intent without data or type.
                if (contentUrl!!.contains(".doc") || contentUrl!!.contains(".docx"))
                {
                    // Word 문서
                    intent.setDataAndType(Uri.parse(contentUrl), "application/msword")
                }
                else if (contentUrl!!.contains(".ppt") || contentUrl!!.contains(".pptx"))
                {
                    // Powerpoint 문서
                    intent.setDataAndType(Uri.parse(contentUrl), "application/vnd.ms-powerpoint")
                }
                else if (contentUrl!!.contains(".xls") || contentUrl!!.contains(".xlsx"))
                {
                    // Excel
                    intent.setDataAndType(Uri.parse(contentUrl), "application/vnd.ms-excel")
                }
                else if (contentUrl!!.contains(".hwp")) {
                    intent.setDataAndType(Uri.parse(contentUrl), "application/hwp")
                }
                else if (contentUrl!!.contains(".pdf"))
                {
                    // PDF 파일
                    intent.setDataAndType(Uri.parse(contentUrl), "application/pdf")
                }
                else if (contentUrl!!.contains(".jpg") || contentUrl!!.contains(".jpeg") || contentUrl!!.contains(".gif") || contentUrl!!.contains(".png"))
                {
                    // 이미지 파일
                    intent.setDataAndType(Uri.parse(contentUrl), "image/*")
                }
                else if (contentUrl!!.contains(".text") || contentUrl!!.contains(".txt"))
                {
                    // 텍스트 파일
                    intent.setDataAndType(Uri.parse(contentUrl), "text/*")
                }
            }

            // Asks the package manager which activities could handle this typed intent, which
            // decides between an external app and the in-app viewer.
            val list = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA)

            Log.d("hjh", "list:" + list);
            // With no handler, the original URL is appended as the url query parameter of the
            // viewer page, on the Constants host when set and on the fallback host otherwise.
            if (list.size == 0)
            {
                // 해당반응하는 app이 없을경우
                contentUrl = (Constants.standInUrl ?: "https://docs.google.com") + "/viewer?url=" + contentUrl
            }
            else
            {
                // finish and return stop the activity before the WebView is set up, so nothing
                // loads in-app.
                startActivity(intent)
                finish()
                return
            }
        }

        // These settings fit the page to the screen width in a single column with zoom disabled,
        // and turn caching off so each visit fetches the content again.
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

        findViewById<WebView>(R.id.webcont).webChromeClient = object: WebChromeClient()
        {
            // Progress below 100 shows the loading indicator and 100 dismisses it; any exception
            // thrown by those calls is only logged.
            override fun onProgressChanged(view: WebView, newProgress: Int)
            {
                try
                {
                    if (newProgress < 100)
                    {
                        showProgress()
                    } else {
                        dismiss()
                    }
                } catch (e: Exception) {
                    Log.d("hjh", "Progress Error")
                }
            }
        }

        Log.d("hjh", "contentUrl:" + contentUrl)
        // Loads either the extra's URL unchanged or the viewer address built above.
        findViewById<WebView>(R.id.webcont).loadUrl(contentUrl)
    }
}
