/*
 * Loads the shop member's order history from the mall server and shows it as a vertical list, or a
 * placeholder image when the history is empty. Each time the screen starts, session values are
 * read from the ShopData preferences, serialized to JSON, encrypted with the stored shop key and
 * sent through ShopMallService. The reply is stored in orderListData and handled according to its
 * statusCode: it builds the adapter, shows a message or ends the shop session. Tapping a row opens
 * OrderDetailActivity with that row's order id.
 */
package com.fenretec.jihun.kinicare.shopping

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.BaseActivity
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.OrderListAdapter
import com.fenretec.jihun.kinicare.component.ShopMallService
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.model.OrderListModel
import com.fenretec.jihun.kinicare.utils.AES256Cipher
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity : BaseActivity()
{
    // Rebuilt on every successful load; its row callback receives the order id to open.
    var adtOrderListAdapter:OrderListAdapter? = null
    // Holds the last server reply; orderListSet reads it, so it must be assigned before that call.
    var orderListData: OrderListModel? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorWhite)
        setContentView(R.layout.activity_order_list)
        createTitleBar("주문내역 보기", View.OnClickListener {
            onBackPressed()
        })

        list_order.layoutManager = LinearLayoutManager(this)
        list_order.setHasFixedSize(true)
    }

    override fun onStart()
    {
        super.onStart()

        // Reloading in onStart refreshes the list every time the screen becomes visible again, for
        // example after returning from an order's detail page.
        reqOrderList()
    }

    private fun reqOrderList()
    {
        val sharedPref = getSharedPreferences("ShopData", Context.MODE_PRIVATE)
        val key = sharedPref.getString("ShopKey", "") ?: ""

        val service = ShopMallService.Factory.create()

        val shopSessDta = OrderListModel()
        shopSessDta.shopSession = sharedPref.getString("ShopSession", "")
        shopSessDta.mbNo = sharedPref.getString("MbNo", "")
        val json = gson.toJson(shopSessDta)

        val encodeDta = CipherModel()
        encodeDta.custIdx = sharedPref.getString("CustIdx", "")

        // Request parameters are sent AES-encrypted with the shop key
        try
        {
            encodeDta.paramData = AES256Cipher.AES_Encode(json, key)
            Log.d("appLog", "shopsessionData:" + encodeDta.paramData)
        }catch(eEncode: Exception)
        {
            // An encryption failure is only logged; the request below is still made.
            Log.d("appLog", "Exception:" + eEncode.message.toString())
        }

        // Network work runs on the io scheduler, while results are delivered on the main thread,
        // where the toasts and view updates must happen.
        service.getOrderList(Constants.mallPosition, encodeDta)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    orderListData = it
                    // A reply without a statusCode is treated as a server fault, so a toast is
                    // shown and nothing else runs.
                    if(orderListData?.statusCode == null)
                    {
                        val toast = Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT)
                        toast.show()
                        return@subscribe
                    }

                    try
                    {
                        // Any statusCode other than these four is silently ignored.
                        when(orderListData?.statusCode)
                        {
                            "dataOK" -> orderListSet()
                            "statOK" ->
                            {
                                val toast = Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR" ->
                            {
                                // The cast throws if statusValue is null or not a String; the
                                // catch below turns that into a toast.
                                val toast = Toast.makeText(this, orderListData?.statusValue as String, Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            "ERROR_SESSION_KEY" -> shopSessionOut(this)
                        }
                    }
                    catch(e: Exception)
                    {
                        Log.d("appLog + ", "Exception")
                        val toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                },
                {
                    // Errors from the request stream land here, so only their message is shown.
                    Log.d("appLog", "Communication Error")
                    val toast = Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()
                })
    }

    private fun orderListSet()
    {
        // A missing reply or list counts as zero, which selects the placeholder branch.
        val listCount = orderListData?.jsonValue?.size ?: 0

        if(listCount > 0) {
            list_order.visibility = View.VISIBLE
            img_nothing.visibility = View.GONE

            adtOrderListAdapter = OrderListAdapter(this, orderListData) {
                val orderDetailIntent = Intent(this, OrderDetailActivity::class.java)
                orderDetailIntent.putExtra("OdId", it)
                startActivity(orderDetailIntent)
                overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
            }

            list_order.adapter = adtOrderListAdapter
        }else{
            list_order.visibility = View.GONE
            img_nothing.visibility = View.VISIBLE
        }
    }
}
