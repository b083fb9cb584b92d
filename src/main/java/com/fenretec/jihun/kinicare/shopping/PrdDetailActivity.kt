/*
 * Shows one shop product's detail screen and lets the user go on to order it. Each time the screen
 * starts, getPrdDetail builds a request from saved shop preferences and the ItID intent extra,
 * encrypts it, and asks the shop service for the product on a background thread. The reply is
 * stored in prdDetailData. When its status is "dataOK", setProductDetail fills the images, prices,
 * texts and order button from the first entry of jsonValue. The order button's selected state, set
 * only by setProductDetail, decides whether a tap opens OrderActivity or only shows the sold-out
 * toast.
 */
package com.fenretec.jihun.kinicare.shopping

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.squareup.picasso.Picasso
import com.fenretec.jihun.kinicare.BaseActivity
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.ShopMallService
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.model.ProductDetailModel
import com.fenretec.jihun.kinicare.model.ProductListModel
import com.fenretec.jihun.kinicare.utils.AES256Cipher
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_prd_detail.*

import java.util.Locale

class PrdDetailActivity: BaseActivity() {
    /**
     * Holds the latest server reply. It is null until the first reply arrives, and the order
     * button listener reads it again when tapped.
     */
    var prdDetailData: ProductDetailModel?=null
    var context: PrdDetailActivity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())

        setStatusBar(R.color.colorWhite)
        setContentView(R.layout.activity_prd_detail)
        createTitleBar("상품정보",View.OnClickListener { onBackPressed() })

        // The button starts unselected, so a tap before the detail has loaded, or on a sold-out
        // item, takes the toast branch.
        btn_order.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if(btn_order.isSelected == false){
                    Toast.makeText(this@PrdDetailActivity,"매진되어 구매하실 수 없는 상품입니다.\n빠른시일내에 준비하겠습니다.",Toast.LENGTH_SHORT).show()
                    return
                }else{
                    // ItID and ItName come from the same first jsonValue entry that
                    // setProductDetail displayed.
                    var intent = Intent(this@PrdDetailActivity,OrderActivity::class.java)
                    intent.putExtra("ItID",prdDetailData?.jsonValue?.get(0)?.itId)
                    intent.putExtra("ItName",prdDetailData?.jsonValue?.get(0)?.itName)
                    startActivity(intent)
                    overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                }
            }
        })


    }

    /**
     * Fetching here rather than in onCreate reloads the detail every time the screen comes back
     * into view, for example after returning from OrderActivity.
     */
    override fun onStart() {
        super.onStart()
        getPrdDetail()
    }

    private fun getPrdDetail(){
        // Session, member number, customer index and the encryption key all come from the
        // "ShopData" preferences. A missing entry reads as an empty string.
        var shopPrefs: SharedPreferences = getSharedPreferences("ShopData", Context.MODE_PRIVATE)
        val shopKey = shopPrefs.getString("ShopKey","") ?: ""
        val shopMallInfo: ShopMallService = ShopMallService.Factory.create()
        var clientData = ProductListModel()
        clientData.shopSession = shopPrefs.getString("ShopSession","")
        clientData.mbNo = shopPrefs.getString("MbNo","")
        clientData.itId = intent.getStringExtra("ItID")
        // Only these product fields are serialized and encrypted; CustIdx is set on the outer
        // request as is.
        val body = gson.toJson(clientData)

        var clientReq = CipherModel()
        clientReq.custIdx = shopPrefs.getString("CustIdx","")
        try {
            clientReq.paramData = AES256Cipher.AES_Encode(body,shopKey)
            Log.d("dev", "shopsessionData:" + clientReq.paramData)
        } catch(e:Exception){
            Log.d("dev", "Exception:" + e.message.toString())
        }

        // subscribeOn runs the call on the io scheduler, while observeOn delivers both callbacks
        // on the main thread, which the toasts and view updates below need.
        shopMallInfo.getProductDetail(Constants.mallPosition,clientReq)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object: Consumer<ProductDetailModel> {
                    @Throws(Exception::class)
                    override fun accept(model : ProductDetailModel) {
                        prdDetailData = model

                        //성공 여부 판단.
                        if(prdDetailData?.statusCode == null){
                            Toast.makeText(this@PrdDetailActivity,"서버에 문제가 있습니다.서버관리자에 문의하세요.",Toast.LENGTH_SHORT).show()
                            return
                        }
                        try{
                            //서버 상태에 따라 분기
                            when(prdDetailData?.statusCode){
                                "dataOK" ->{//데이터 있음.
                                    // An empty jsonValue makes get(0) in setProductDetail throw,
                                    // and the catch below turns that into a toast.
                                    setProductDetail()
                                }
                                "statOK" -> {
                                    Toast.makeText(this@PrdDetailActivity,"서버 리턴타입이 잘못되었습니다.",Toast.LENGTH_SHORT).show()
                                }
                                "ERROR" -> {//데이터 에러
                                    // The cast throws when statusValue is not a String; the catch
                                    // below then shows the exception message instead.
                                    Toast.makeText(this@PrdDetailActivity,prdDetailData?.statusValue as String,Toast.LENGTH_SHORT).show()
                                }
                                "ERROR_SESSION_KEY" ->{shopSessionOut(this@PrdDetailActivity)}
                            }
                        } catch (e:Exception){
                            Log.d("dev + ", "Exception")
                            Toast.makeText(this@PrdDetailActivity,e.message.toString(),Toast.LENGTH_SHORT).show()
                        }
                    }
                },object: Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(e : Throwable) {
                        Log.d("dev", "Communication Error")
                        Toast.makeText(this@PrdDetailActivity,e.message.toString(),Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun setProductDetail() {
        // Returns without changing any view when the reply has no jsonValue.
        val lists = prdDetailData?.jsonValue?.get(0) ?: return

        // Picasso's fit and centerCrop scale the main image to fill its view, while the second
        // image below is loaded by Glide into img_prd_detail.
        lists.itImg1?.let { itImg1 ->
            Picasso.with(this)
                    .load(itImg1)
                    .fit()
                    .centerCrop()
                    .into(product_detail.findViewById(R.id.img_product) as ImageView)
        }

        lists.itImg2?.let { itImg2 ->
            Glide.with(this)
                    .load(itImg2)
                    .into(img_prd_detail)
        }

        // Each price text is whatever price() returns for the raw value, followed by 원.
        lists.itPrice?.let { itPrice ->
            txv_total_price.text = String.format(Locale.KOREAN,"%s원",itPrice.price())
        }
        lists.itScPrice?.let { itScPrice ->
            txv_trans_price.text = String.format(Locale.KOREAN,"%s원",itScPrice.price())
        }

        // Each literal "/n" in the text becomes a real newline, so "A/nB" shows on two lines.
        product_detail.findViewById<TextView>(R.id.txv_title).text = lists.itName?.replace(Regex("/n"),"\n")
        product_detail.findViewById<TextView>(R.id.txv_subtitle).text = lists.itBasic
        product_detail.findViewById<TextView>(R.id.txv_subtitle).visibility = View.GONE
        txv_composite.text = lists.it1?.replace(Regex("/n"),"\n")
        txv_trans_cont.text = lists.it2?.replace(Regex("/n"),"\n")
        txv_pack_cont.text = lists.it3?.replace(Regex("/n"),"\n")

        // toBoolean gives true only for "true" in any letter case, and any other string gives
        // false. A null field leaves the button's current state and text unchanged.
        var isOrderable = lists.isOrderable?.toBoolean()
        if(isOrderable == true){
            btn_order.isSelected = true
            btn_order.text = "주문하기"
        }else if(isOrderable == false){
            btn_order.isSelected = false
            btn_order.text = "매진되었습니다."
        }
    }

}
