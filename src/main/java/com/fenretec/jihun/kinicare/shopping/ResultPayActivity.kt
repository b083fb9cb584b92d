/*
 * Shows the outcome of a payment from the "ResultCd" and "ResultMsg" extras. The "success" and
 * "fail" branches set the button label, which images show, and the failure text, and each stores a
 * navigation lambda in backDefine. The button calls onBackPressed and the system back press does
 * too, and both run backDefine in place of the default back behaviour. Success leads to the shop
 * main screen, failure to the order screen.
 */
package com.fenretec.jihun.kinicare.shopping

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.BaseActivity
import com.fenretec.jihun.kinicare.R

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_result_pay.*

class ResultPayActivity : BaseActivity() {
    //필드
    var backDefine : ()->Unit = {}

    // Compared against the literal codes "success" and "fail" in onCreate.
    var resultCd : String? = null
    var resultMsg : String? = null

    //onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorWhite)
        setContentView(R.layout.activity_result_pay)

        createTitleBar("주문 결과", null)

        resultCd = intent.getStringExtra( "ResultCd" )
        resultMsg = intent.getStringExtra( "ResultMsg" )

        btn_next.setOnClickListener {
            onBackPressed()
        }
        // Only these two codes assign backDefine. Any other value, or a missing extra, leaves its
        // empty default, so back and the button do nothing.
        when(resultCd){
            "success" -> {
                btn_next.text = "키니몰 메인으로"
                img_success.visibility = View.VISIBLE
                img_fail.visibility = View.GONE
                txv_fail_msg.visibility = View.GONE
                // CLEAR_TASK together with the new intent makes ShopMainActivity the root of a
                // fresh task. finish and the slide animation then close this screen.
                backDefine = {
                    val intent = Intent(this, ShopMainActivity::class.java).apply{
                        addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP )
                        addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP )
                        addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK )
                    }
                    startActivity(intent)
                    finish()
                    overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out)
                }
            }
            "fail" -> {
                btn_next.text = "주문서 이동"
                img_success.visibility = View.GONE
                img_fail.visibility = View.VISIBLE
                txv_fail_msg.visibility = View.VISIBLE
                // The failure message from the payment result is shown as is. If the extra is
                // missing, the text is null.
                txv_fail_msg.text = resultMsg
                // The same flags as the success branch, but the new root of the task is
                // OrderActivity.
                backDefine = {
                    val intent = Intent(this, OrderActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                    startActivity(intent)
                    finish()
                    overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out)
                }
            }
        }
    }
    // Replaces the default pop, so this screen closes only when backDefine finishes it.
    override fun onBackPressed() = backDefine()

}
