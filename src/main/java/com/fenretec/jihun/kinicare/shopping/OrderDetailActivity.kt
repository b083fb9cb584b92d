/*
 * Shows the details of one shop order, picked by the order id in the launching intent, and offers
 * the actions that fit its state. Each time the screen starts, getOrderDetail sends the order id,
 * session and member number from the ShopData preferences as AES-encrypted JSON. On a "dataOK"
 * reply, orderDetailSet decrypts the payload, keeps the first order in jsonRet and fills the rows
 * that initSet titled in onCreate. The bottom button then opens the virtual account screen, asks
 * to cancel the approval, or shows a refund notice, depending on payment type and state. A
 * confirmed cancel runs requestApprovalCancel, which reloads the detail on success.
 */
package com.fenretec.jihun.kinicare.shopping

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.squareup.picasso.Picasso
import com.fenretec.jihun.kinicare.BaseActivity
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.CircleTransform
import com.fenretec.jihun.kinicare.component.ShopMallService
import com.fenretec.jihun.kinicare.dialog.PaymentCancelDialog
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.model.OrderListModel
import com.fenretec.jihun.kinicare.utils.AES256Cipher
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import org.jetbrains.anko.backgroundColor

/**
 * Keeps the latest reply, the parsed order and its state in fields, so the click listeners set in
 * onCreate and orderDetailSet act on whatever the most recent load produced.
 */
class OrderDetailActivity : BaseActivity() {
    /**
     * Decoded reply envelope from the last request of either kind; orderDetailSet reads its first
     * jsonValue entry, so getOrderDetail must set it before that call.
     */
    var orderCipherData: CipherModel? = null
    /**
     * Set from the order's orderStatCd; when an order carries no status code it keeps its earlier
     * value, which is null on the first load.
     */
    var currentState : orderState?= null
    /**
     * Order id read from the "OdId" extra; it is sent in both requests and passed to
     * ShipmentActivity under the key "strOdID".
     */
    var Odid : String?=null
    /**
     * First order of the decoded detail; null until a "dataOK" reply has been parsed, and the
     * receipt and virtual-account listeners read it when clicked.
     */
    var jsonRet : OrderListModel.Lists? = null
    val context = this@OrderDetailActivity
    /**
     * One confirmation dialog, built in onCreate and reused for every cancel prompt;
     * requestApprovalCancel dismisses it once a reply arrives.
     */
    var dialogCancel : PaymentCancelDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(context, Crashlytics())
        setStatusBar(R.color.colorWhite)
        setContentView(R.layout.activity_order_detail)
        createTitleBar("주문 상세내역", View.OnClickListener { onBackPressed() })
        Odid = intent.getStringExtra("OdId")
        // The dialog exists before any listener can show it.
        dialogCancel = PaymentCancelDialog(context).create()
        // Row titles are set on the included row views before data arrives, because orderDetailSet
        // writes only their content text.
        initSet()

        // Shipment editing needs only Odid, so this button works even before the detail has
        // loaded.
        findViewById<Button>(R.id.btn_ship_modify).setOnClickListener {
            val intent = Intent(this, ShipmentActivity::class.java)
            intent.putExtra("strOdID", Odid)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }

