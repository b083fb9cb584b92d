/*
 * Lets the user register a new delivery address or edit the one passed in the "addressData" extra.
 * Typed fields are copied into addressData by btnSelect. Postal code, road address and jibeon
 * arrive from AddressWebActivity through onActivityResult, together with a delivery code.
 * deliveryMentChange turns that code into subtitle text and the save button's activated and
 * selected states. Saving either explains why the address is refused or checks the required
 * fields, then saveTransport serializes addressData to JSON, AES-encrypts it with the stored shop
 * key and posts it, closing the screen on success.
 */
package com.fenretec.jihun.kinicare.shopping

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.BaseActivity
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.ShopMallService
import com.fenretec.jihun.kinicare.model.AddressModel
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.utils.AES256Cipher
import com.fenretec.jihun.kinicare.utils.Constants

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.activity_ship_reg_modi.*
import kotlinx.android.synthetic.main.activity_ship_reg_modi.view.*

import org.jetbrains.anko.textColor

class ShipRegModiActivity : BaseActivity() {
    /**
     * Null only until onCreate runs; after that it holds either the passed address or a fresh
     * AddressModel, so later calls can write into it.
     */
    var addressData: AddressModel? = null
    /**
     * Passed to startActivityForResult when the address search screen is opened.
     */
    val requestCode = 2030
    /**
     * Stays null until an address search returns; the codes this screen reacts to are
     * "DELIVERY_ABLE", "DELIVERY_DISABLE" and "JIBEON_ONLY_ABLE".
     */
    var deliveryCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorWhite)
        setContentView(R.layout.activity_ship_reg_modi)

        addressData = intent.getParcelableExtra("addressData")

        lay_name.txv_sub.text = "받는 분"
        lay_name.edt_content.inputType = InputType.TYPE_CLASS_TEXT
        lay_name.edt_content.hint = "받는 분 이름을 입력하세요."

        lay_contact.txv_sub.text = "연락처"
        lay_contact.edt_content.hint = "받는 분 연락처를 입력하세요."

        lay_address1.txv_subject.text = "주소"
        lay_address1.txv_content.text = "주소 검색"

        lay_address2.txv_sub.text = "상세주소"
        lay_address2.edt_content.hint = "받는 분 상세주소를 입력하세요."
        lay_address2.edt_content.inputType = InputType.TYPE_CLASS_TEXT

        // A missing extra means register mode; in edit mode displayData fills the fields before
        // any listener is attached.
        val title = if (addressData == null) {
            btn_save.text = "등록"
            addressData = AddressModel()
            "배송지 등록"
        } else {
            btn_save.text = "수정"
            displayData()
            "배송지 수정"
        }

        transport_sub.txv_title.text = title
        createTitleBar(title, View.OnClickListener { onBackPressed() })

        // Refresh the save button state when the keyboard's done action is pressed
        lay_name.edt_content.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Returning false lets the keyboard's normal done handling continue, while
                // returning true consumes every other editor action.
                btnSelect()
                return@setOnEditorActionListener false
            }
            true
        }

        lay_contact.edt_content.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnSelect()
                return@setOnEditorActionListener false
            }
            true
        }

        lay_address2.edt_content.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnSelect()
                return@setOnEditorActionListener false
            }
            true
        }

        btn_save.setOnClickListener {
            btnSelect()
            // isActivated marks an address that deliveryMentChange refused, so pressing save only
            // shows the reason and never saves.
            if (btn_save.isActivated) {
                when(deliveryCode) {
                    "DELIVERY_DISABLE" -> Toast.makeText(this, "죄송합니다. 현재 배송이 불가능한 지역이며,\n향후 배송이 가능하도록 확장예정중입니다.", Toast.LENGTH_SHORT).show()
                    "JIBEON_ONLY_ABLE" -> Toast.makeText(this, "선택하신 도로명 주소가 명확하지 않아,\n지번 주소로 등록을 진행해 주세요.", Toast.LENGTH_SHORT).show()
                    null -> Toast.makeText(this, "주소검색을 진행해주세요.", Toast.LENGTH_SHORT).show()
                }
            } else {
                // btnSelect has just refreshed addressData from the fields, so these checks see
                // the current text; they run name, contact, address, detail, and the first empty
                // one stops the save.
                if (addressData?.adName.isNullOrEmpty()) {
                    Toast.makeText(this, "받는 분의 이름을 입력해 주세요.", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (addressData?.adHp.isNullOrEmpty()) {
                    Toast.makeText(this, "받는 분의 연락처 입력해 주세요.", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // These four values come only from the address search, so any empty one means no
                // search has completed yet.
                if(addressData?.adZip1.isNullOrEmpty() || addressData?.adZip2.isNullOrEmpty() || addressData?.adAddr1.isNullOrEmpty() || addressData?.adJibeon.isNullOrEmpty()) {
                    Toast.makeText(this, "받는 분의 주소를 입력해 주세요.", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                if (addressData?.adAddr2.isNullOrEmpty()) {
                    Toast.makeText(this, "받는 분의 상세주소를 입력해 주세요.", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                saveTransport()
            }
        }

        // Runs once at start with deliveryCode null, which shows the register or modify prompt,
        // clears activated and computes the initial selected state.
        deliveryMentChange()

        lay_address1.setOnClickListener {
            // Stores the typed text in addressData before leaving, so it is still there when the
            // search result is redisplayed.
            btnSelect()
            val intent = Intent(this, AddressWebActivity::class.java)
            startActivityForResult(intent, requestCode)
            overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
        }
    }


    /**
     * Copies name, contact and detail text into addressData on every call, then recomputes the
     * button's selected state unless an address refusal has already fixed it.
     */
    private fun btnSelect() {
        addressData?.adName = lay_name.edt_content.text.toString()
        addressData?.adHp = lay_contact.edt_content.text.toString()
        addressData?.adAddr2 = lay_address2.edt_content.text.toString()

        if(btn_save.isActivated)
            return

        // Selected only reflects whether all four rows show text; the save handler checks
        // addressData separately.
        btn_save.isSelected = (lay_name.edt_content.length() > 0 && lay_contact.edt_content.length() > 0
                && (lay_address1.txv_content.length() > 0 && lay_address2.edt_content.length() > 0))
    }

    private fun deliveryMentChange() {
        // adId null means the address has never been stored on the server, so the wording is
        // "register" rather than "modify".
        val updateTxt = if(addressData?.adId == null) "등록" else "수정"
        // A code outside these cases matches no branch and leaves the previous subtitle and button
        // state as they were.
        when(deliveryCode) {
            "DELIVERY_ABLE", null -> {
                transport_sub.txv_subtitle.text = "배송지 주소를 ${updateTxt}하세요."
                transport_sub.txv_subtitle.textColor = resources.getColor(R.color.colorBlackBtn)
                btn_save.text = updateTxt
                btn_save.isActivated = false
                // Called after activated is cleared, so btnSelect does not return early and
                // recomputes selected.
                btnSelect()
            }
            "DELIVERY_DISABLE" -> {
                transport_sub.txv_subtitle.text = "배송 불가 지역입니다."
                transport_sub.txv_subtitle.textColor = resources.getColor(R.color.colorBad)
                btn_save.text = "배송 불가"
                // Activated true with selected false turns a save press into an explanation toast.
                btn_save.isActivated = true
                btn_save.isSelected = false
            }
            "JIBEON_ONLY_ABLE" -> {
                transport_sub.txv_subtitle.text = "도로명 주소가 불확실하여 지번주소를 입력해주세요."
                transport_sub.txv_subtitle.textColor = resources.getColor(R.color.colorBad)
                btn_save.text = "배송지 ${updateTxt} 불가"
                btn_save.isActivated = true
                btn_save.isSelected = false
            }
        }
    }

    private fun displayData() {
        lay_name.edt_content.setText(addressData?.adName)
        lay_contact.edt_content.setText(addressData?.adHp)
        lay_address2.edt_content.setText(addressData?.adAddr2)

        // Joins the two postal code parts without a separator before the road address, e.g. "123",
        // "45", "A-ro 1" gives "[12345] A-ro 1".
        val strAddress = String.format(Locale.KOREAN, "[%s%s] %s",
                addressData?.adZip1, addressData?.adZip2, addressData?.adAddr1)
        lay_address1.txv_content.text = strAddress
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == requestCode && resultCode == Activity.RESULT_OK) {
            // Overwrites the four address parts from the search result; typed name, contact and
            // detail are kept.
            addressData?.adZip1 = data?.extras?.getString("zip1")
            addressData?.adZip2 = data?.extras?.getString("zip2")
            addressData?.adAddr1 = data?.extras?.getString("addr1")
            addressData?.adJibeon = data?.extras?.getString("jibeon")
            deliveryCode = data?.extras?.getString("DeliveryCode")
            // Redraws the address row first, then re-evaluates the delivery code so the subtitle
            // and button match the new address.
            displayData()
            deliveryMentChange()
        }
    }

    private fun saveTransport() {
        // Key, session, member number and customer index are all read from the "ShopData"
        // preferences; a missing key falls back to an empty string.
        val pref = getSharedPreferences("ShopData", Activity.MODE_PRIVATE)
        val shopKey = pref.getString("ShopKey", "") ?: ""
        val service = ShopMallService.create()
        addressData?.shopSession = pref.getString("ShopSession", "")
        addressData?.mbNo = pref.getString("MbNo", "")
        // Re-reads the text fields so the JSON holds exactly what is on screen at save time.
        addressData?.adName =  lay_name.edt_content.text.toString()
        addressData?.adHp =  lay_contact.edt_content.text.toString()
        addressData?.adAddr2 =  lay_address2.edt_content.text.toString()
        val modiAddr = gson.toJson(addressData)
        val shopSessionData = CipherModel()
        shopSessionData.custIdx = pref.getString("CustIdx", "")
        try {
            // Only the encrypted JSON travels in paramData; custIdx is sent beside it unencrypted.
            shopSessionData.paramData = AES256Cipher.AES_Encode(modiAddr, shopKey)
            Log.d("dbg", "shopsessionData:" + shopSessionData.paramData)
        } catch (e: Exception) {
            Log.d("dbg", "Exception:" + e.message.toString())
        }
        // The request runs on the IO scheduler and results come back on the main thread, which the
        // Toasts and finish need.
        service.sendSaveAddr(Constants.mallPosition, shopSessionData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { result ->
                            result.statusCode ?: let {
                                // A response without a status code is reported as a server problem
                                // and nothing else is handled.
                                Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                                return@subscribe
                            }
                            try {
                                // A session-key error hands control to shopSessionOut; only
                                // "statOK" closes the screen.
                                when (result.statusCode) {
                                    "ERROR_SESSION_KEY" -> shopSessionOut(this)
                                    "ERROR" -> Toast.makeText(this, result.statusValue as String, Toast.LENGTH_SHORT).show()
                                    "statOK" -> {
                                        // Uses the same adId test as deliveryMentChange to choose
                                        // between the "saved" and "modified" messages.
                                        if(addressData?.adId == null)
                                            Toast.makeText(this, "배송지를 저장하였습니다.", Toast.LENGTH_SHORT).show()
                                        else
                                            Toast.makeText(this, "배송지를 수정하였습니다.", Toast.LENGTH_SHORT).show()
                                        finish()
                                    }
                                    "dataOK" -> Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                Log.d("dbg + ", "Exception")
                                Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                            }

                        },
                        { error ->
                            Log.d("dbg", "Communication Error")
                            // Network or parsing failures surface the throwable's message directly
                            // to the user.
                            Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT).show()
                        })
    }
}
