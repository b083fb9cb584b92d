/*
 * Shows virtual bank account deposit details taken from intent extras. "IsFromDetail" picks one of
 * two modes. In detail mode the title bar has a back action and the shared onClick, and the next
 * button is hidden. In result mode the title has no back handler, and the next button runs
 * onClick. Both modes share onClick, which restarts the task at ShopMainActivity. initset then
 * fills the labeled rows.
 */
package com.fenretec.jihun.kinicare.shopping

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.BaseActivity
import com.fenretec.jihun.kinicare.R

import io.fabric.sdk.android.Fabric

import java.util.Locale

import kotlinx.android.synthetic.main.activity_virtual_acc.*

class VirtualAccActivity : BaseActivity() {
    //필드
    private var isFromDetail : Boolean = false

    //onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorWhite)
        setContentView(R.layout.activity_virtual_acc)

        // Defaults to false, so a missing extra gives the order-result mode.
        isFromDetail = intent.getBooleanExtra( "IsFromDetail", false )
        // Shared by both modes. CLEAR_TASK makes ShopMainActivity the root of a fresh task, and
        // then this screen finishes with a slide animation.
        val onClick = View.OnClickListener {
            val intent = Intent(this, ShopMainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out)
        }
        // Detail mode is entered from an existing order. Back works as usual here, and the shop
        // main action sits in the title bar.
        if( isFromDetail ){
            //타이틀
            createTitleBar("입금 가상계좌보기", View.OnClickListener { onBackPressed() },
                onClick)
            btn_next.visibility = View.GONE

            txv_acc_title.text = "입금 대기중인\n가상계좌 정보입니다."

        }else if( !isFromDetail ) {
            //타이틀
            createTitleBar("주문 결과", null)

            // Result mode has no back handler in the title bar, so the button is the way on to the
            // shop main screen.
            btn_next.visibility = View.VISIBLE
            btn_next.setOnClickListener(onClick)
            txv_acc_title.text = "고객님의 주문이\n접수되었습니다."

        }
        initset()
    }

    //인잇셋
    private fun initset(){

        // Each row is an included layout with txv_subject and txv_content. The label is set here,
        // and the value below.
        virtual_name.findViewById<TextView>(R.id.txv_subject).text = "예금주"
        virtual_bank.findViewById<TextView>(R.id.txv_subject).text = "은행"
        virtual_acc.findViewById<TextView>(R.id.txv_subject).text = "계좌번호"
        payment_amount.findViewById<TextView>(R.id.txv_subject).text = "주문금액"
        valid_day.findViewById<TextView>(R.id.txv_subject).text = "입금기한일"
        txv_ment.text = "* 주문금액과 입금액이 일치해야 결제가 정상적으로 완료됩니다.\n* 입금 기한내 미입금시 주문이 자동 취소 됩니다."

        // payAmount arrives as a string and is parsed to Int so it can be formatted with digit
        // grouping.
        val amountInt = intent.getStringExtra("payAmount").toInt()

        virtual_name.findViewById<TextView>(R.id.txv_content).text = intent.getStringExtra( "virtualName" )
        virtual_bank.findViewById<TextView>(R.id.txv_content).text = intent.getStringExtra( "virtualBank" )
        virtual_acc.findViewById<TextView>(R.id.txv_content).text = intent.getStringExtra( "virtualAcc" )
        // For example, "35000" becomes 35000 and then displays as "35,000원".
        payment_amount.findViewById<TextView>(R.id.txv_content).text = String.format(Locale.KOREAN, "%,d원", amountInt)
        valid_day.findViewById<TextView>(R.id.txv_content).text = intent.getStringExtra( "validDay" )
    }

}
