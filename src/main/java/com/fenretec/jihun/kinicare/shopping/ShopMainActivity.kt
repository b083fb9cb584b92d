/*
 * Opens the shop screen by first checking the shop session with the server, then loading and
 * showing the product list. Each onStart calls getSessionData_2, which encrypts the stored
 * customer session with a seed derived from the date, together with a fresh per-call key held in
 * strMbKey. A "dataOK" reply leads to sessionDataNext, which decrypts the answer with that key,
 * saves the shop values into the "ShopData" preferences and calls getProductList. That method
 * rereads those preferences and encrypts its own request with the same key. A "dataOK" reply to it
 * fills productData, and setProductList then binds the links, the lead product and the list
 * adapter.
 */
package com.fenretec.jihun.kinicare.shopping

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.fenretec.jihun.kinicare.WebviewActivity
import com.fenretec.jihun.kinicare.component.ProductListAdapter
import com.fenretec.jihun.kinicare.component.ShopMallService
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.model.ProductListModel
import com.fenretec.jihun.kinicare.model.ShopMallModel
import com.fenretec.jihun.kinicare.utils.AES256Cipher
import com.fenretec.jihun.kinicare.utils.Constants
import com.fenretec.jihun.kinicare.utils.Ututils

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Session state is shared between the two network steps: strMbKey links the request key to the
 * reply decryption, and productData is read later by the click listeners.
 */