        // The receipt address is built when clicked from jsonRet's noTid, so it follows the most
        // recently loaded order; the screen is also told to resize its content.
        findViewById<View>(R.id.lay_recipe).setOnClickListener {
            val intent = Intent(this, ReceiptWebActivity::class.java)
            val url = (Constants.standInUrl ?: "https://iniweb.inicis.com") + "/DefaultWebApp/mall/cr/cm/" +
                    "mCmReceipt_head.jsp?noTid=" +
                    jsonRet?.noTid + "&noMethod=1"
            intent.putExtra("subject", "영수증 보기")
            intent.putExtra("receiptUrl", url)
            intent.putExtra("isNeedResize", true)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }
    }

    /**
     * Gives each included row its title and sets the first divider and visibility states; the
     * shipping-request row starts hidden and the payment block visible until orderDetailSet
     * adjusts them for the loaded order.
     */
    private fun initSet() {
        findViewById<View>(R.id.future_trans_date).findViewById<TextView>(R.id.txv_subject).text = "배송 예정일"
        findViewById<View>(R.id.future_trans_date).findViewById<ImageView>(R.id.img_line).visibility = View.INVISIBLE
        findViewById<View>(R.id.shipping_sub).findViewById<TextView>(R.id.txv_title).text = "배송지 정보"
        findViewById<View>(R.id.shipping_sub).findViewById<TextView>(R.id.txv_subtitle).text = "주문시 입력했던 배송지 정보입니다."
        findViewById<View>(R.id.shipping_name).findViewById<TextView>(R.id.txv_subject).text = "이름"
        findViewById<View>(R.id.shipping_phone).findViewById<TextView>(R.id.txv_subject).text = "연락처"
        findViewById<View>(R.id.shipping_addr).findViewById<TextView>(R.id.txv_subject).text = "배송지"
        findViewById<View>(R.id.shipping_addr).findViewById<ImageView>(R.id.img_line).visibility = View.INVISIBLE
        findViewById<View>(R.id.public_ent_num).findViewById<TextView>(R.id.txv_subject).text = "공동현관 출입번호"
        findViewById<View>(R.id.wish_place).findViewById<TextView>(R.id.txv_subject).text = "배송 희망장소"
        findViewById<View>(R.id.wish_place).findViewById<ImageView>(R.id.img_line).visibility = View.INVISIBLE
        findViewById<View>(R.id.shipping_request).findViewById<TextView>(R.id.txv_subject).text = "배송시 요청사항"
        // Stays hidden unless orderDetailSet finds a non-blank memo.
        findViewById<View>(R.id.shipping_request).visibility = View.GONE

        findViewById<View>(R.id.payment_sub).findViewById<TextView>(R.id.txv_title).text = "주문 정보"
        findViewById<View>(R.id.payment_sub).findViewById<TextView>(R.id.txv_subtitle).text = "주문 상세정보입니다."
        findViewById<View>(R.id.order_num).findViewById<TextView>(R.id.txv_subject).text = "주문번호"
        findViewById<View>(R.id.order_date).findViewById<TextView>(R.id.txv_subject).text = "주문일시"
        findViewById<View>(R.id.used_coupon).findViewById<TextView>(R.id.txv_subject).text = "사용하신 쿠폰"
        findViewById<View>(R.id.order_amount).findViewById<TextView>(R.id.txv_subject).text = "주문금액"
        findViewById<View>(R.id.order_method).findViewById<TextView>(R.id.txv_subject).text = "결제방식"
        findViewById<ConstraintLayout>(R.id.lay_payment).visibility = View.VISIBLE
        findViewById<View>(R.id.payment_date).findViewById<TextView>(R.id.txv_subject).text = "결제일시"
        findViewById<View>(R.id.approval_num).findViewById<TextView>(R.id.txv_subject).text = "승인번호"
        findViewById<View>(R.id.lay_recipe).findViewById<TextView>(R.id.txv_subject).text = "영수증"
        findViewById<View>(R.id.lay_recipe).findViewById<ImageView>(R.id.img_line).visibility = View.INVISIBLE
    }

    override fun onStart() {
        super.onStart()
        // Loading in onStart rather than onCreate refreshes the screen whenever the user comes
        // back from another screen, such as the shipment editor.
        getOrderDetail()
    }

    /**
     * Asks the server to cancel the approval for Odid, using the same encrypted envelope as
     * getOrderDetail; on success it reloads the detail so the new state and bottom button appear.
     */
    internal fun requestApprovalCancel()
    {
        val prefShop = getSharedPreferences("ShopData", Context.MODE_PRIVATE)
        // The same stored shop key encrypts the request here and decrypts the detail reply in
        // orderDetailSet.
        val key = prefShop.getString("ShopKey", "") ?: ""
        val service = ShopMallService.Factory.create()
        val jsonSend = OrderListModel()
        jsonSend.shopSession = prefShop.getString("ShopSession", "")
        jsonSend.mbNo = prefShop.getString("MbNo", "")
        jsonSend.odId = Odid
        // The body is the JSON of an OrderListModel with only session, member number and order id
        // set.
        val strSend = this.gson.toJson(jsonSend)

        val requestCipher = CipherModel()
        // custIdx is sent in plain form beside the encrypted JSON in paramData.
        requestCipher.custIdx = prefShop.getString("CustIdx", "")
        // An encoding failure is only logged.
        try {
            requestCipher.paramData = AES256Cipher.AES_Encode(strSend, key)
            Log.d("hjh", "shopsessionData:" + requestCipher.paramData)
        } catch (ex : Exception) {
            Log.d("hjh", "Exception:" + ex.message.toString())
        }
        // The network call runs on the IO scheduler and the callbacks on the main thread, as the
        // Toasts and view changes need; the order of observeOn and subscribeOn here does not
        // change that.
        service.getApprovalCancel(Constants.mallPosition, requestCipher)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            dialogCancel?.dismiss()
                            orderCipherData = it
                            // A reply with no status code counts as a server fault; a code not
                            // listed below gives no feedback at all.
                            when (orderCipherData?.statusCode)
                            {
                                null ->
                                {
                                    Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                                }
                                else -> {
                                    try {
                                        // For this request "statOK" means success and "dataOK"
                                        // counts as the wrong reply type, the reverse of
                                        // getOrderDetail.
                                        when (orderCipherData?.statusCode) {
                                            "statOK" -> {
                                                Toast.makeText(this, "정상적으로 승인취소 되었습니다.", Toast.LENGTH_SHORT).show()
                                                getOrderDetail()
                                            }
                                            "dataOK" -> {
                                                Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                            }
                                            "ERROR_SESSION_KEY" -> {
                                                // An expired shop session is handed to
                                                // shopSessionOut.
                                                shopSessionOut(this)
                                            }
                                            "ERROR" -> {
                                                // statusValue holds the server's message; if it is
                                                // not a String the cast throws, and the catch below
                                                // shows the exception message instead.
                                                Toast.makeText(this, orderCipherData?.statusValue as String, Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    } catch (ex: Exception) {
                                        Log.d("hjh + ", "Exception")
                                        Toast.makeText(this, ex.message.toString(), Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        },
                        { error ->
                            Log.d("hjh", "Communication Error")
                            Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT).show()
                        }
                )
    }

    /**
     * Fetches the order detail; only a "dataOK" reply leads on to orderDetailSet, which decrypts
     * and displays it.
     */
    private fun getOrderDetail(){
        val prefShop = getSharedPreferences("ShopData", Context.MODE_PRIVATE)
        val key = prefShop.getString("ShopKey", "") ?: ""
        val service = ShopMallService.Factory.create()
        val jsonSend = OrderListModel()
        jsonSend.shopSession = prefShop.getString("ShopSession", "")
        jsonSend.mbNo = prefShop.getString("MbNo", "")
        jsonSend.odId = Odid
        val strSend = this.gson.toJson(jsonSend)

        val requestCipher = CipherModel()
        requestCipher.custIdx = prefShop.getString("CustIdx", "")
        try {
            requestCipher.paramData = AES256Cipher.AES_Encode(strSend, key)
            Log.d("hjh", "shopsessionData:" + requestCipher.paramData)
        } catch (ex : Exception) {
            Log.d("hjh", "Exception:" + ex.message.toString())
        }

        service.getOrderDetail(Constants.mallPosition, requestCipher)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            orderCipherData = it
                            when (orderCipherData?.statusCode)
                            {
                                null ->
                                {
                                    Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                                }
                                else -> {
                                    try {
                                        // Here "dataOK" is the success code, since this reply
                                        // carries an encrypted payload; a bare "statOK" counts as
                                        // the wrong reply type.
                                        when (orderCipherData?.statusCode) {
                                            "dataOK" -> {
                                                orderDetailSet()
                                            }
                                            "statOK" -> {
                                                Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                            }
                                            "ERROR_SESSION_KEY" -> {
                                                shopSessionOut(this)
                                            }
                                            "ERROR" -> {
                                                Toast.makeText(this, orderCipherData?.statusValue as String, Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    } catch (ex: Exception) {
                                        Log.d("hjh + ", "Exception")
                                        Toast.makeText(this, ex.message.toString(), Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        },
                        { error ->
                            Log.d("hjh", "Communication Error")
                            Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT).show()
                        }
                )
    }

    /**
     * Decrypts the payload of the latest detail reply, writes each order field into its row, and
     * then decides which bottom button, if any, to offer.
     */
    private fun orderDetailSet()
    {
        val prefShop = getSharedPreferences("ShopData", Context.MODE_PRIVATE)
        lateinit var strRet: String
        // The encrypted order sits in paramData of the first jsonValue entry; a decryption error
        // shows a Toast and returns before any view is changed.
        orderCipherData?.jsonValue?.get(0)?.paramData?.let {
            try {
                prefShop.getString("ShopKey", "")?.let { key -> strRet = AES256Cipher.AES_Decode(it, key) }
            } catch (ex: Exception) {
                Toast.makeText(this, "복호화 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show()
                return
            }
        }
        Log.d("hjh", "orderDetail length:" + strRet.length)
        // The decrypted text is itself OrderListModel JSON, and the order shown is its first
        // jsonValue element.
        val jsonOb = gson.fromJson(strRet, OrderListModel::class.java)
        jsonRet = jsonOb?.jsonValue?.get(0)
        //////////////////////////제품정보 SET///////////////////////////
        Picasso.with(context).load(jsonRet?.itImg1).fit().transform(CircleTransform()).into(findViewById<ImageView>(R.id.img_prd))        //제품 image
        findViewById<TextView>(R.id.txv_prd_name).text = jsonRet?.itName              //제품이름
        //////////////////////////배송예정일 SET/////////////////////////
        findViewById<View>(R.id.future_trans_date).findViewById<TextView>(R.id.txv_content).text = jsonRet?.odDeliveryDueDate
        //////////////////////////배송지 정보 SET/////////////////////////
        findViewById<View>(R.id.shipping_name).findViewById<TextView>(R.id.txv_content).text = jsonRet?.odBName
        findViewById<View>(R.id.shipping_phone).findViewById<TextView>(R.id.txv_content).text = jsonRet?.odBHp
        // Zip parts go inside brackets ahead of the two address lines, e.g. zip "123" and "45"
        // with "Main St" and " 7" give "[12345]Main St 7".
        var strAddr = String.format(Locale.KOREAN, "[%s%s]%s%s", jsonRet?.odBZip1,
                jsonRet?.odBZip2, jsonRet?.odBAddr1, jsonRet?.odBAddr2)
        findViewById<View>(R.id.shipping_addr).findViewById<TextView>(R.id.txv_content).text = strAddr
        findViewById<View>(R.id.public_ent_num).findViewById<TextView>(R.id.txv_content).text = jsonRet?.publicEntNum
        findViewById<View>(R.id.wish_place).findViewById<TextView>(R.id.txv_content).text = jsonRet?.wishDeliveryPlace
        // orderStatCd must match an orderState constant name exactly, since enumValueOf looks
        // constants up by name.
        jsonRet?.orderStatCd?.let { currentState = enumValueOf<orderState>(it) }

        // An order still in the "Order" state gets no payment block, so the payment rows are
        // hidden and the payment-method row, now last in its section, loses its divider like the
        // last rows initSet set up.
        findViewById<ConstraintLayout>(R.id.lay_payment).visibility = when(currentState?.name == "Order") {
            true -> {
                findViewById<View>(R.id.order_method).findViewById<ImageView>(R.id.img_line).visibility = View.INVISIBLE
                View.GONE
            }
            false -> View.VISIBLE
        }
        //////////////////////////주문정보 SET/////////////////////////
        findViewById<View>(R.id.order_num).findViewById<TextView>(R.id.txv_content).text = jsonRet?.odId                //주문번호
        findViewById<View>(R.id.order_date).findViewById<TextView>(R.id.txv_content).text = jsonRet?.odTime             //주문시간
        // Payment method and state label share one row, e.g. settle case "A" with state name "B"
        // shows as "A (B)".
        findViewById<View>(R.id.order_method).findViewById<TextView>(R.id.txv_content).text = jsonRet?.odSettleCase + " (" + currentState?.stateName + ")"   //결제방법 + 주문상태

        var cartPrice = 0
        // A missing price leaves 0; the %,d pattern groups thousands, so "1234500" shows as
        // "1,234,500원" and a missing price as "0원".
        jsonRet?.odCartPrice?.let { cartPrice = Integer.parseInt(it) }
        // strAddr is reused here to hold the formatted amount.
        strAddr = String.format(Locale.KOREAN, "%,d원", cartPrice)
        findViewById<View>(R.id.order_amount).findViewById<TextView>(R.id.txv_content).text = strAddr                      //주문금액
        findViewById<View>(R.id.payment_date).findViewById<TextView>(R.id.txv_content).text = jsonRet?.odReceiptTime        //결제시간
        findViewById<View>(R.id.approval_num).findViewById<TextView>(R.id.txv_content).text = jsonRet?.odAppNo              //승인번호

        // A memo adds the request row after wish_place, so wish_place gets its divider back and
        // the request row, now last, hides its own.
        if(!(jsonRet?.odMemo.isNullOrBlank())){                  //요청사항이 있는경우,표시
            findViewById<View>(R.id.wish_place).findViewById<ImageView>(R.id.img_line).visibility = View.VISIBLE
            findViewById<View>(R.id.shipping_request).visibility = View.VISIBLE
            findViewById<View>(R.id.shipping_request).findViewById<ImageView>(R.id.img_line).visibility = View.INVISIBLE
            findViewById<View>(R.id.shipping_request).findViewById<TextView>(R.id.txv_content).text = jsonRet?.odMemo
        }

        // The coupon row is made visible only when a coupon subject exists; nothing here hides it
        // when there is none.
        jsonRet?.cpSubject?.let {
            findViewById<View>(R.id.used_coupon).visibility = View.VISIBLE
            findViewById<View>(R.id.used_coupon).findViewById<TextView>(R.id.txv_content).text = it                   //사용 쿠폰
        }

        // The bottom button depends on isVirtualAcc and the state; if isVirtualAcc is null none of
        // these branches run and the button keeps its layout visibility.
        jsonRet?.isVirtualAcc?.let { isVirtualAcc ->
            if(isVirtualAcc && currentState?.name == "Order") {
                findViewById<Button>(R.id.btn_bottom).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_bottom).backgroundColor = ContextCompat.getColor(context, R.color.colorBlackBtn)
                findViewById<Button>(R.id.btn_bottom).text = "입금할 가상계좌보기"
                findViewById<View>(R.id.lay_recipe).visibility = View.GONE
                findViewById<Button>(R.id.btn_bottom).setOnClickListener {
                    // The details come from jsonRet at click time, and the amount is passed as the
                    // raw odCartPrice string, not the formatted one.
                    val intent = Intent(this, VirtualAccActivity::class.java)
                    intent.putExtra("IsFromDetail", true)
                    intent.putExtra("virtualName", jsonRet?.virtualName)
                    intent.putExtra("virtualBank", jsonRet?.virtualBank)
                    intent.putExtra("virtualAcc", jsonRet?.virtualAcc)
                    intent.putExtra("payAmount", jsonRet?.odCartPrice)
                    intent.putExtra("validDay", jsonRet?.validDay)
                    startActivity(intent)
                    overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                }
            } else if(!isVirtualAcc && currentState?.name == "Payment")
            {
                findViewById<Button>(R.id.btn_bottom).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_bottom).backgroundColor = ContextCompat.getColor(context, R.color.colorNormal)
                findViewById<Button>(R.id.btn_bottom).text = "승인취소"
                findViewById<Button>(R.id.btn_bottom).setOnClickListener {
                    dialogCancel?.contentSet("승인 취소를 하시겠습니까?")
                    {
                        // The dialog's callback gets true when the user confirms and false when
                        // they decline.
                        if (it) {
                            requestApprovalCancel()
                        } else if (!it) {
                            Toast.makeText(this, "승인 취소 하지않았습니다.", Toast.LENGTH_SHORT).show()
                            dialogCancel?.dismiss()
                        }
                    }
                    dialogCancel?.show()
                }
            }
            else if ((isVirtualAcc && currentState?.ordinal in 1..2) || (!isVirtualAcc && currentState?.ordinal == 2))
            {
                Log.d("hjh", "환불신청 영역")
                findViewById<Button>(R.id.btn_bottom).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_bottom).backgroundColor = ContextCompat.getColor(context, R.color.colorNormal)
                findViewById<Button>(R.id.btn_bottom).text = "환불신청"
                findViewById<Button>(R.id.btn_bottom).setOnClickListener {
                    // Refunds are not sent to the server; the button only shows a notice.
                    Toast.makeText(this, "환불신청은 준비중입니다.", Toast.LENGTH_SHORT).show()
                }
            }
            else {
                // Any other case, including a null state, hides the button.
                findViewById<Button>(R.id.btn_bottom).visibility = View.GONE
            }
        }

        // The receipt row's label is set last, whatever branch was taken above.
        findViewById<View>(R.id.lay_recipe).findViewById<TextView>(R.id.txv_content).text = "영수증 보기"
    }
}
