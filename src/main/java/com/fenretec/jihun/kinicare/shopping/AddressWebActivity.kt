/*
 * Shows the shop's address page for the current mall in a WebView whose script can reach this
 * activity through a WebViewInterface named "Android". setAddress ends the flow: it puts the five
 * values in a result Intent, sets RESULT_OK and finishes. The caller receives them in
 * onActivityResult. Leaving through the title bar's back action calls onBackPressed, which sets no
 * OK result.
 */
package com.fenretec.jihun.kinicare.shopping

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.BaseActivity
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.WebViewInterface
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_address_web.*

/**
 * Address search page of the shop. The page hands the chosen address to setAddress through
 * WebViewInterface, and it goes back to the caller as the result.
 */
class AddressWebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorWhite)
        setContentView(R.layout.activity_address_web)

        createTitleBar("주소검색", View.OnClickListener { onBackPressed() })
        webcont.settings.javaScriptEnabled = true
        webcont.webViewClient = WebViewClient()
        webcont.addJavascriptInterface(WebViewInterface(this, webcont), "Android")
        // The mall segment comes from Constants.mallPosition, the same kind of value
        // ShopMallService takes as its {mall} path part.
        webcont.loadUrl(Constants.shopUrl + "/" + Constants.mallPosition + "/m/address.php")
    }

    // Called on the page's thread.
    fun setAddress(zip1: String?, zip2: String?, addr1: String?, jibeon: String?, deliveryType: String?) {
        // setResult runs before finish in the same runnable, so the result is already set when the
        // activity closes.
        runOnUiThread {
            val intent = Intent()
            intent.putExtra("zip1", zip1)
            intent.putExtra("zip2", zip2)
            intent.putExtra("addr1", addr1)
            intent.putExtra("jibeon", jibeon)
            // The extra is stored under "DeliveryCode", not the parameter's name, so callers must
            // read that key. Any of the five values may be null and is stored as null.
            intent.putExtra("DeliveryCode", deliveryType)
            setResult(Activity.RESULT_OK, intent)
            finish()
            // Called after finish so the exit uses left-in/right-out, the reverse of the
            // right-in/left-out used when screens open.
            overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out)
        }
    }
}
