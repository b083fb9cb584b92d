/*
 * Opens the identity-verification page in a WebView with JavaScript enabled and a WebViewInterface
 * registered under the name "Android", so the page's script can reach this activity. Each of the
 * three result methods moves to the UI thread and then does one of three things: opens
 * MemberAgreeActivity with a CustDataModel built from the verified fields, opens
 * AccountConActivity with a CustDataModel parsed from JSON, or shows a toast.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.WebViewInterface
import com.fenretec.jihun.kinicare.model.CustDataModel
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_address_web.*

/**
 * Identity verification. The verification page reports through WebViewInterface: a new customer
 * goes on to sign-up, a known one to account linking.
 */
class AuthenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar()
        setContentView(R.layout.activity_address_web)

        createTitleBar("본인인증", View.OnClickListener { onBackPressed() })
        // JavaScript must be on or the page cannot call the object added under "Android". A plain
        // WebViewClient keeps page navigation inside this WebView instead of handing it to a
        // browser.
        webcont.settings.javaScriptEnabled = true
        webcont.webViewClient = WebViewClient()
        webcont.addJavascriptInterface(WebViewInterface(this, webcont), "Android")
        // The page is served from serverUrl, the base that includes the port, not
        // serverUrlWithOutPort.
        webcont.loadUrl(Constants.serverUrl + "/kini/m_Auth/auth_view")
    }

    // The three results are called on the page's thread.
    fun resultJoin(ciName: String, ciBirth: String, ciGender: String, ciPhone: String, di: String) {
        // startActivity, the transition and toasts must run on the UI thread, so each result is
        // posted there.
        runOnUiThread {
            val intent = Intent(this, MemberAgreeActivity::class.java)
            // Only these five fields are set. Every other CustDataModel field keeps its default.
            intent.putExtra("custData", CustDataModel(ciName = ciName, ciBirth = ciBirth, ciGender = ciGender, ciPhone = ciPhone, DI = di))
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }
    }

    // paramData is the customer found for this identity, as CustDataModel JSON.
    fun resultAccountCon(paramData: String) {
        runOnUiThread {
            val intent = Intent(this, AccountConActivity::class.java)
            // If paramData is not valid JSON for CustDataModel, fromJson throws inside this
            // runnable and no screen opens.
            intent.putExtra("custData", gson.fromJson(paramData, CustDataModel::class.java))
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }
    }

    fun resultError(errorMsg: String) {
        runOnUiThread {
            // This activity stays open after the toast, so the page remains in view.
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
        }
    }
}
