/*
 * Lets the user pick a shipping address for a shop order using three encrypted calls to the mall
 * server: one lists addresses, one sets the default and one deletes. Every onStart reloads the
 * list through getTransportList. A "dataOK" reply rebuilds the adapter in addressListSet and hands
 * it the current selectAdid, so a tapped choice survives reloads. A tap on a list row either
 * records selectAdid, opens ShipRegModiActivity for editing, or calls sendDeleteTransport, which
 * reloads the list on success. btn_select then calls setDefaultAddr, which closes the screen once
 * the server confirms; every request serializes an AddressModel built from the "ShopData"
 * preferences and AES-encodes it into a CipherModel.
 */
package com.fenretec.jihun.kinicare.shopping

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.BaseActivity
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.AddressListAdapter
import com.fenretec.jihun.kinicare.component.ShopMallService
import com.fenretec.jihun.kinicare.model.AddressModel
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.utils.AES256Cipher
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_shipment.*

class ShipmentActivity : BaseActivity() {

    // Last reply from the list call. Its jsonValue rows back the adapter, and the edit action
    // looks rows up in it by position.
    var addressList: AddressModel? = null
    // Replaced by a new adapter on every successful list load, so notifyDataSetChanged always
    // targets the adapter currently attached to list_transport.
    var adtShipList: AddressListAdapter? = null
    // Stays null until an address is tapped in the list, and again once that address is deleted;
    // btn_select uses this to decide between closing and saving.
    var selectAdid: String? = null
    // Order id from the launching intent's "strOdID" extra, or null if that extra is missing. It
    // is sent as odId with the list and default-address calls but not with delete.
    var strOdid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorWhite)

        setContentView(R.layout.activity_shipment)
        // The title-bar back button goes through onBackPressed, the same path as system back, and
        // leaves without saving a choice.
        createTitleBar("배송지 선택", View.OnClickListener { onBackPressed() })

        list_transport.layoutManager = LinearLayoutManager(this)
        list_transport.setHasFixedSize(true)

        transport_sub.findViewById<TextView>(R.id.txv_title).text = "배송지 선택"
        transport_sub.findViewById<TextView>(R.id.txv_subtitle).text = "배송받으실 주소를 등록 후 선택해주세요."

        strOdid = intent.getStringExtra("strOdID")

        // The registration screen opens with no extras. A newly added address shows up because
        // onStart reloads the list when this screen comes back to the front.
        lay_new_transport.setOnClickListener {
            val intent = Intent(this, ShipRegModiActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }

        // With nothing tapped there is nothing to save, so the button just closes the screen.
        // Otherwise the screen stays open until the server confirms the choice.
        btn_select.setOnClickListener {
            if (selectAdid == null) {
                finish()
            } else {
                setDefaultAddr()
            }
        }

    }

    override fun onStart() {
        super.onStart()
        Log.d("hjh","defaultaddr1:"+selectAdid)
        // Runs on first show and on every return from ShipRegModiActivity, so added or edited
        // addresses are fetched fresh. selectAdid is a field, so it is kept across these reloads.
        getTransportList()
    }

    private fun getTransportList() {

        var pref = getSharedPreferences("ShopData", Context.MODE_PRIVATE)
        var key = pref.getString("ShopKey", "") ?: ""

        val shopmallService = ShopMallService.Factory.create()

        val model = AddressModel()
        model.shopSession = pref.getString("ShopSession", "")
        model.mbNo = pref.getString("MbNo", "")
        model.odId = strOdid

        // The request body is the JSON of model encrypted with ShopKey. Only custIdx travels
        // beside it unencrypted.
        var plainJson = gson.toJson(model)

        val cipherModel = CipherModel()
        cipherModel.custIdx = pref.getString("CustIdx", "")
        try {
            cipherModel.paramData = AES256Cipher.AES_Encode(plainJson, key)
            Log.d("hjh", "shopsessionData:" + cipherModel.paramData)
        } catch (e: Exception) {
            Log.d("hjh", "Exception:" + e.message.toString())
        }

        val request = shopmallService.getTransportList(Constants.mallPosition, cipherModel)

        // subscribeOn puts the network call on the io scheduler wherever it sits in the chain.
        // observeOn brings both callbacks back to the main thread, which Toast and the adapter
        // need.
        request.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { returnItem ->

                            addressList = returnItem

                            // A reply without a statusCode is treated as a server fault before the
                            // status switch is reached.
                            if(addressList?.statusCode==null) {
                                val toast = Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT)
                                toast.show()
                                return@subscribe
                            }

                            try {
                                // The list call expects a data reply: "dataOK" fills the list, and
                                // "statOK" means the server answered with the wrong kind of reply.
                                // Any other code matches no branch and does nothing.
                                when(addressList?.statusCode) {
                                    "dataOK" -> addressListSet()
                                    "statOK" -> {
                                        val toast = Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                    "ERROR" -> {
                                        // statusValue is cast to String. If it is null or of
                                        // another type, the cast throws and the catch below shows
                                        // that exception's message instead.
                                        val toast = Toast.makeText(this, addressList?.statusValue as String, Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                    "ERROR_SESSION_KEY" -> {
                                        // An expired shop session is handed to shopSessionOut
                                        // together with this activity.
                                        shopSessionOut(this)
                                    }
                                }

                            } catch (e: Exception) {
                                Log.d("hjh + ", "Exception")
                                val toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        },
                        { error ->
                            Log.d("hjh", "Communication Error")
                            // Errors from the request itself only show a toast, and the list keeps
                            // whatever it showed before.
                            val toast = Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT)
                            toast.show()
                        }
                )
    }

    private fun addressListSet() {

        Log.d("hjh","defaultaddr2:"+selectAdid)
        // The current selectAdid is passed in so the adapter can mark the chosen row again after a
        // reload. The callback receives a menu type, the row's adId and its position.
        adtShipList = AddressListAdapter(this, addressList, selectAdid, { menuType, selAdid, pos->
            when(menuType){
                "select" -> {
                    // Only local state changes here; nothing is sent until btn_select is pressed.
                    // notifyDataSetChanged asks the adapter to redraw every row, and the selected
                    // state marks the button as active.
                    selectAdid = selAdid
                    adtShipList?.notifyDataSetChanged()
                    btn_select.isSelected = true
                }
                "modify" -> {
                    Log.d("hjh","defaultaddr3:"+selectAdid)
                    val intent = Intent(this@ShipmentActivity, ShipRegModiActivity::class.java)
                    // pos indexes jsonValue from the last loaded list, so it must match the
                    // adapter's row order. That row is wrapped in a new AddressModel and passed on
                    // as "addressData".
                    intent.putExtra("addressData", AddressModel(addressList?.jsonValue?.get(pos)))
                    startActivity(intent)
                    overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                }
                "delete" -> {
                    // Deletes on the server straight away using the row's adId. The list refreshes
                    // only after the server confirms.
                    sendDeleteTransport(selAdid)
                }
            }
        })

        list_transport.adapter = adtShipList

    }

    private fun setDefaultAddr() {

        var pref = getSharedPreferences("ShopData", Context.MODE_PRIVATE)
        var key = pref.getString("ShopKey", "") ?: ""

        val shopmallService = ShopMallService.Factory.create()

        val model = AddressModel()
        model.shopSession = pref.getString("ShopSession", "")
        model.mbNo = pref.getString("MbNo", "")
        // selectAdid is non-null here because btn_select calls this only after a row has been
        // tapped.
        model.adId = selectAdid
        model.odId = strOdid

        var plainJson = gson.toJson(model)

        val cipherModel = CipherModel()
        cipherModel.custIdx = pref.getString("CustIdx", "")
        try {
            cipherModel.paramData = AES256Cipher.AES_Encode(plainJson, key)
            Log.d("hjh", "shopsessionData:" + cipherModel.paramData)
        } catch (e: Exception) {
            Log.d("hjh", "Exception:" + e.message.toString())
        }

        val request = shopmallService.setDefaultAddr(Constants.mallPosition, cipherModel)

        request.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { returnItem ->
                            if(returnItem.statusCode==null){
                                val toast = Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT)
                                toast.show()
                                return@subscribe
                            }

                            try {
                                // This is the reverse of the list call: here a status-only reply
                                // is expected. So "statOK" means success, and "dataOK" is reported
                                // as the wrong return type.
                                when(returnItem.statusCode){
                                    "dataOK" -> {
                                        val toast = Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                    "statOK" -> {
                                        val toast = Toast.makeText(this, "배송지 선택을 적용하였습니다.", Toast.LENGTH_SHORT)
                                        toast.show()
                                        // Closing on success returns to the caller, and no result
                                        // is passed back through setResult.
                                        finish()
                                    }
                                    "ERROR" -> {
                                        val toast = Toast.makeText(this, returnItem.statusValue as String, Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                    "ERROR_SESSION_KEY" -> {
                                        shopSessionOut(this)
                                    }
                                }

                            } catch (e: Exception) {
                                Log.d("hjh + ", "Exception")
                                val toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        },
                        { error ->
                            Log.d("hjh", "Communication Error")
                            val toast = Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT)
                            toast.show()
                        }
                )
    }

    private fun sendDeleteTransport(deleteAdid:String) {

        var pref = getSharedPreferences("ShopData", Context.MODE_PRIVATE)
        var key = pref.getString("ShopKey", "") ?: ""

        val shopmallService = ShopMallService.Factory.create()

        val model = AddressModel()
        model.shopSession = pref.getString("ShopSession", "")
        model.mbNo = pref.getString("MbNo", "")
        // Unlike the other two calls, a delete sends no odId.
        model.adId = deleteAdid

        var plainJson = gson.toJson(model)

        val cipherModel = CipherModel()
        cipherModel.custIdx = pref.getString("CustIdx", "")
        try {
            cipherModel.paramData = AES256Cipher.AES_Encode(plainJson, key)
            Log.d("hjh", "shopsessionData:" + cipherModel.paramData)
        } catch (e: Exception) {
            Log.d("hjh", "Exception:" + e.message.toString())
        }

        val request = shopmallService.sendDeleteAddr(Constants.mallPosition, cipherModel)

        request.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { returnItem ->
                            if(returnItem.statusCode==null){
                                val toast = Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT)
                                toast.show()
                                return@subscribe
                            }

                            try {
                                when(returnItem.statusCode){
                                    "dataOK" -> {
                                        val toast = Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                    "statOK" -> {
                                        val toast = Toast.makeText(this, "배송지를 삭제하였습니다.", Toast.LENGTH_SHORT)
                                        toast.show()
                                        // A deleted address can no longer be the chosen one.
                                        if (selectAdid == deleteAdid) selectAdid = null
                                        // Reloading rebuilds the adapter from the server's
                                        // remaining addresses and the updated selectAdid.
                                        getTransportList()
                                    }
                                    "ERROR" -> {
                                        val toast = Toast.makeText(this, returnItem.statusValue as String, Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                    "ERROR_SESSION_KEY" -> {
                                        shopSessionOut(this)
                                    }
                                }

                            } catch (e: Exception) {
                                Log.d("hjh + ", "Exception")
                                val toast = Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        },
                        { error ->
                            Log.d("hjh", "Communication Error")
                            val toast = Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT)
                            toast.show()
                        }
                )
    }


}