class ShopMainActivity : BaseActivity() {
    var sessionData: CipherModel? = null
    var productData: ProductListModel? = null
    var adtProduct: ProductListAdapter? = null
    /**
     * Key created in getSessionData_2 and used both to decrypt the session reply and, once saved
     * as "ShopKey", to encrypt the product request.
     */
    var strMbKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorWhite)
        setContentView(R.layout.activity_shop_main)
        // @@01 타이틀바 생성
        createTitleBar("키니몰", View.OnClickListener { onBackPressed() })
        // 스토어_주문조회 버튼리스너
        val btn = findViewById<Button>(R.id.btn_order)
        btn.setOnClickListener {
            val intent = Intent(this, OrderListActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }
    }

    override fun onStart() {
        super.onStart()
        // @@02 서버에서 암호화키 검증 (세션검증)
        getSessionData_2()
    }

    /**
     * Runs again on every onStart, so returning to this screen redoes the session check and the
     * product load.
     */
    private fun getSessionData_2() {
        val service = ShopMallService.Factory.create()
        // The seed input is the current date plus a fixed suffix, so the derived key changes from
        // one day to the next.
        val strCurTime = Ututils.DateToStringFormat("yyyy-MM-dd") + "KEY_SEED_PLACEHOLDER"
        val strSeed:String
        // Cleared first so that if key creation throws, strMbKey stays null and sessionDataNext
        // skips decryption.
        strMbKey = null
        try {
            val sha = AES256Cipher.Sha256(strCurTime)
            strSeed = sha.substring(0,32)  // 알고리즘적으로 나올수가 없는System.Exception
            // A new shared key per request; it is sent inside the encrypted payload as mbKey and
            // is expected to protect the server's reply.
            strMbKey = AES256Cipher.newSharedkey()
        } catch (e: Exception) {
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
            return
        }

        //@@07 쇼핑몰세션 세션검증 데이터 생성
        val mallCipher = ShopMallModel()
        // Read from the base class's pref, not from the "ShopData" preferences written later in
        // sessionDataNext.
        mallCipher.sessionKey = pref.getString("SessionKey", "")
        mallCipher.custIdx = pref.getString("CustIdx", "")
        mallCipher.custName = pref.getString("CustName", "")
        mallCipher.mbKey = strMbKey

        val plainJson = gson.toJson(mallCipher)
        val cipher = CipherModel()
        try {
            // If encoding throws, the error is only logged and the request below is still sent
            // with paramData left unset.
            cipher.paramData = AES256Cipher.AES_Encode(plainJson, strSeed)
            Log.d("hjh", "shopsessionData:" + cipher.paramData)
        } catch (e: Exception) {
            Log.d("hjh", "Exception:" + e.message)
        }

        // The request runs on an IO thread and results are observed on the main thread, so the
        // toasts and view updates in the callbacks run on the UI thread.
        val getData = service.getkinimallSession(Constants.mallPosition, cipher)
        // 스레드 관리를 지정해줍니다.
        getData.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                // 구독했을때 실행될 메소드를 정의해줍니다.
                .subscribe(
                        // 성공시
                        { t ->
                            sessionData = t
                            // A reply with no statusCode is treated as a server fault, and nothing
                            // else is done.
                            if (sessionData?.statusCode == null) {
                                Toast.makeText(this@ShopMainActivity, "서버에 문제가 있습니다." +
                                        "서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                                return@subscribe
                            }
                            try {
                                // Only "dataOK" moves on to the product load; any status not
                                // listed here is ignored with no message.
                                when (sessionData?.statusCode) {
                                    "UPDATE_SERVER", "ERROR_NEEDED_UPDATE" // 서버업데이트
                                    -> introMoveOut(this@ShopMainActivity)
                                    "ERROR" // 에러
                                    ->
                                        // 에러메세지표시
                                        Toast.makeText(this@ShopMainActivity, sessionData?.statusValue, Toast.LENGTH_SHORT).show()
                                    "ERROR_SESSION_KEY" // 세션이 만료됐어요
                                    -> sessionErrorOut(this@ShopMainActivity)
                                    "dataOK" // 데이터 수신완료
                                    -> sessionDataNext()
                                    "statOK" -> Toast.makeText(this@ShopMainActivity, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                Log.d("hjh + ", "Exception")
                                Toast.makeText(this@ShopMainActivity, e.message, Toast.LENGTH_SHORT).show()
                            }
                        },
                        // 실패시
                        { e ->
                            Log.d("hjh", "Communication Error")
                            Toast.makeText(this@ShopMainActivity, e.message, Toast.LENGTH_SHORT).show()
                        })
    }

    /**
     * Decrypts the first jsonValue entry of the session reply with strMbKey, saves the result and
     * starts the product request.
     */
    private fun sessionDataNext() {
        lateinit var jsonString: String
        // Only the entry at index 0 is used; if the list is null or empty, paramData is null and
        // no decryption is tried.
        val paramData = sessionData?.jsonValue?.get(0)?.paramData
        val mbKey = strMbKey
        if (paramData != null && mbKey != null) {
            try {
                jsonString = AES256Cipher.AES_Decode(paramData, mbKey)
            } catch (e: Exception) {
                Toast.makeText(this, "복호화 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show()
                return
            }
        }

        // The decrypted JSON is parsed as a ShopMallModel, and its first jsonValue entry holds the
        // shop identifiers.
        val resultData = gson.fromJson(jsonString, ShopMallModel::class.java)

        // @@09 쇼핑몰에서 사용할 정보값 저장
        val pref = getSharedPreferences("ShopData", Context.MODE_PRIVATE)
        // getProductList reads these values back from the same "ShopData" file, so they have to be
        // stored before it is called below.
        val editor = pref.edit()
        // Storing strMbKey as ShopKey means the product request is encrypted with the same key
        // that decrypted the session reply.
        editor.putString("ShopKey", strMbKey)
        editor.putString("CustIdx", resultData.jsonValue?.get(0)?.custIdx)
        editor.putString("MbNo", resultData.jsonValue?.get(0)?.mbNo)
        editor.putString("ShopSession", resultData.jsonValue?.get(0)?.shopSession)
        editor.apply()

        val listProduct = findViewById<RecyclerView>(R.id.list_product)
        // The layout manager is set here, while the adapter is attached only in setProductList
        // after product data arrives.
        listProduct.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list_product).setHasFixedSize(true) // 속도 최적화를 위한설정
        getProductList()
    }

    /**
     * Builds and sends the product-list request from the values saved in "ShopData".
     */
    private fun getProductList() {
        // @@10 세션 즉각관리를 위해 Shared를 재로드
        val pref = getSharedPreferences("ShopData", Context.MODE_PRIVATE)

        // A missing ShopKey becomes an empty string rather than null before it is passed to
        // AES_Encode.
        val strShopKey = (pref.getString("ShopKey", "") ?: "")
        val service = ShopMallService.Factory.create()

        //@@11 쇼핑몰세션 데이터 생성
        val shopCipher = ShopMallModel()
        shopCipher.shopSession = pref.getString("ShopSession", "")
        shopCipher.mbNo = pref.getString("MbNo", "")
        val plainJson = gson.toJson(shopCipher)
        val cipher = CipherModel()
        // custIdx travels as a plain field next to the encrypted payload, which carries
        // shopSession and mbNo.
        cipher.custIdx = (pref.getString("CustIdx", ""))
        try {
            cipher.paramData = AES256Cipher.AES_Encode(plainJson, strShopKey)
            Log.d("hjh", "shopsessionData:" + cipher.paramData)
        } catch (e: Exception) {
            Log.d("hjh", "Exception:" + e.message)
        }

        val getData = service.getProductList(Constants.mallPosition, cipher)
        // 스레드 관리를 지정해줍니다.
        getData.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                // 구독했을때 실행될 메소드를 정의해줍니다.
                .subscribe(
                        // 성공시
                        { t ->
                            productData = t
                            if (productData?.statusCode == null) {
                                Toast.makeText(this@ShopMainActivity, "서버에 문제가 있습니다." +
                                        "서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                                return@subscribe
                            }
                            try {
                                // A session-key error here calls shopSessionOut, unlike the
                                // session step, which uses sessionErrorOut.
                                when (productData?.statusCode) {
                                    "ERROR" // 에러
                                    ->
                                        // 에러메세지표시
                                        Toast.makeText(this@ShopMainActivity, productData?.statusValue, Toast.LENGTH_SHORT).show()
                                    "ERROR_SESSION_KEY" // 세션이 만료됐어요
                                    -> shopSessionOut(this@ShopMainActivity)
                                    "dataOK" // 데이터 수신완료
                                    -> setProductList()
                                    "statOK" -> Toast.makeText(this@ShopMainActivity, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                Log.d("hjh + ", "Exception")
                                Toast.makeText(this@ShopMainActivity, e.message, Toast.LENGTH_SHORT).show()
                            }
                        },
                        // 실패시
                        { e ->
                            Log.d("hjh", "Communication Error")
                            Toast.makeText(this@ShopMainActivity, e.message, Toast.LENGTH_SHORT).show()
                        })
    }

    /**
     * Binds the views only after a successful product reply; each listener reads productData when
     * it is clicked, not when it is bound.
     */
    private fun setProductList() {
        // @@12 메뉴안내 버튼리스너
        var btn = findViewById<Button>(R.id.btn_menu)
        btn.setOnClickListener {
            val intent = Intent(this@ShopMainActivity, ReceiptWebActivity::class.java)
            intent.putExtra("subject", "메뉴안내")
            // Menu and policy URLs are passed unchanged, while the terms links below go through
            // Ututils.partUrl.
            intent.putExtra("receiptUrl", productData?.jsonValue?.menuUrl)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }

        // @@13 정책안내 버튼리스너
        btn = findViewById(R.id.btn_policy)
        btn.setOnClickListener {
            val intent = Intent(this@ShopMainActivity, ReceiptWebActivity::class.java)
            intent.putExtra("subject", "정책안내")
            intent.putExtra("receiptUrl", productData?.jsonValue?.policyUrl)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }

        // @@14 이용약관 버튼리스너
        var txv = findViewById<TextView>(R.id.txv_use_law)
        txv.setOnClickListener {
            val intent = Intent(this@ShopMainActivity, WebviewActivity::class.java)
            intent.putExtra("contentSub", "이용약관")
            // The terms and privacy links open WebviewActivity with the keys contentSub and
            // contentUrl, not ReceiptWebActivity's subject and receiptUrl.
            intent.putExtra("contentUrl", Ututils.partUrl(productData?.jsonValue?.lawUseUrl))
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)

        }

        // @@15 개인정보 처리방침 버튼리스너
        txv = findViewById(R.id.txv_private_process)
        txv.setOnClickListener {
            val intent = Intent(this@ShopMainActivity, WebviewActivity::class.java)
            intent.putExtra("contentSub", "개인정보 처리방침")
            intent.putExtra("contentUrl", Ututils.partUrl(productData?.jsonValue?.privateProcessUrl))
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)

        }

        // @@16 대표이미지 제품표시: 이미지를 로드하다가 버벅거리는걸 막아주고, 크기나 위치도 설정
        if (productData?.jsonValue?.productList?.size != 0) {
            // The product at index 0 is shown as the lead item with its first image, scaled by fit
            // and centerCrop into the lead view's image.
            Picasso.with(this)
                    .load(productData?.jsonValue?.productList?.get(0)?.itImg1)
                    .fit().centerCrop().into(findViewById<View>(R.id.product_main).findViewById(R.id.img_product) as ImageView?)

            val str = productData?.jsonValue?.productList?.get(0)?.itName
            // The literal two-character text "/n" in the name is turned into a real line break, so
            // "A/nB" shows as two lines.
            if (str != null)
                (findViewById<View>(R.id.product_main).findViewById(R.id.txv_title) as TextView).text = str.replace("/n", "\n")

            val str_basic = productData?.jsonValue?.productList?.get(0)?.itBasic
            if (str_basic != null)
                (findViewById<View>(R.id.product_main).findViewById(R.id.txv_subtitle) as TextView).text = str_basic

            // Tapping the lead item opens the detail screen for index 0.
            findViewById<View>(R.id.product_main).setOnClickListener { prdDetailMove(0) }
        }
        // @@17 제품리스트 표시
        adtProduct = ProductListAdapter(this, productData?.jsonValue?.productList) {t -> this@ShopMainActivity.prdDetailMove(t)}
        // The adapter gets the whole list, and the position it returns is passed to prdDetailMove
        // as an index into that same list.
        val listProduct = findViewById<RecyclerView>(R.id.list_product)
        listProduct.adapter = adtProduct
    }

    /**
     * Opens the detail screen for the product at the given index, passing its itId under "ItID".
     */
    private fun prdDetailMove(index: Int) {
        val intent = Intent(this, PrdDetailActivity::class.java)
        intent.putExtra("ItID", productData?.jsonValue?.productList?.get(index)?.itId)
        startActivity(intent)
        overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
    }

    /**
     * Only calls the default behavior; the title bar's back button reaches this through the
     * listener set in onCreate.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }
}
