/*
 * Shows a checkout screen for one item, whose id and name come from the launching intent, and
 * hands the finished order to PaymentWebActivity. Each onStart builds an order request, encrypts
 * it with the stored shop key and sends it through ShopMallService. The response is kept in
 * orderReadyData and drawn by setOrderData. The user's choices of entrance-number option, delivery
 * place, payment method and agreement live only in the views' isSelected flags and in
 * paymentMethod and couponIdx. The order button reads those choices back, checks them in a fixed
 * order, and copies them with the response fields into intent extras.
 */
package com.fenretec.jihun.kinicare.shopping

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.squareup.picasso.Picasso
import com.fenretec.jihun.kinicare.BaseActivity
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.CircleTransform
import com.fenretec.jihun.kinicare.component.CouponListAdapter
import com.fenretec.jihun.kinicare.component.ShopMallService
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.model.OrderModel
import com.fenretec.jihun.kinicare.utils.AES256Cipher
import com.fenretec.jihun.kinicare.utils.Constants
import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * The activity is its own click listener only for the four payment buttons; the other button
 * groups use lambdas built in onCreate.
 */
class OrderActivity : BaseActivity(),View.OnClickListener {


    /**
     * Index 0 is the "has entrance number" button and index 1 is "no number"; the order handler
     * treats index 0 as the case that needs edt_ent_num filled.
     */
    lateinit var arrBtnEntNum: Array<Button>
    /**
     * Index 3 (btn_etc) is the only place that enables the free-text field, and the order handler
     * reads that field as the place name.
     */
    lateinit var arrBtnWishPlace: Array<Button>
    /**
     * Array positions 0..3 are what paymentMethod stores and what the order handler maps to a
     * settle-case label, so the order here must match that mapping.
     */
    lateinit var arrBtnPayment: Array<ImageView>
    var strItid: String? = null
    var strItName: String? = null
    /**
     * Position in jsonValue.couponList, or -1 for no coupon. It is not reset when data is
     * reloaded, so a choice survives a refetch.
     */
    var couponIdx: Int = -1
    var adtCoupon: CouponListAdapter? = null
    /**
     * Null until the first response arrives, then replaced by every later fetch.
     */
    var orderReadyData: OrderModel? = null
    /**
     * -1 until a payment button is clicked; the order handler refuses to proceed while it is -1.
     */
    var paymentMethod: Int = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorWhite)
        setContentView(R.layout.activity_order)
        // Either extra may be null; both are copied as they are into the request in getOrderData.
        strItid = intent.getStringExtra("ItID")
        strItName = intent.getStringExtra("ItName")
        createTitleBar("주문서 작성", View.OnClickListener {
            onBackPressed()
        })

        arrBtnEntNum = arrayOf(
                findViewById(R.id.btn_ent_num_true),
                findViewById(R.id.btn_ent_num_false)
        )

        arrBtnWishPlace = arrayOf(
                findViewById(R.id.btn_door),
                findViewById(R.id.btn_security),
                findViewById(R.id.btn_delevery_box),
                findViewById(R.id.btn_etc)
        )

        arrBtnPayment = arrayOf(
                findViewById(R.id.btn_temp_account),
                findViewById(R.id.btn_trans_account),
                findViewById(R.id.btn_phone),
                findViewById(R.id.btn_payment_card)
        )

        // The clicked button is marked selected first, and then the other button of the pair is
        // cleared, so the two act as a radio pair. Choosing "true" enables the number field at
        // full opacity, and choosing "false" disables it and dims it to 0.4.
        var btnClick = View.OnClickListener {
            view ->
            view.isSelected = true

            when(view) {
                findViewById<Button>(R.id.btn_ent_num_true) -> {
                    findViewById<EditText>(R.id.edt_ent_num).isEnabled = true
                    findViewById<EditText>(R.id.edt_ent_num).alpha = 1.0f
                    findViewById<Button>(R.id.btn_ent_num_false).isSelected = false
                }
                findViewById<Button>(R.id.btn_ent_num_false)-> {
                    findViewById<EditText>(R.id.edt_ent_num).isEnabled = false
                    findViewById<EditText>(R.id.edt_ent_num).alpha = 0.4f
                    findViewById<Button>(R.id.btn_ent_num_true).isSelected = false

                }
            }
        }

        // The loop leaves only the clicked button selected and records its position, so at most
        // one place is ever selected. Only position 3 unlocks the extra text field, while any
        // other choice disables it and dims it.
        var btnDeliveryPlace = View.OnClickListener {
            view ->

            var index = -1

            for (i in 0..arrBtnWishPlace.size-1){
                arrBtnWishPlace[i].isSelected = (arrBtnWishPlace[i] == view)
                if (arrBtnWishPlace[i] == view)
                    index = i
            }

            if (index!=3){
                findViewById<EditText>(R.id.edt_delivery_place).isEnabled = false
                findViewById<EditText>(R.id.edt_delivery_place).alpha = 0.4f
            }else {
                findViewById<EditText>(R.id.edt_delivery_place).isEnabled = true
                findViewById<EditText>(R.id.edt_delivery_place).alpha = 1.0f
            }
        }

        for (btn  in arrBtnEntNum){
            btn.setOnClickListener(btnClick)
        }

        for (btn  in arrBtnWishPlace){
            btn.setOnClickListener(btnDeliveryPlace)
        }
        // Must come after the three arrays are filled, because initSetting registers listeners on
        // arrBtnPayment, and touching a lateinit property before it is set throws.
        initSetting()
    }

    private fun initSetting(){

        // Each section header is an included layout that reuses the ids txv_title and
        // txv_subtitle, so every lookup is scoped to its parent view to reach the right copy.
        findViewById<View>(R.id.coupon_sub).findViewById<TextView>(R.id.txv_title).text = "쿠폰 선택"
        findViewById<View>(R.id.coupon_sub).findViewById<TextView>(R.id.txv_subtitle).text = "쿠폰을 선택해주세요."

        findViewById<View>(R.id.trans_date_sub).findViewById<TextView>(R.id.txv_title).text = "배송예정날짜"
        findViewById<View>(R.id.trans_date_sub).findViewById<TextView>(R.id.txv_subtitle).text = "지금 결제시 배송이 시작되는\n날짜를 안내해드립니다."
        findViewById<View>(R.id.care_date).findViewById<TextView>(R.id.txv_subject).text = "식단 관리 기간"
        findViewById<View>(R.id.first_trans_date).findViewById<TextView>(R.id.txv_subject).text = "배송 예정일"

        findViewById<View>(R.id.shipping_sub).findViewById<TextView>(R.id.txv_title).text = "배송지 정보"
        findViewById<View>(R.id.shipping_sub).findViewById<TextView>(R.id.txv_subtitle).text = "상품을 받으실 배송지 정보입니다"
        findViewById<View>(R.id.shipping_name).findViewById<TextView>(R.id.txv_subject).text = "이름"
        findViewById<View>(R.id.shipping_phone).findViewById<TextView>(R.id.txv_subject).text = "전화번호"
        findViewById<View>(R.id.shipping_addr).findViewById<TextView>(R.id.txv_subject).visibility = View.GONE
        findViewById<View>(R.id.shipping_addr).findViewById<ImageView>(R.id.img_line).setVisibility(View.INVISIBLE)

        findViewById<View>(R.id.entrance_num_sub).findViewById<TextView>(R.id.txv_title).text = "현관 출입번호"
        findViewById<View>(R.id.entrance_num_sub).findViewById<TextView>(R.id.txv_subtitle).text = "공동현관의 출입번호를 입력해주세요."

        findViewById<View>(R.id.wish_place_sub).findViewById<TextView>(R.id.txv_title).text = "배송 희망장소"
        findViewById<View>(R.id.wish_place_sub).findViewById<TextView>(R.id.txv_subtitle).text = "배송 희망장소를 선택해주세요."

        findViewById<View>(R.id.trans_request_sub).findViewById<TextView>(R.id.txv_title).text = "배송시 요청사항"
        findViewById<View>(R.id.trans_request_sub).findViewById<TextView>(R.id.txv_subtitle).text = "배송시 요청사항을 적어주세요."

        findViewById<View>(R.id.payment_method_sub).findViewById<TextView>(R.id.txv_title).text = "결제방법 선택"
        // The subtitle starts empty in red; setOrderData puts the server's paymentStatMent there
        // when the response has one.
        findViewById<View>(R.id.payment_method_sub).findViewById<TextView>(R.id.txv_subtitle).text = ""
        findViewById<View>(R.id.payment_method_sub).findViewById<TextView>(R.id.txv_subtitle).setTextColor(ContextCompat.getColor(this,R.color.colorLineRed))

        findViewById<RecyclerView>(R.id.list_coupon).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list_coupon).setHasFixedSize(true)

        // After ShipmentActivity closes, onStart runs again and getOrderData refetches, which is
        // how an edited address reaches this screen.
        findViewById<Button>(R.id.btn_ship_modify).setOnClickListener {
            val intent = Intent(this, ShipmentActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }

        findViewById<EditText>(R.id.edt_trans_request).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Shows the String length over 35, for example "abc" gives "3/35". The count is
                // characters, and the limit is not enforced here.
                findViewById<TextView>(R.id.txv_bytesize).text = String.format(Locale.KOREAN, "%s/35",s.toString().length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The checks run top to bottom and the first failure shows a toast and stops. Both
        // selection indexes are read once up front, then reused to build the extras.
        findViewById<Button>(R.id.btn_order).setOnClickListener {

            var entNumIdx = checkEntNum()
            var wishPlaceIdx = checkWishPlace()

            // A null orderReadyData, for example a tap before the first response arrives, also
            // counts as an empty address, so this branch stops the order.
            if (orderReadyData?.jsonValue?.adAddr1.isNullOrEmpty()){
                Toast.makeText(this, "배송지를 입력해 주세요." , Toast.LENGTH_SHORT ).show()
            } else if (!findViewById<ImageView>(R.id.btn_agree_order).isSelected){
                Toast.makeText(this, "주문 동의버튼을 눌러주세요." , Toast.LENGTH_SHORT ).show()
            }else if (checkEntNum() == -1){
                Toast.makeText(this, "현관 출입번호 여부를 선택해주세요." , Toast.LENGTH_SHORT ).show()
            }else if (entNumIdx == 0 && findViewById<EditText>(R.id.edt_ent_num).text.isBlank()){
                Toast.makeText(this, "현관 출입번호를 입력해 주세요." , Toast.LENGTH_SHORT ).show()
            }else if (checkWishPlace() == -1){
                Toast.makeText(this, "배송 희망장소를 선택해 주세요." , Toast.LENGTH_SHORT ).show()
            }else if (wishPlaceIdx == 3 && findViewById<EditText>(R.id.edt_delivery_place).text.isBlank()){
                Toast.makeText(this, "배송 희망 기타장소를 압력해 주세요." , Toast.LENGTH_SHORT ).show()
            }else if (paymentMethod == -1){
                Toast.makeText(this, "결제 방빕을 선택주세요." , Toast.LENGTH_SHORT ).show()
            }else {
                var choiceText:String? = null
                var adZip:String? = null


                // Positions follow arrBtnPayment: temp account, transfer, phone, card.
                when (paymentMethod){
                    0-> choiceText = "가상계좌"
                    1-> choiceText = "계좌이체"
                    2-> choiceText = "휴대폰"
                    3-> choiceText = "신용카드"
                }

                var intent = Intent(this,PaymentWebActivity::class.java)
                // CtPrice is passed undiscounted. The coupon id and amount go as separate extras
                // only when one is chosen.
                intent.putExtra("ItId",orderReadyData?.jsonValue?.itId)
                intent.putExtra("ItName",orderReadyData?.jsonValue?.itName)
                intent.putExtra("CtPrice",orderReadyData?.jsonValue?.ctPrice)

                if (couponIdx != -1){
                    val coupon = orderReadyData?.jsonValue?.couponList?.get(couponIdx)
                    intent.putExtra("CpId", coupon?.cp_id)
                    intent.putExtra("CpPrice", coupon?.cp_price)
                }

                // Null parts become empty, so zip parts "123" and "45" give "12345".
                adZip = orderReadyData?.jsonValue?.adZip1.orEmpty() + orderReadyData?.jsonValue?.adZip2.orEmpty()
                intent.putExtra("SendCost",orderReadyData?.jsonValue?.sendCost)
                intent.putExtra("AdName",orderReadyData?.jsonValue?.mbName)
                intent.putExtra("AdHp",orderReadyData?.jsonValue?.mbHp)
                intent.putExtra("AdAddr1",orderReadyData?.jsonValue?.adAddr1)
                intent.putExtra("AdAddr2",orderReadyData?.jsonValue?.adAddr2)
                intent.putExtra("AdZip",adZip)
                intent.putExtra("SettleCase",choiceText)
                intent.putExtra("AdJibeon",orderReadyData?.jsonValue?.adJibeon)
                intent.putExtra("CtId",orderReadyData?.jsonValue?.ctId)
                intent.putExtra("It4",orderReadyData?.jsonValue?.it4)
                intent.putExtra("It5",orderReadyData?.jsonValue?.it5)
                intent.putExtra("It6",orderReadyData?.jsonValue?.it6)
                intent.putExtra("It7",orderReadyData?.jsonValue?.it7)
                intent.putExtra("It8",orderReadyData?.jsonValue?.it8)
                intent.putExtra("It9",orderReadyData?.jsonValue?.it9)
                intent.putExtra("It10",orderReadyData?.jsonValue?.it10)

                // Only the "has entrance number" choice sends typed digits. Otherwise the extra is
                // still put, explicitly as a null String.
                if (entNumIdx == 0)
                    intent.putExtra("PublicEntNum",findViewById<EditText>(R.id.edt_ent_num).text.toString())
                else
                    intent.putExtra("PublicEntNum",null as String?)

                // choiceText is reused here. Its settle-case value was already stored in the intent as
                // SettleCase, so overwriting the variable does not change that extra.
                when(wishPlaceIdx){
                    0-> choiceText = "문 앞"
                    1-> choiceText = "경비실"
                    2-> choiceText = "무인택배함"
                    3-> choiceText = findViewById<EditText>(R.id.edt_delivery_place).text.toString()
                    else -> choiceText = ""
                }

                // Position 3 sends the user's typed text as the place. Validation above has
                // already rejected a blank value in that case.
                intent.putExtra("WishPlace",choiceText)

                // The Memo extra is left out entirely when the request field is empty.
                if (findViewById<EditText>(R.id.edt_trans_request).text.toString().length > 0)
                    intent.putExtra("Memo",findViewById<EditText>(R.id.edt_trans_request).text.toString())
                startActivity(intent)
                overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
            }
        }

        // Tapping anywhere in the row flips the agree image's selected flag, which is the flag the
        // order handler checks.
        findViewById<ConstraintLayout>(R.id.lay_btn_agree).setOnClickListener {
            findViewById<ImageView>(R.id.btn_agree_order).isSelected = !findViewById<ImageView>(R.id.btn_agree_order).isSelected
        }

        for (i in 0..arrBtnPayment.size-1) {
            arrBtnPayment[i].setOnClickListener(this)
            // The tag records the position, but onClick finds the button by identity, not by this
            // tag.
            arrBtnPayment[i].setTag(i)
        }

    }

    /**
     * Returns the position of the first selected button, or -1 when neither is chosen. The pair
     * listener keeps at most one selected.
     */
    private fun checkEntNum(): Int {
        for (i in 0..arrBtnEntNum.size-1) {
            if (arrBtnEntNum[i].isSelected)
                return i
        }
        return -1
    }

    /**
     * Same scan for the four delivery-place buttons. Returns -1 before any place is chosen, which
     * the order handler reports.
     */
    private fun checkWishPlace(): Int {
        for (i in 0..arrBtnWishPlace.size-1) {
            if (arrBtnWishPlace[i].isSelected)
                return i
        }
        return -1
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, not only the first, so returning from ShipmentActivity or from
        // payment reloads prices, address and coupons.
        getOrderData()
    }

    /**
     * Works like a radio group: every payment button is set to whether it is v, and paymentMethod
     * takes the position of the match.
     */
    override fun onClick(v: View) {

        for (i in 0..arrBtnPayment.size-1) {

            val isSelect = v==arrBtnPayment[i]
            arrBtnPayment[i].isSelected = isSelect
            if (isSelect){
                paymentMethod = i
            }
        }
    }

    /**
     * The request JSON is encrypted with the key saved under ShopKey and sent with CustIdx in
     * clear. If ShopKey is missing, the default empty string is used as the key.
     */
    private fun getOrderData(){
        val shopSharedPreference = getSharedPreferences("ShopData", Context.MODE_PRIVATE)
        val shopKey = shopSharedPreference.getString("ShopKey", "") ?: ""
        val orderReadyService = ShopMallService.Factory.create()
        val orderData: OrderModel = OrderModel()
        orderData.itId = strItid
        orderData.ioValue = strItName
        // These fixed values describe a single direct purchase of quantity 1.
        orderData.swDirect = "1"
        orderData.ioType = "0"
        orderData.ctQty = "1"
        orderData.shopSession = shopSharedPreference.getString("ShopSession", "")
        orderData.mbNo = shopSharedPreference.getString("MbNo", "")

        val localJsonData = gson.toJson(orderData)

        val requestData: CipherModel = CipherModel()

        requestData.custIdx = shopSharedPreference.getString("CustIdx", "")
        // A failure to encrypt is only logged, and the request below is still sent.
        try{
            requestData.paramData = AES256Cipher.AES_Encode(localJsonData, shopKey)
            Log.d("hjh", "shopsessionData:" + requestData.paramData)
        }catch (e:Exception){
            Log.d("hjh","Exception:" + e.message.toString())
        }
        // Work runs on the io scheduler and results are delivered on the main thread, because the
        // callbacks update views and show toasts.
        orderReadyService.getOrderReadyData(Constants.mallPosition,requestData).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    orderReadyData = it

                    val orderReadyStatusCode = orderReadyData?.statusCode
                    // A response without a status code gets a generic server-error toast and
                    // nothing is drawn.
                    if (orderReadyStatusCode == null) {
                        Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                        return@subscribe
                    }
                    try {

                        // Only "dataOK" fills the screen. Any code not listed here is ignored
                        // without feedback.
                        when (orderReadyStatusCode) {
                            "dataOK" -> {
                               setOrderData()
                            }
                            "statOK" -> {
                                Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                            }
                            "ERROR" -> {
                                // The cast throws if statusValue is not a String, and the catch
                                // below then shows the exception message instead.
                                Toast.makeText(this, orderReadyData?.statusValue as String, Toast.LENGTH_SHORT).show()
                            }
                            "ERROR_SESSION_KEY" -> {
                               // A session-key error is passed to shopSessionOut with this
                               // activity.
                               shopSessionOut(this)
                            }
                        }

                    } catch (e: Exception) {
                        // Exceptions thrown while drawing the response, including bad number
                        // parsing in setOrderData, land here as a toast.
                        Log.d("hjh + ", "Exception")
                        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }, {
                    // Network or parsing failures reach this error callback, so the screen keeps
                    // whatever it showed before.
                    Log.d("hjh", "Communication Error")
                    Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * Prices are converted with toInt and formatted with grouping, for example 15000 becomes
     * "15,000원". A missing price shows as "0원".
     */
    private fun setOrderData(){

        Picasso.with(this).load(orderReadyData?.jsonValue?.itImg1).fit().transform(CircleTransform())
                .into(findViewById<ImageView>(R.id.img_prd))
        findViewById<TextView>(R.id.txv_prd_name).text = orderReadyData?.jsonValue?.itName
        findViewById<TextView>(R.id.txv_sell_price).text = String.format(Locale.KOREAN,"%,d원",orderReadyData?.jsonValue?.ctPrice?.toInt() ?: 0)
        findViewById<TextView>(R.id.txv_trans_price).text = String.format(Locale.KOREAN,"%,d원",orderReadyData?.jsonValue?.sendCost?.toInt() ?: 0)
        findViewById<TextView>(R.id.txv_total_price).text = String.format(Locale.KOREAN,"%,d원",orderReadyData?.jsonValue?.totPrice?.toInt() ?: 0)


        // The adapter reports the index of the chosen coupon
        adtCoupon = CouponListAdapter(this, orderReadyData, couponIdx) { index: Int ->
            couponIdx = index
            // Each pick stores the new index and redraws the discount and total.
            Log.d("hjh", "couponIdx:" + couponIdx)
            calculateDiscount()
        }

        findViewById<RecyclerView>(R.id.list_coupon).setAdapter(adtCoupon)

        // With coupons, calculateDiscount is applied at once so that a couponIdx kept from an
        // earlier load is shown again. Without coupons, the whole coupon section is hidden.
        if ((orderReadyData?.jsonValue?.couponList?.size ?: 0) > 0) {
            calculateDiscount()
        } else {
            findViewById<ConstraintLayout>(R.id.lay_coupon).visibility = View.GONE
        }
        // The payment subtitle is changed only when the server sends a statement. Otherwise it
        // keeps its earlier text.
        orderReadyData?.jsonValue?.paymentStatMent?.let {
            findViewById<View>(R.id.payment_method_sub).findViewById<TextView>(R.id.txv_subtitle).text = it
        }

        findViewById<View>(R.id.care_date).findViewById<TextView>(R.id.txv_content).text = orderReadyData?.jsonValue?.managementDate
        findViewById<View>(R.id.first_trans_date).findViewById<TextView>(R.id.txv_content).text = orderReadyData?.jsonValue?.firstDeliveryDate
        findViewById<View>(R.id.shipping_name).findViewById<TextView>(R.id.txv_content).text = orderReadyData?.jsonValue?.mbName
        findViewById<View>(R.id.shipping_phone).findViewById<TextView>(R.id.txv_content).text = orderReadyData?.jsonValue?.mbHp

        // Parts are joined without a separator, for example zip "12345" and address "Seoul" give
        // "[12345]Seoul". Only when all four parts are empty does the placeholder text appear.
        val adZip1 = orderReadyData?.jsonValue?.adZip1 ?: ""
        val adZip2 = orderReadyData?.jsonValue?.adZip2 ?: ""
        val adZip = adZip1 + adZip2
        val adAddr1 = orderReadyData?.jsonValue?.adAddr1 ?: ""
        val adAddr2 = orderReadyData?.jsonValue?.adAddr2 ?: ""
        val adAddr = adAddr1 + adAddr2

        val txvContent = findViewById<View>(R.id.shipping_addr).findViewById<TextView>(R.id.txv_content)
        if (adZip.isEmpty() && adAddr.isEmpty()){
            txvContent.text = "기본배송지가 없습니다. 배송지 변경버튼으로 배송지를 등록해주세요."
        }else {
            txvContent.text = String.format(Locale.KOREAN,"[%s]%s",adZip,adAddr)
        }
    }

    /**
     * The total shown is totPrice minus the chosen coupon's price. For example, 30000 with a 5000
     * coupon shows "25,000원", and with no coupon the discount line shows "0원".
     */
    private fun calculateDiscount() {
        val coupon = if(couponIdx != -1) orderReadyData?.jsonValue?.couponList?.get(couponIdx) else null
        val couponPrice = coupon?.cp_price?.toInt() ?: 0
        findViewById<TextView>(R.id.txv_coupon).text = String.format(Locale.KOREAN, "%,d원", couponPrice)
        val totalPrice = orderReadyData?.jsonValue?.totPrice?.toInt() ?: 0
        findViewById<TextView>(R.id.txv_total_price).text = String.format(Locale.KOREAN, "%,d원", totalPrice - couponPrice)
        // Refreshes the list only after a real choice, so the adapter can redraw the selected row.
        if (couponIdx != -1) {
            adtCoupon?.notifyDataSetChanged()
        }
    }
}
