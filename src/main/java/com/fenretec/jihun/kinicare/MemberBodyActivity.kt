/*
 * Shows a form for a person's phone, name, gender, birth date, height and weight, used in two
 * modes picked by the "menuType" extra. A zero menuType prefills from the ci* fields of the
 * "custData" extra and, on Next, forwards a CustDataModel to MemberDiseaseActivity. Any other
 * value prefills from the cust* fields and, on Next, sends an encrypted CustomerModel to the
 * server through HttpSendService. The date dialog and the reload logic share curCal, a year,
 * zero-based month and day triple. Every edit calls buttonNextCheck to light the Next button, and
 * the Next tap then applies stricter checks before anything is sent or forwarded.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.dialog.DatePickDlalog
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.model.CustDataModel
import com.fenretec.jihun.kinicare.model.CustomerModel
import com.fenretec.jihun.kinicare.utils.AES256Cipher
import com.fenretec.jihun.kinicare.utils.Ututils

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_member_body.*

import java.util.Locale

class MemberBodyActivity : BaseActivity() {

    /**
     * Created on the first birthdate tap only, then reused for every later tap.
     */
    var dialogDatePick: DatePickDlalog? = null
    /**
     * Holds year, zero-based month and day, the form the date dialog takes and returns. It is
     * assigned in onCreate before any listener can read it.
     */
    lateinit var curCal: Triple<Int, Int, Int>
    /**
     * Read from the intent and may be null; every use below goes through a null-safe access.
     */
    var custData: CustDataModel? = null
    /**
     * The code treats any nonzero value as the modify mode, not just 1.
     */
    var iMenuType = 0 //0.신체정보입력 1.신체정보수정
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        
        setStatusBar()
        setContentView(R.layout.activity_member_body)

        // A missing extra gives 0, the input mode.
        iMenuType = intent.getIntExtra("menuType", 0)

        custData = intent.getParcelableExtra("custData")
        var strTitle = "신체정보 입력"
        if (iMenuType != 0) {
            strTitle = "신체정보 수정"
        }
        createTitleBar(strTitle, View.OnClickListener {
            onBackPressed()
        })

        curCal = Triple(1970, 2, 1)
        
        // On the Done action, the line icon is activated when the text is non-empty and
        // unselected, then readiness is rechecked. Returning false leaves the system's own Done
        // handling to run, and any other action is reported as handled.
        customPhone.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<ImageView>(R.id.img_line_phone).isActivated = (v.text.toString().isNotEmpty())
                findViewById<ImageView>(R.id.img_line_phone).isSelected = false
                buttonNextCheck()
                false
            } else {
                true
            }
        }

        customName.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<ImageView>(R.id.img_line_name).isActivated = (v.text.toString().isNotEmpty())
                findViewById<ImageView>(R.id.img_line_name).isSelected = false
                buttonNextCheck()
                false
            } else {
                true
            }
        }

        // The two gender buttons act as a radio pair: each click selects one and clears the other,
        // so at most one is selected.
        btnMan.setOnClickListener {
            btnMan.isSelected = true
            btnWoman.isSelected = false
            buttonNextCheck()
        }
        btnWoman.setOnClickListener {
            btnMan.isSelected = false
            btnWoman.isSelected = true
            buttonNextCheck()
        }
        height.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<ImageView>(R.id.img_line_height).isActivated = (v.text.toString().isNotEmpty())
                findViewById<ImageView>(R.id.img_line_height).isSelected = false
                buttonNextCheck()
                false
            } else {
                true
            }
        }
        weight.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<ImageView>(R.id.img_line_weight).isActivated = (v.text.toString().isNotEmpty())
                findViewById<ImageView>(R.id.img_line_weight).isSelected = false
                buttonNextCheck()
                false
            } else {
                true
            }
        }
        birthdate.setOnClickListener {
            if (dialogDatePick == null) {
                dialogDatePick = DatePickDlalog(this).create()
            }
            // The dialog opens on the current curCal and hands back the picked triple.
            dialogDatePick?.defaultSetting(curCal, "생년월일 선택") { nextCal ->
                curCal = nextCal
                // The month gets 1 added because curCal keeps it zero-based; the default (1970, 2,
                // 1) is formatted as "1970-03-01" before strFormatDate turns it into display text.
                birthdate.text = Ututils.strFormatDate(String.format(Locale.KOREAN, "%04d-%02d-%02d", curCal.first, curCal.second + 1, curCal.third), "DISPLAY")
                findViewById<ImageView>(R.id.img_line_birth).isActivated = true
                findViewById<ImageView>(R.id.img_line_birth).isSelected = false
            }
            dialogDatePick?.show()
        }
        btn_next.setOnClickListener {
            // Only a phone text of 10 or 11 characters reaches the other checks; 9 or 12
            // characters go to the else branch at the end. The remaining checks run in form order
            // and stop at the first failure, marking that field's line icon as selected and not
            // activated.
            if (customPhone.text.toString().length in 10..11) {
                // 이름
                if (customName.text.toString().isEmpty()) {
                    Toast.makeText(this, "이름을 입력해 주세요", Toast.LENGTH_SHORT).show()
                    btn_next.isSelected = false
                    findViewById<ImageView>(R.id.img_line_name).isSelected = true
                    findViewById<ImageView>(R.id.img_line_name).isActivated = false
                    return@setOnClickListener
                }
                // 성별
                if (!btnMan.isSelected && !btnWoman.isSelected) {
                    Toast.makeText(this, "성별을 선택해 주세요", Toast.LENGTH_SHORT).show()
                    btn_next.isSelected = false
                    return@setOnClickListener
                }
                // 생년월일
                if (birthdate.text.toString().isEmpty()) {
                    Toast.makeText(this, "생년월일을 선택해 주세요", Toast.LENGTH_SHORT).show()
                    btn_next.isSelected = false
                    findViewById<ImageView>(R.id.img_line_birth).isSelected = true
                    findViewById<ImageView>(R.id.img_line_birth).isActivated = false
                    return@setOnClickListener
                }
                // 키
                if (height.text.toString().isEmpty()) {
                    Toast.makeText(this, "키를 입력해 주세요", Toast.LENGTH_SHORT).show()
                    btn_next.isSelected = false
                    findViewById<ImageView>(R.id.img_line_height).isSelected = true
                    findViewById<ImageView>(R.id.img_line_height).isActivated = false
                    return@setOnClickListener
                }
                // 체중
                if (weight.text.toString().isEmpty()) {
                    Toast.makeText(this, "몸무게를 입력해 주세요", Toast.LENGTH_SHORT).show()
                    btn_next.isSelected = false
                    findViewById<ImageView>(R.id.img_line_weight).isSelected = true
                    findViewById<ImageView>(R.id.img_line_weight).isActivated = false
                    return@setOnClickListener
                } else {
                    // The limit is inclusive, so 1000 passes and 1000.1 is rejected, as is a value that is no number.
                    if ((weight.text.toString().toFloatOrNull() ?: Float.MAX_VALUE) > 1000) {
                        Toast.makeText(this, "몸무게를 정확하게 입력해 주세요\n사람몸무게가 1000을 넘을수 없답니다.", Toast.LENGTH_SHORT).show()
                        btn_next.isSelected = false
                        findViewById<ImageView>(R.id.img_line_weight).isSelected = true
                        findViewById<ImageView>(R.id.img_line_weight).isActivated = false
                        return@setOnClickListener
                    }
                }

                // Turns the displayed birth date back into the dash form used in the data models.
                val dataBirth = Ututils.strFormatDate(birthdate.text.toString(), "DASH")

                val custModel = CustDataModel()

                // Identity and ci* values are copied from the incoming custData and become null
                // when it is null.
                custModel.custIdx = custData?.custIdx
                custModel.instCd = custData?.instCd
                custModel.instName = custData?.instName
                custModel.ciName = custData?.ciName
                custModel.ciBirth = custData?.ciBirth
                custModel.ciGender = custData?.ciGender
                custModel.ciPhone = custData?.ciPhone
                custModel.DI = custData?.DI

                custModel.phoneNum = customPhone.text.toString()
                custModel.custName = customName.text.toString()
                custModel.custGender = if (btnMan.isSelected) "M" else "W"
                custModel.custBirth = dataBirth
                custModel.custHeight = height.text.toString()
                custModel.custWeight = weight.text.toString()

                // In modify mode, sendModifyBody reads the form fields itself and builds its own
                // request body.
                if (iMenuType != 0) {
                    sendModifyBody()
                    Log.d("hjh", "수정메뉴임")
                } else {
                    val intent = Intent(this, MemberDiseaseActivity::class.java)
                    intent.putExtra("menuType", iMenuType)
                    intent.putExtra("custBodyData", custModel)
                    startActivity(intent)
                    // The next screen slides in from the right as this one leaves to the left.
                    overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)
                }

            } else {
                Toast.makeText(this, "핸드폰 번호 양식에 맞추어 입력해 주세요.", Toast.LENGTH_SHORT).show()
                btn_next.isSelected = false
                findViewById<ImageView>(R.id.img_line_phone).isSelected = true
                findViewById<ImageView>(R.id.img_line_phone).isActivated = false
            }
        }
        // Runs after every listener is attached, so the callOnClick and buttonNextCheck calls
        // inside it reach the listeners set up above.
        getReloadData()
    }

    /**
     * Prefills the form from custData. A nonzero menuType uses the cust* fields, and zero uses the
     * ci* fields, which carry no height or weight. Each field is set only when custData and that
     * value are non-null. The Next button background also differs by mode.
     */
    private fun getReloadData() {
        if (iMenuType != 0) {
            // 전화번호
            if (custData != null && custData?.phoneNum != null) {

                customPhone.setText(custData?.phoneNum)
                findViewById<ImageView>(R.id.img_line_phone).isActivated = (customPhone.text.toString().isNotEmpty())
                findViewById<ImageView>(R.id.img_line_phone).isSelected = false
                buttonNextCheck()
            } // if - custData?.phoneNum

            // 이 름
            if (custData != null && custData?.custName != null) {

                customName.setText(custData?.custName)

                findViewById<ImageView>(R.id.img_line_name).isActivated = (customName.text.toString().isNotEmpty())
                findViewById<ImageView>(R.id.img_line_name).isSelected = false
                buttonNextCheck()
            } // if - custData?.custName

            // 성 별
            if (custData != null && custData?.custGender != null) {
                // Any gender other than "M" selects the woman button. callOnClick runs the
                // listeners above, so the selection and the readiness check are both applied.
                if (custData?.custGender.equals("M")) {
                    btnMan.callOnClick()
                } else {
                    btnWoman.callOnClick()
                }
            } // if - custData?.custGender

            // 생년월일
            if (custData != null && custData?.custBirth != null) {
                // Expects a "year-month-day" text of three numbers; other text makes the indexing
                // or toInt throw. For "1985-07-09", curCal becomes (1985, 6, 9) and the display is
                // built from "1985-07-09".
                val tempBirth = custData?.custBirth?.split("-")
                val year = tempBirth!![0].toInt()
                val month = tempBirth[1].toInt()
                val day = tempBirth[2].toInt()

                curCal = Triple(year, month - 1, day)
                birthdate.text = Ututils.strFormatDate(String.format(Locale.KOREAN, "%04d-%02d-%02d", year, month, day), "DISPLAY")

                findViewById<ImageView>(R.id.img_line_birth).isActivated = true
                findViewById<ImageView>(R.id.img_line_birth).isSelected = false
            } // if- custData?.custBirth

            // 키
            if (custData != null && custData?.custHeight != null) {
                // Height and weight do not call buttonNextCheck here; the call after the branches
                // covers them.
                height.setText(custData?.custHeight)

                findViewById<ImageView>(R.id.img_line_height).isActivated = true
                findViewById<ImageView>(R.id.img_line_height).isSelected = false
            } // if - custData?.custHeight

            // 체중
            if (custData != null && custData?.custWeight != null) {
                weight.setText(custData?.custWeight)
                findViewById<ImageView>(R.id.img_line_weight).isActivated = true
                findViewById<ImageView>(R.id.img_line_weight).isSelected = false
            } // if - custData?.custWeight

            btn_next.setBackgroundResource(R.drawable.btn_login_modify)
        } else {
            // 전화번호
            if (custData != null && custData?.ciPhone != null) {

                // In this mode the phone line icon is left as is when the phone is prefilled.
                customPhone.setText(custData?.ciPhone)
            }
            // 이 름
            if (custData != null && custData?.ciName != null) {

                customName.setText(custData?.ciName)

                findViewById<ImageView>(R.id.img_line_name).isActivated = (customName.text.toString().isNotEmpty())
                findViewById<ImageView>(R.id.img_line_name).isSelected = false
                buttonNextCheck()
            } // if - custData?.ciName

            // 성 별
            if (custData != null && custData?.ciGender != null) {
                if (custData?.ciGender.equals("M")) {
                    btnMan.callOnClick()
                } else {
                    btnWoman.callOnClick()
                }
            } // if - custData?.ciGender

            // 생년월일
            if (custData != null && custData?.ciBirth != null) {
                val tempBirth = custData?.ciBirth?.split("-")
                val year = tempBirth!![0].toInt()
                val month = tempBirth[1].toInt()
                val day = tempBirth[2].toInt()

                curCal = Triple(year, month - 1, day)
                birthdate.text = Ututils.strFormatDate(String.format(Locale.KOREAN, "%04d-%02d-%02d", year, month, day), "DISPLAY")

                findViewById<ImageView>(R.id.img_line_birth).isActivated = true
                findViewById<ImageView>(R.id.img_line_birth).isSelected = false
            } // if- custData?.ciBirth

            btn_next.setBackgroundResource(R.drawable.btn_confirm)
        }

        // A final readiness pass after all fields are filled.
        buttonNextCheck()
    }

    /**
     * Sends the edited form to the server's personalModify call. The form is converted to JSON and
     * encrypted with the stored shared key, while the customer index and session key go into the
     * unencrypted header fields. On "statOK", the new name is saved in preferences and the screen
     * closes.
     */
    private fun sendModifyBody() {
        val httpDataApi = HttpSendService.PortFactory.create()
        // Each stored value defaults to an empty string when it is absent.
        val custIdx = pref.getString("CustIdx", "")
        val sharedKey = pref.getString("SharedKey", "")
        val sessionKey = pref.getString("SessionKey", "")
        val dataBirth = Ututils.strFormatDate(birthdate.text.toString(), "DASH")
        val body = CustomerModel()
        body.custPhone = customPhone.text.toString()
        body.custName = customName.text.toString()
        body.custGender = if (btnMan.isSelected) "M" else "W"
        body.custBirth = dataBirth
        body.personHeight = height.text.toString()
        body.kgWeight = weight.text.toString()
        val bodyJson = gson.toJson(body)

        val paraCipherModel = CipherModel()
        //-- 헤더부분 --//
        paraCipherModel.custIdx = custIdx
        paraCipherModel.sessionKey = sessionKey
        //-- 본문부분 --//
        if (sharedKey != null) {
            try {
                // The encrypted JSON becomes the request body; it is set only when the shared key
                // is non-null and the encoding does not throw.
                paraCipherModel.paramData = AES256Cipher.AES_Encode(bodyJson, sharedKey)
            } catch (e: Exception) {
                Log.d("hjh", "Exception:" + e.message)
            }
        }

        // The request runs on the io scheduler and results come back on the main thread, so the
        // Toasts and onBackPressed run on the UI thread. Status codes not listed in the when below
        // are ignored.
        httpDataApi.personalModify(paraCipherModel)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ hResponse ->
                if (hResponse.statusCode == null) {
                    // A response without a status code is reported as a server problem.
                    Toast.makeText(this, "서버에 문제가 있습니다.서버관리자에 문의하세요.", Toast.LENGTH_SHORT).show()
                } else {
                    try {
                        when (hResponse.statusCode) {
                            "dataOK" -> {
                                // 서버 리턴타입을 확인한다
                                Toast.makeText(this, "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                            }
                            "statOK" -> {
                                // 성공적으로 수행 된것으로 본다. 수정된 이름을 저장한다
                                val editor = pref.edit()
                                // The saved name is the one that was sent, not a value read back
                                // from the response.
                                editor.putString("CustName", body.custName)
                                editor.apply()
                                Toast.makeText(this, "개인정보가 정상적으로 수정되었습니다.", Toast.LENGTH_SHORT).show()
                                onBackPressed()
                            } // statOK
                            "ERROR_NEEDED_UPDATE", "UPDATE_SERVER" -> {
                                introMoveOut(this)
                            }
                            "ERROR" -> {
                                // The status value is cast to String; a value of any other type
                                // throws, and the catch below shows that exception's message
                                // instead.
                                Toast.makeText(this, hResponse.statusValue as String, Toast.LENGTH_SHORT).show()
                            } // ERROR
                            "ERROR_SESSION_KEY" -> {
                                sessionErrorOut(this)
                            }
                        } // when
                    } catch (e: Exception) {
                        Log.d("hjh + ", "Exception")
                        Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                } // if - hResponse.statusCode
            }, { error ->
                Log.d("hjh", "Communication Error")
                // Transport or parse failures reach this callback and show their message.
                Toast.makeText(this, error.message.toString(), Toast.LENGTH_SHORT).show()
            })
    }

    /**
     * Sets Next as selected only when every field is non-empty and one gender is chosen. This is a
     * lighter test than the Next tap: an 8-digit phone or a weight of 2000 still selects the
     * button, and the tap then rejects it.
     */
    private fun buttonNextCheck() {
        btn_next.isSelected = customPhone.text.toString().isNotEmpty()
                && customName.text.toString().isNotEmpty()
                && (btnMan.isSelected || btnWoman.isSelected)
                && birthdate.text.toString().isNotEmpty()
                && height.text.toString().isNotEmpty()
                && weight.text.toString().isNotEmpty()
    }
}
