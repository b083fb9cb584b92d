/*
 * Loads the signed-in customer's profile from the server, shows it on screen, and opens screens
 * for editing body or disease details. Each onResume sends the stored CustIdx and SessionKey
 * through getPersonalInfo and keeps the reply in cipherData. The reply is routed on statusCode.
 * For "dataOK", custDataProc decrypts the first jsonValue entry's paramData with SharedKey, parses
 * it into custRetData and fills the TextViews. The modify button's dialog builds its extras from
 * custRetData, so they stay null until a load has succeeded.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.dialog.PersonalInfoDialog
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.model.CustDataModel
import com.fenretec.jihun.kinicare.model.CustomerModel
import com.fenretec.jihun.kinicare.utils.AES256Cipher
import com.fenretec.jihun.kinicare.utils.Ututils
import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.Locale

class PersonalInfoActivity :  BaseActivity() {

    /**
     * Created on the first modify click and reused afterwards, so its two callbacks are bound only
     * once.
     */
    var dialogPersonal : PersonalInfoDialog? = null
    /**
     * Latest raw reply; custDataProc reads paramData from it, so it must be assigned before that
     * call.
     */
    var cipherData: CipherModel? = null
    /**
     * Decrypted profile. Every read in this class uses only jsonValue index 0.
     */
    var custRetData: CustomerModel? = null

    override fun onResume() {
        super.onResume()
        // Reloading on each resume refreshes the screen after returning from the edit activities.
        sendPersonalData()
    }

    private fun sendPersonalData() {
        val httpSendService = HttpSendService.Factory.create()
        val cipherSendModel = CipherModel()
        // An absent key yields an empty string; if pref itself is null, the field is left null.
        cipherSendModel.custIdx = pref?.getString("CustIdx", "")
        cipherSendModel.sessionKey = pref?.getString("SessionKey","")

        // The request runs on the io scheduler and its results arrive on the main thread, where
        // both consumers show toasts and update views.
        httpSendService.getPersonalInfo(cipherSendModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        Consumer<CipherModel>() {
                            cipherData = it
                            // A reply without statusCode gets a toast and nothing else is
                            // processed.
                            if(cipherData?.statusCode == null){
                                Toast.makeText(this@PersonalInfoActivity,
                                        "서버에 문제가 있습니다.서버관리자에 문의하세요." ,Toast.LENGTH_SHORT).show()
                                return@Consumer
                            }
                            try {
                                // Only "dataOK" leads to display; any code not listed falls
                                // through with no effect. Exceptions thrown by custDataProc or by
                                // the String cast of statusValue are caught below and shown as a
                                // toast.
                                when (cipherData?.statusCode) {
                                    "statOK" -> Toast.makeText(this@PersonalInfoActivity,
                                            "서버 리턴타입이 잘못되었습니다.", Toast.LENGTH_SHORT).show()
                                    "dataOK" -> custDataProc()
                                    "ERROR" -> Toast.makeText(this@PersonalInfoActivity,
                                            cipherData?.statusValue as String, Toast.LENGTH_SHORT).show()
                                    "UPDATE_SERVER" -> introMoveOut(this@PersonalInfoActivity)
                                    "ERROR_SESSION_KEY" -> sessionErrorOut(this@PersonalInfoActivity)
                                    "ERROR_NEEDED_UPDATE" -> introMoveOut(this@PersonalInfoActivity)
                                }
                            } catch (e: Exception) {
                                Log.d("hjh + ", "Exception")
                                Toast.makeText(this@PersonalInfoActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
                            }
                        },
                        Consumer<Throwable> {
                            // Transport and conversion failures from the observable arrive here
                            // instead of in the success consumer.
                            Log.d("hjh", "Communication Error")
                            Toast.makeText(this@PersonalInfoActivity, it.message.toString(), Toast.LENGTH_SHORT).show()
                        }
                )

    }

    private fun custDataProc() {

        val sharedKey = pref?.getString("SharedKey", "")
        var cusData: String = ""
        // Decryption is skipped only when pref is null; then cusData stays empty.
        if (sharedKey != null) {
            try {
                // If any link in this chain is null, nothing is decoded and cusData stays empty.
                cipherData?.jsonValue?.get(0)?.paramData?.let {
                    cusData = AES256Cipher.AES_Decode(it, sharedKey)
                }
            }catch (e:Exception){
                Toast.makeText(this@PersonalInfoActivity,"복호화 오류가 발생하였습니다.",Toast.LENGTH_SHORT).show()
                return
            }
        }
        // Gson returns null for empty input, so custRetData can become null here and every read
        // below then yields null.
        custRetData = gson?.fromJson(cusData,CustomerModel::class.java)
        //서버 데이터 업무에 표시
        findViewById<TextView>(R.id.txvProgram).text = custRetData?.jsonValue?.get(0)?.patProgName
        findViewById<TextView>(R.id.txvDisease).text = custRetData?.jsonValue?.get(0)?.patDiseaseName
        // %s inserts the value as given, e.g. a height of 172 shows as "172cm".
        findViewById<TextView>(R.id.txv_height).text = String.format(Locale.KOREAN, "%scm",custRetData?.jsonValue?.get(0)?.custHeight)
        findViewById<TextView>(R.id.txv_weight).text = String.format(Locale.KOREAN, "%skg", custRetData?.jsonValue?.get(0)?.custWeight)
        findViewById<TextView>(R.id.txv_custname).text = custRetData?.jsonValue?.get(0)?.custName
        // Any value other than "M", including a null gender (toString gives "null"), shows the
        // second label.
        findViewById<TextView>(R.id.txv_gender).text = if(custRetData?.jsonValue?.get(0)?.custGender.toString() == "M") "남" else "여"
        // Only a null allergy list shows the fallback label; an empty string is shown as it is.
        findViewById<TextView>(R.id.txv_allergy).text = if(custRetData?.jsonValue?.get(0)?.personAllergyNames == null) "없음" else custRetData?.jsonValue?.get(0)?.personAllergyNames
        // The birth date is set only when present; otherwise the layout's own text remains.
        custRetData?.jsonValue?.get(0)?.custBirth?.let {
            findViewById<TextView>(R.id.txv_birthdate).text =
                    Ututils.strFormatDate(it,"DISPLAY")
        }

        // Keeps the first three and last four digits. The middle part has 3 digits for length 10
        // and 4 for length 11. For example, "01012345678" shows as 010-1234-5678 and "0311234567"
        // as 031-123-4567. Any other length leaves middle empty, e.g. "010-" followed by "-" and
        // the back digits.
        custRetData?.jsonValue?.get(0)?.custPhone?.let {
            var middle = ""
            val front = it.substring(0, 3)
            val back = it.substring(it.length - 4, it.length)
            when(it.length){
                10 -> middle = it.substring(3,6)
                11 -> middle = it.substring(3,7)
            }
            findViewById<TextView>(R.id.txv_custphone).text = String.format(Locale.KOREAN, "%s-%s-%s",front,middle,back)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Crash reporting is set up before the layout is inflated.
        Fabric.with(this, Crashlytics())
        setStatusBar()
        setContentView(R.layout.activity_personal_info)
        // The first listener goes back. The second restarts NewMainMissionActivity in a fresh
        // task, clearing the back stack, and finishes this screen.
        super.createTitleBar("개인정보",View.OnClickListener {
            onBackPressed()
        },View.OnClickListener {
            val intent = Intent(this@PersonalInfoActivity,NewMainMissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        })

        val btn_modify = findViewById<Button>(R.id.btn_modify)
        btn_modify.setOnClickListener {

            // The dialog is built only on the first click; later clicks just show it again.
            if (dialogPersonal == null) {
                dialogPersonal = PersonalInfoDialog(this).create()
                dialogPersonal?.let {
                    dialogPersonal?.dlgPersonalSelect(
                            {
                                //신체정보수정
                                val custData = CustDataModel()
                                // Each field is copied from the loaded profile, so all are null if
                                // no load has succeeded.
                                custData.custName = custRetData?.jsonValue?.get(0)?.custName
                                custData.custGender = custRetData?.jsonValue?.get(0)?.custGender
                                custData.custBirth = custRetData?.jsonValue?.get(0)?.custBirth
                                custData.phoneNum = custRetData?.jsonValue?.get(0)?.custPhone
                                custData.custHeight = custRetData?.jsonValue?.get(0)?.custHeight
                                custData.custWeight  = custRetData?.jsonValue?.get(0)?.custWeight
                                custData.custIdx = custRetData?.jsonValue?.get(0)?.custIdx

                                val intent = Intent(this@PersonalInfoActivity,MemberBodyActivity::class.java)
                                // Both edit screens receive menuType 1.
                                intent.putExtra("menuType",1)
                                intent.putExtra("custData",custData)
                                startActivity(intent)
                                overridePendingTransition(R.anim.page_right_in,R.anim.page_left_out)
                            },
                            {
                                //병력정보수정
                                Log.d("hjh","diseaseIdx:${custRetData?.jsonValue?.get(0)?.patDiseaseCd}")

                                val intent = Intent(this@PersonalInfoActivity,MemberDiseaseActivity::class.java)
                                intent.putExtra("menuType",1)
                                intent.putExtra("allergyCds",custRetData?.jsonValue?.get(0)?.personAllergyCds)
                                // The cast to Serializable? selects the Serializable overload of
                                // putExtra for the nullable Int.
                                intent.putExtra("programCd",custRetData?.jsonValue?.get(0)?.patProgram?.toInt() as Serializable?)
                                // The disease code is sent minus one, e.g. a code of "3" arrives
                                // as 2.
                                intent.putExtra("diseaseIdx",custRetData?.jsonValue?.get(0)?.patDiseaseCd?.toInt()?.minus(1) as Serializable?)
                                startActivity(intent)
                                overridePendingTransition(R.anim.page_right_in,R.anim.page_left_out)
                            }
                    )
                }
            }
            // show runs on every click, including the first one right after creation.
            dialogPersonal?.show()
        }
    }
}
