/*
 * Shows a two-step guide before text-message authentication by launching this same activity twice.
 * The FirstPage extra selects the image and button label for each step. On the first page the
 * button opens a second copy with FirstPage false, and on the second page it opens AuthenActivity.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_exp_auth.*

class ExpAuthActivity : BaseActivity() {
    // Defaults to true, so a launch without the FirstPage extra shows the first page. onCreate
    // sets it before any click can reach moveNext.
    var isFirstPage:Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())
        setStatusBar()
        setContentView(R.layout.activity_exp_auth)

        createTitleBar("문자인증 방법 안내", View.OnClickListener {
            onBackPressed()
        })

        isFirstPage = intent.getBooleanExtra("FirstPage", true)
        if (isFirstPage) {
            // The drawable is looked up by name at runtime, and getIdentifier returns 0 when no
            // resource with that name exists.
            val imgMessage01 = resources.getIdentifier("img_message_01", "drawable", packageName)
            imgv_exp_auth.setImageResource(imgMessage01)
            imgv_exp_auth.scaleType = ImageView.ScaleType.CENTER_CROP
            btn_permit_agree.text = "다음"
            btn_permit_agree.isSelected = true
        } else if(!isFirstPage) {
            val imgMessage02 = resources.getIdentifier("img_message_02", "drawable", packageName)
            imgv_exp_auth.setImageResource(imgMessage02)
            imgv_exp_auth.scaleType = ImageView.ScaleType.CENTER_CROP
            btn_permit_agree.text = "인증하러 가기"
            btn_permit_agree.isSelected = true
        }

        btn_permit_agree.setOnClickListener {
            moveNext()
        }
    }

    private fun moveNext() {
        if (isFirstPage) {
            var intent = Intent(this, ExpAuthActivity::class.java)
            intent.putExtra("FirstPage", false)
            // The first page is not finished, so going back from the second page returns to it.
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        } else if(!isFirstPage) {
            var intent = Intent(this, AuthenActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }
    }
}
