/*
 * Runs a web checkout inside one WebView (id webcont). On a fresh start it POSTs an order form,
 * built from intent extras and a stored member number, to the shop's order page. From then on it
 * reacts to where that page navigates: non-web links become Android intents that launch payment
 * apps, with a fallback to the app's store page. Results come back by three routes: a
 * kinicare_payment URL delivered through onCreate or onNewIntent, an activity result carrying
 * bankpay codes, and the public methods that store a transaction id or open the result screens.
 * The bankTid field is shared between its setter and onActivityResult, so it must be set before a
 * successful bank-transfer result arrives for its value to be posted.
 */
package com.fenretec.jihun.kinicare.shopping

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.BaseActivity
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.WebViewInterface
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric

import java.net.URISyntaxException
import java.net.URLEncoder
import java.util.Locale

class PaymentWebActivity : BaseActivity() {
    /**
     * Holds the activity for use inside the anonymous WebChromeClient below, where `this` would
     * mean the client object rather than the activity.
     */
    val context: PaymentWebActivity = this
    /**
     * Transaction id posted as callbackparam2 when a bank transfer finishes with code 000; it
     * stays null until bankTid(...) is called.
     */
    var bankTid: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorWhite)
        this.setContentView(R.layout.activity_address_web)


        // 커스텀 타이틀바
        createTitleBar("결제하기", object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // Scripts may open windows on their own, which reaches onCreateWindow below. Mixed http
        // content is always allowed, and Safe Browsing is turned off from Android O, the first
        // version with that setting.
        val webSettings = findViewById<WebView>(R.id.webcont).settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.safeBrowsingEnabled = false;
        }

        // Cookies are accepted, including third-party cookies for this WebView, so cookies set by
        // the shop and by the pages it navigates to are kept.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(findViewById<WebView>(R.id.webcont), true)

        // Both overloads go through intentProcess. Returning false lets the WebView load http,
        // https and javascript URLs itself. Returning true means the URL was handed to another app
        // or the store, and the WebView must not load it.
        findViewById<WebView>(R.id.webcont).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?) : Boolean {

                return intentProcess(url)  // url로 로딩하는 것이 아니라, 앱을 실행하는경우에는 true를 리턴.
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                return intentProcess(request!!.url.toString())
            }


        }

        findViewById<WebView>(R.id.webcont).webChromeClient = object : WebChromeClient() {
            // Shows a page's popup (for example from window.open) in a new WebView inside a
            // Dialog. The new view is handed back through the WebViewTransport in resultMsg, and
            // sending the message is what attaches it to the opener; returning true reports that
            // the window was created.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {

                val newWebView = WebView(context)
                val webSettings = newWebView.settings
                webSettings.javaScriptEnabled = true
                webSettings.setBuiltInZoomControls(true)
                webSettings.setSupportZoom(true)
                webSettings.displayZoomControls = false

                val dialog = Dialog(context)
                dialog.setContentView(newWebView)
                dialog.show()
                newWebView.webChromeClient = object : WebChromeClient() {
                    // When the popup's script closes its window, the dialog holding it is
                    // dismissed.
                    override fun onCloseWindow(window: WebView?) {
                        dialog.dismiss()
                    }
                }

                val transport = resultMsg?.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg!!.sendToTarget()
                return true
            }
        }

        // Exposes a WebViewInterface to page scripts under the global name Android, built with
        // this activity and the same WebView.
        findViewById<WebView>(R.id.webcont).addJavascriptInterface(WebViewInterface(this, findViewById<WebView>(R.id.webcont)), "Android")

        // No data URI means a fresh checkout, so the order form is posted. A data URI means the
        // activity was started by a return URL, which onReceiveIntent handles.
        if (intent.data == null) {
            callPgUrl()
        } else {
            onReceiveIntent(intent)
        }
    }

    /**
     * Builds the POST body for the order page from optional string extras, each UTF-8 encoded and
     * skipped when absent. Every pair after ItId carries its own leading &, and the list is joined
     * with no separator, so ItId=A1 and CtPrice=9000 give the body ItId=A1&CtPrice=9000.
     */
    fun callPgUrl() {
        // set html
        val params = ArrayList<String>()

        if (intent.getStringExtra("ItId") != null) {
            params.add(String.format(Locale.KOREAN, "ItId=%s", URLEncoder.encode(intent.getStringExtra("ItId"), "UTF-8")))
        }

        if (intent.getStringExtra("ItName") != null) {
            params.add(String.format(Locale.KOREAN, "&ItName=%s", URLEncoder.encode(intent.getStringExtra("ItName"), "UTF-8")))
        }

        if (intent.getStringExtra("CtPrice") != null) {
            params.add(String.format(Locale.KOREAN, "&CtPrice=%s", URLEncoder.encode(intent.getStringExtra("CtPrice"), "UTF-8")))
        }

        if (intent.getStringExtra("CpId") != null) {
            params.add(String.format(Locale.KOREAN, "&CpId=%s", URLEncoder.encode(intent.getStringExtra("CpId"), "UTF-8")))
        }

        if (intent.getStringExtra("CpPrice") != null) {
            params.add(String.format(Locale.KOREAN, "&CpPrice=%s", URLEncoder.encode(intent.getStringExtra("CpPrice"), "UTF-8")))
        }

        if (intent.getStringExtra("SendCost") != null) {
            params.add(String.format(Locale.KOREAN, "&SendCost=%s", URLEncoder.encode(intent.getStringExtra("SendCost"), "UTF-8")))
        }

        if (intent.getStringExtra("AdName") != null) {
            params.add(String.format(Locale.KOREAN, "&AdName=%s", URLEncoder.encode(intent.getStringExtra("AdName"), "UTF-8")))
        }

        if (intent.getStringExtra("AdHp") != null) {
            params.add(String.format(Locale.KOREAN, "&AdHp=%s", URLEncoder.encode(intent.getStringExtra("AdHp"), "UTF-8")))
        }

        if (intent.getStringExtra("AdAddr1") != null) {
            params.add(String.format(Locale.KOREAN, "&AdAddr1=%s", URLEncoder.encode(intent.getStringExtra("AdAddr1"), "UTF-8")))
        }

        if (intent.getStringExtra("AdAddr2") != null) {
            params.add(String.format(Locale.KOREAN, "&AdAddr2=%s", URLEncoder.encode(intent.getStringExtra("AdAddr2"), "UTF-8")))
        }

        if (intent.getStringExtra("AdZip") != null) {
            params.add(String.format(Locale.KOREAN, "&AdZip=%s", URLEncoder.encode(intent.getStringExtra("AdZip"), "UTF-8")))
        }

        if (intent.getStringExtra("AdJibeon") != null) {
            params.add(String.format(Locale.KOREAN, "&AdJibeon=%s", URLEncoder.encode(intent.getStringExtra("AdJibeon"), "UTF-8")))
        }

        if (intent.getStringExtra("Memo") != null) {
            params.add(String.format(Locale.KOREAN, "&Memo=%s", URLEncoder.encode(intent.getStringExtra("Memo"), "UTF-8")))
        }

        if (intent.getStringExtra("SettleCase") != null) {
            params.add(String.format(Locale.KOREAN, "&SettleCase=%s", URLEncoder.encode(intent.getStringExtra("SettleCase"), "UTF-8")))
        }

        if (intent.getStringExtra("CtId") != null) {
            params.add(String.format(Locale.KOREAN, "&CtId=%s", URLEncoder.encode(intent.getStringExtra("CtId"), "UTF-8")))
        }

        if (intent.getStringExtra("PublicEntNum") != null) {
            params.add(String.format(Locale.KOREAN, "&PublicEntNum=%s", URLEncoder.encode(intent.getStringExtra("PublicEntNum"), "UTF-8")))
        }

        // The extra named WishPlace is sent under the field name WishDeliveryPlace.
        if (intent.getStringExtra("WishPlace") != null) {
            params.add(String.format(Locale.KOREAN, "&WishDeliveryPlace=%s", URLEncoder.encode(intent.getStringExtra("WishPlace"), "UTF-8")))
        }

        if (intent.getStringExtra("It4") != null) {
            params.add(String.format(Locale.KOREAN, "&It4=%s", URLEncoder.encode(intent.getStringExtra("It4"), "UTF-8")))
        }
        if (intent.getStringExtra("It5") != null) {
            params.add(String.format(Locale.KOREAN, "&It5=%s", URLEncoder.encode(intent.getStringExtra("It5"), "UTF-8")))
        }
        if (intent.getStringExtra("It6") != null) {
            params.add(String.format(Locale.KOREAN, "&It6=%s", URLEncoder.encode(intent.getStringExtra("It6"), "UTF-8")))
        }
        if (intent.getStringExtra("It7") != null) {
            params.add(String.format(Locale.KOREAN, "&It7=%s", URLEncoder.encode(intent.getStringExtra("It7"), "UTF-8")))
        }
        if (intent.getStringExtra("It8") != null) {
            params.add(String.format(Locale.KOREAN, "&It8=%s", URLEncoder.encode(intent.getStringExtra("It8"), "UTF-8")))
        }
        if (intent.getStringExtra("It9") != null) {
            params.add(String.format(Locale.KOREAN, "&It9=%s", URLEncoder.encode(intent.getStringExtra("It9"), "UTF-8")))
        }
        if (intent.getStringExtra("It10") != null) {
            params.add(String.format(Locale.KOREAN, "&It10=%s", URLEncoder.encode(intent.getStringExtra("It10"), "UTF-8")))
        }

        // The member number comes from the ShopData preferences rather than the intent, and is
        // appended last when one is stored.
        val sp = getSharedPreferences("ShopData", Context.MODE_PRIVATE)
        val value = sp.getString("MbNo", null)
        if (value != null) {
            params.add(String.format(Locale.KOREAN, "&MbNo=%s", URLEncoder.encode(value, "UTF-8")))
        }

        Log.d("hjh", "params:" + params.joinToString(separator = ""))

        // Posts the joined body as UTF-8 bytes to order.php under the mall position path of the
        // Constants base URL, or of the literal fallback when that URL is null.
        findViewById<WebView>(R.id.webcont).postUrl("${Constants.standInUrl ?: "https://shop.example"}/${Constants.mallPosition}/m/order.php", params.joinToString(separator = "").toByteArray())
    }




    /**
     * Decides whether the WebView loads a URL itself (false) or the URL is handed off (true). A
     * non-web URL is parsed as an intent URI, and only its data string is opened with ACTION_VIEW,
     * so the parsed intent's package and extras do not reach startActivity.
     */
    fun intentProcess(paymentUrl: String?) : Boolean {
        if (paymentUrl == null) {
            return false
        }

        // 웹 URL이 아닌 경우 외부 앱을 실행하고, 앱이 설치되어 있지 않으면 Market으로 이동한다.
        if (paymentUrl.startsWith("http://") || paymentUrl.startsWith("https://") || paymentUrl.startsWith("javascript:")) {
            return false
        }

        Log.d("hjh", "paymentUrl : $paymentUrl ")

        var intent: Intent? = null
        try {
            intent = Intent.parseUri(paymentUrl, Intent.URI_INTENT_SCHEME)
            val uri = Uri.parse(intent!!.dataString)
            startActivity(Intent(Intent.ACTION_VIEW, uri))

            Log.d("hjh", "all data with startActivity ")
            return true
        } catch (e: URISyntaxException) {
            Log.d("hjh", "URISyntaxException::" + e.reason)

        } catch (e: ActivityNotFoundException) {
            if (intent == null) {
                Log.d("hjh", "Intent is Null")
                return false
            }

            if (handleNotFoundPaymentScheme(intent.scheme)) {
                return true
            }

            Log.d("hjh", "handleNotFoundPaymentScheme false")
            val pkg = intent.`package` ?: return false
            Log.d("hjh", "last package is " + pkg)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg))) // package가 있다면 마켓으로 연결

            return true
        }

        return false
    }


    // 결제를 처리할수 없는 경우 Market Url로 이동한다.
    private fun handleNotFoundPaymentScheme(scheme: String?): Boolean {

        // Matches by prefix, so any scheme starting with ispmobile or kftc-bankpay opens that
        // app's store page and returns true; any other scheme, or null, returns false.
        Log.d("hjh", "handleNotFoundPaymentScheme Scheme:$scheme")
        // 결제를 수행할 수 있는 App 이 단말에 설치되어 있지 않은 경우의 처리를 담당하는 function.

        if (scheme != null) {
            if (scheme.startsWith("ispmobile")) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320")))
                return true
            } else if (scheme.startsWith("kftc-bankpay")) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.PACKAGE_BANKPAY)))
                return true
            }
        }

        return false
    }

    /**
     * Runs when this running activity receives a new intent, which is the return path after an
     * external payment app. getIntent() is not replaced here, so callPgUrl would still read the
     * original extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 결제가 끝나고 리턴되어 호출되는 부분
        onReceiveIntent(intent)
    }

    // 전달된 URL확인
    private fun onReceiveIntent(intent: Intent?) {
        var url: String = intent?.data.toString()
        if (url.startsWith("kinicare_payment://")) {
            // A payload containing http is treated as a page address. It is loaded only if it
            // starts with the shop base URL followed by a slash, so addresses on other hosts are
            // dropped.
            if (isRedirectableUrl(url)) {
                url = url.substring(19)
                // 결제 페이지와 같은 곳의 URL만 연다 (브릿지가 열려 있는 WebView).
                if (url.startsWith("${Constants.standInUrl ?: "https://shop.example"}/"))
                    findViewById<WebView>(R.id.webcont).loadUrl(url)
            } else if (!isRedirectableUrl(url)) {
                val result = url.substring(19)
                findViewById<WebView>(R.id.webcont)
                        .loadUrl(String.format(Locale.KOREAN,
                                "javascript:IMP.communicate({result: '%s'})",
                                if (result.equals("process", ignoreCase = true))
                                    "process"
                                else
                                    "cancel"))
            }
        }
    }

    /**
     * This is a substring test on the whole URL, so any occurrence of http, including inside
     * https, counts.
     */
    private fun isRedirectableUrl(url: String): Boolean {
        return url.contains("http")
    }

    /**
     * Reads the bank-transfer app's result extras. The listed error codes and unknown codes are
     * only logged; only 000 forwards the result to the payment server page in the WebView.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val bankpayValue = data?.extras?.getString("bankpay_value")
        val bankpayCode =  data?.extras?.getString("bankpay_code")

        when (bankpayCode) {
            "030" -> Log.e("hjh", "인증모듈 초기화 오류")
            "040" -> Log.e("hjh", "OTP/보안카드 처리 실패")
            "050" -> Log.e("hjh", "전자서명 실패")
            "060" -> Log.e("hjh", "타임아웃")
            "091" -> Log.e("hjh", "계좌이체 결제를 취소하였습니다.")
            "000" -> {
                try {
                    // 계좌이체 인증 결과를 결제 서버로 전달
                    val params = String.format(Locale.KOREAN,
                            "callbackparam2=%s&bankpay_code=%s&bankpay_value=%s", bankTid, bankpayCode, URLEncoder.encode(bankpayValue, "euc-kr"))

                    findViewById<WebView>(R.id.webcont)
                            .postUrl("https://web.nicepay.co.kr/smart/bank/payTrans.jsp", params.toByteArray())

                } catch (e: Exception) {
                    Toast.makeText(this@PaymentWebActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                }

            }
            else -> Log.e("hjh", "코드값에 대응되는 조건이 없습니다.")
        }

    }

    /**
     * Stores the transaction id that a later 000 result posts as callbackparam2.
     */
    fun bankTid(bankTid: String?) {
        this.bankTid = bankTid
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Opens ResultPayActivity with the code and message as the ResultCd and ResultMsg extras, then
     * finishes this activity so that back does not return to the checkout.
     */
    fun paymentResult(resultCd: String, msg: String) {
        val i = Intent(this@PaymentWebActivity, ResultPayActivity::class.java)
        Log.d("hjh", "resultCd=" + resultCd + " ....resultMsg=" + msg)
        i.putExtra("ResultCd", resultCd)
        i.putExtra("ResultMsg", msg)
        startActivity(i)
        this@PaymentWebActivity.finish()
    }

    /**
     * Follows the same pattern for a virtual-account payment: the five values go to
     * VirtualAccActivity under their own parameter names, and this activity finishes.
     */
    fun paymentVBank(virtualName: String, virtualBank: String, virtualAcc: String, validDay: String, payAmount: String) {
        val i = Intent(this@PaymentWebActivity, VirtualAccActivity::class.java)
        Log.d("hjh", "virtualName=" + virtualName + " ....virtualBank=" + virtualBank)
        i.putExtra("virtualName", virtualName)
        i.putExtra("virtualBank", virtualBank)
        i.putExtra("virtualAcc", virtualAcc)
        i.putExtra("validDay", validDay)
        i.putExtra("payAmount", payAmount)
        startActivity(i)
        this@PaymentWebActivity.finish()
    }
}
