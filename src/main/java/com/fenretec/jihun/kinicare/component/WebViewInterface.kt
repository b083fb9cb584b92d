/*
 * A bridge object exposed to JavaScript in a WebView. Each @JavascriptInterface method forwards
 * its arguments unchanged to the method of the same name on the hosting activity, after casting
 * that activity to the type that owns the callback. The authentication callbacks need an
 * AuthenActivity, setAddress needs an AddressWebActivity, and the payment callbacks need a
 * PaymentWebActivity. If a page calls a method meant for a different activity type, the cast
 * fails.
 */
package com.fenretec.jihun.kinicare.component

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.fenretec.jihun.kinicare.AuthenActivity
import com.fenretec.jihun.kinicare.shopping.AddressWebActivity
import com.fenretec.jihun.kinicare.shopping.PaymentWebActivity

//webview에서의 callback함수를 activity에서 다루기 위해 필요하다.
class WebViewInterface(act: Activity, webview: WebView) {
    var webView:WebView = webview
    var activity:Activity = act

    @JavascriptInterface
    fun resultAccountCon(paramData:String){
        (activity as AuthenActivity).resultAccountCon(paramData)
    }

    @JavascriptInterface
    fun resultJoin(ciName:String, ciBirth:String, ciGender:String, ciPhone:String, di:String){
        (activity as AuthenActivity).resultJoin(ciName, ciBirth, ciGender, ciPhone, di)
    }

    @JavascriptInterface
    fun resultError(errorMsg:String){
        (activity as AuthenActivity).resultError(errorMsg)
    }
    //JavaScriptInterface는 별도 Thread에서 호출되므로 처리는 activity에 맡긴다.

    @JavascriptInterface
    fun setAddress(zip1:String?, zip2:String?, addr1:String?, jibeon:String?, deliveryType:String?){
        (activity as AddressWebActivity).setAddress(zip1, zip2, addr1, jibeon, deliveryType)
    }

    @JavascriptInterface
    fun paymentResult(resultCd:String, resultMsg:String){
        (activity as PaymentWebActivity).paymentResult(resultCd, resultMsg)
    }

    /**
     * The virtual bank account details arrive as strings and are passed on without parsing.
     */
    @JavascriptInterface
    fun paymentVBank(virtualName:String, virtualBank:String, virtualAcc:String, validDay:String, payAmount:String){
        (activity as PaymentWebActivity).paymentVBank(virtualName, virtualBank, virtualAcc, validDay, payAmount)
    }
}
