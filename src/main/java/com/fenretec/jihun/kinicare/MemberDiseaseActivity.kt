/*
 * Collects a treatment program, one disease and any number of allergies, then either signs up a
 * new member or updates the disease info of an existing one. onCreate reads intent extras into the
 * shared fields programCd, diseaseIdx and allergysSelected, wires the program buttons and the next
 * button, then requests the allergy and disease lists. When that list arrives, diseaseSetInfo
 * fills the label arrays and attaches the dialogs that change diseaseIdx and allergysSelected. The
 * next button checks the inputs and then calls sendJoin for menuType 0 or sendModify for menuType
 * 1. On a successful sign-up, joinAfterProc decrypts the reply, stores the session values in
 * preferences and restarts into the main screen.
 */
package com.fenretec.jihun.kinicare

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.dialog.Type2Dialog
import com.fenretec.jihun.kinicare.model.AllergyDiseaseModel
import com.fenretec.jihun.kinicare.model.CipherModel
import com.fenretec.jihun.kinicare.model.CustDataModel
import com.fenretec.jihun.kinicare.model.CustomerModel
import com.fenretec.jihun.kinicare.utils.AES256Cipher
import com.fenretec.jihun.kinicare.utils.Ututils

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_member_disease.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Screen for entering or editing disease data; it is also the click listener for the four program
 * buttons.
 */
class MemberDiseaseActivity : BaseActivity(), View.OnClickListener  {

    /**
     * Program buttons in tag order 1 to 4; programSet walks this array to keep the selection
     * exclusive.
     */
    lateinit var btnProgram : Array<Button>
    /**
     * Position in the server's diseaseInfo list, not a disease code; -1 means no disease chosen
     * yet.
     */
    var diseaseIdx : Int = -1
    /**
     * Allergy positions chosen in the dialog; each position is also what the serialized allergy
     * string carries.
     */
    lateinit var allergysSelected : ArrayList<Int>

    /**
     * 0 means sign-up and 1 means modification; it selects both the labels and the submit path.
     */
    var iMenuType = 0
    /**
     * Selected program tag from 1 to 4; 0 means none, so no button is shown as selected.
     */
    var programCd = 0

    //로컬에서 회원가입 입력 Data
    var custData : CustDataModel? = null

    // 회원가입시 입력값
    var JoinInputData : CustomerModel? = null

    // 회원가입 결과 데이타
    var joinResultData : CipherModel? = null

    // 알러지 및 질병 리스트 model
    var allergyDiseaseInfo : AllergyDiseaseModel? = null


    //질병 dialog
    var dialogDisease : Type2Dialog? = null
    //알러지 dialog
    var dialogAllergy : Type2Dialog? = null

    // 질병 sub
    var diseaseSub : Array<String>? = null

    // 알러지 sub
    var allergySub : Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())

        setStatusBar()
        setContentView(R.layout.activity_member_disease)

        // menuType must be 0 or 1, because topTitle below is only assigned in those two branches.
        iMenuType = this.intent.getIntExtra("menuType", 0)

        // 개인정보 받기
        custData = this.intent.getParcelableExtra("custBodyData")

        //질병 알러지 array list 초기화
        allergysSelected = arrayListOf()

        // menuType 0 이면 회원가입 ,  1 일경우 질병 정보 수정
        lateinit var topTitle : String
        when(iMenuType){
            0 -> {
                btn_next.text = "회원가입"
                topTitle = "질환정보 입력"
            }

            1 -> {
                btn_next.text = "수정"
                topTitle = "질환정보 수정"
            }
        }

        // Back in the title bar behaves like the system back button.
        createTitleBar(topTitle,View.OnClickListener { onBackPressed() })

        // The order here fixes the codes: btnCancer gets tag 1, btnSurgery 2, btnRadiation 3 and
        // btnFinish 4.
        btnProgram = arrayOf(btnCancer,btnSurgery,btnRadiation,btnFinish)

        // The tag holds the program code, so onClick can turn the tag straight into programCd,
        // e.g. a tap on btnRadiation gives 3.
        for (i in btnProgram.indices) {
            btnProgram[i].tag = i+1
            btnProgram[i].setOnClickListener(this)
        }

        // Submission needs a selected program button and a non-empty disease label; the allergies
        // may be empty.
        btn_next.setOnClickListener{

            if (     !btnCancer.isSelected
                &&   !btnSurgery.isSelected
                &&   !btnRadiation.isSelected
                &&   !btnFinish.isSelected
            ){
                // Clearing btn_next selection returns it to the look set by buttonNextCheck for
                // incomplete input.
                Toast.makeText(this,"프로그램을 선택해 주세요", Toast.LENGTH_SHORT).show()
                btn_next.isSelected = false
                return@setOnClickListener
            }

            // 질환명 버튼 값비교
            if ( btnDisease.text.toString().isEmpty() ){
                Toast.makeText(this,"질환명을 선택해 주세요", Toast.LENGTH_SHORT).show()
                // Marks the disease underline as an error; the dialog confirm sets the opposite
                // pair of states once a disease is chosen.
                img_line_disease.isSelected = true
                img_line_disease.isActivated = false
                btn_next.isSelected = false
                return@setOnClickListener
            }

            when(iMenuType){
                0 -> {
                    sendJoin()
                }

                1 -> {
                    //질병정보 수정
                    sendModify()
                }
            }

        }

        // 전달받은 프로그램, 질병, 알러지 값 처리
        programCd = this.intent.getIntExtra("programCd", 0)
        // A preselected disease can only be shown after diseaseSetInfo receives the list, since
        // the index is resolved against it.
        diseaseIdx = this.intent.getIntExtra("diseaseIdx",-1)
        val strAllergyCds = this.intent.getStringExtra("allergyCds")

        // Highlights the program passed in, e.g. when an existing member edits their data.
        if ( programCd!= 0 ){
            programSet()
        }

        if ( strAllergyCds != null ){
            // Reverses the format built in sendJoin and sendModify, e.g. "_3_l_7_" loses its
            // underscores to become "3l7", then splits on "l" into 3 and 7.
            var allergyCds = strAllergyCds.replace(Regex("_"), "")
            Log.d("hjh","allergy:"+allergyCds)
            val delimiter = "l"
            val tempArray = allergyCds.split(delimiter)
            if ( tempArray.isNotEmpty() ){
                for ( i in tempArray ){
                    allergysSelected.add(i.toInt())
                }
            }
        }
        // The label shows a count such as "2 개", or "없음" when nothing is chosen.
        btnAllergy.text = if ( allergysSelected.size == 0 ){ "없음" } else { String.format(Locale.KOREAN,"%d 개",allergysSelected.size) }

        // The disease and allergy dialogs are only attached after this request succeeds.
        getAllergyDieseaseInfo()

    }

    /**
     * Loads the allergy and disease lists. The network call runs on the io scheduler and the
     * result is handled on the main thread, so views may be touched in the consumers.
     */
    private fun getAllergyDieseaseInfo(){
        HttpSendService.PortFactory.create().getAllergyDiseaseInfo(AllergyDiseaseModel())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer { result:AllergyDiseaseModel->
                    allergyDiseaseInfo = result

                    // A reply with no statusCode is treated as a server failure, and nothing is
                    // set up.
                    if ( allergyDiseaseInfo?.statusCode == null ){
                        Toast.makeText(this,"서버에 문제가 있습니다.서버관리자에 문의하세요.",Toast.LENGTH_SHORT).show()
                        return@Consumer
                    }
                    // Only "dataOK" fills the lists here; "statOK" counts as the wrong reply type
                    // for this request.
                    try {
                        when(allergyDiseaseInfo?.statusCode){
                            "statOK"          -> {
                                Toast.makeText(this,"서버 리턴타입이 잘못되었습니다.",Toast.LENGTH_SHORT).show()
                            } // 서버 리턴타입 오류
                            "dataOK"          -> {
                                diseaseSetInfo()
                            }
                            "ERROR"           -> {
                                //에러처리
                                Toast.makeText(this,allergyDiseaseInfo?.statusValue as String,Toast.LENGTH_SHORT).show()
                            }

                            "ERROR_NEEDED_UPDATE",
                            "UPDATE_SERVER"   -> {
                                // Both update statuses send the user back through introMoveOut.
                                introMoveOut(this@MemberDiseaseActivity)
                            }

                            "ERROR_SESSION_KEY"  -> sessionErrorOut(this)
                        }

                    }catch (e:Exception) {
                        // Any exception while handling the reply, such as a failed cast of
                        // statusValue, is shown as a toast rather than crashing.
                        Log.d("hjh + ","Exception")
                        Toast.makeText(this,e.message.toString(),Toast.LENGTH_SHORT).show()
                    }
                } ,
                Consumer { error ->
                    Log.d("hjh","Communication Error")
                    // Transport or parse failures arrive here instead of in the result consumer.
                    Toast.makeText(this,error.message.toString(),Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * Turns the received lists into name arrays for the two dialogs and attaches the button
     * listeners that open them.
     */
    private fun diseaseSetInfo(){
        //알러지 정보 test
        val allergyItems = allergyDiseaseInfo?.jsonValue?.allergyInfo

        //질병정보 가져오기 (질병시작)
        val diseaseItems = allergyDiseaseInfo?.jsonValue?.diseaseInfo
        // Each name is copied in server order, so a dialog position equals the index later used
        // with diseaseInfo.get.
        if ( diseaseItems != null ){
            val temp = Array(diseaseItems.size) { "" }
            for (i in temp.indices){
                // Restores the label for a disease index passed in the intent, e.g. diseaseIdx 2
                // shows the name of the third entry.
                if ( diseaseIdx != -1 && diseaseIdx == i ){
                    btnDisease.text = diseaseItems[i].name
                }
                temp[i] = diseaseItems[i].name
            }
            diseaseSub = temp

        }
        //질병정보 가져오기 (질병끝)


        btnDisease.setOnClickListener{
            // The dialog is built once and reused, so the initial selection is taken from
            // diseaseIdx at the first tap only.
            if ( dialogDisease == null ){
                dialogDisease = Type2Dialog(this).create()
                // If the name array was never filled, no dialog content is set up.
                diseaseSub?.let { diseaseSubs ->

                    val selected = if ( diseaseIdx != -1 ){
                        // Single-choice dialog, so at most one position is preselected.
                        arrayOf(diseaseIdx)
                    }else{
                        null
                    }

                    dialogDisease?.defaultSetting("질환명 선택",
                        diseaseSubs,
                         isChecker = false,
                         isAllBtn = false,
                         confirmFunc = { s ->
                             if ( s[0] != -1 ){
                                 // A confirmed position becomes the new diseaseIdx, and its name
                                 // becomes the label the next button checks.
                                 diseaseIdx = s[0]
                                 btnDisease.text = diseaseSubs[diseaseIdx]

                                 img_line_disease.isActivated = true
                                 img_line_disease.isSelected = false
                                 // Recomputes the next button state now that the disease label is
                                 // filled.
                                 buttonNextCheck()
                             }
                             else{
                                 // -1 from the dialog means nothing was picked, so the previous
                                 // choice and label are kept.
                                 Toast.makeText(this,"질환명을 선택해 주세요",Toast.LENGTH_SHORT).show()
                             }
                         },initialSel = selected)
                }

            }
            dialogDisease?.show()
        }

        //질병정보 가져오기 (질병끝)

        //알러지정보 가져오기 (알러지시작)
        if (allergyItems != null){

            // Allergy names follow the same server order, so a chosen position is what gets
            // serialized as the allergy code.
            val temp = Array(allergyItems.size) { "" }
            for (i in temp.indices){
                temp[i] = allergyItems[i].name
            }
            allergySub = temp
        }

        btnAllergy.setOnClickListener{
                // Built once like the disease dialog; later taps reuse it with its existing
                // selection.
                if ( dialogAllergy == null ){
                    dialogAllergy = Type2Dialog(this).create()
                    allergySub?.let { allergySubs ->

                        val selected = Array(allergysSelected.size ) { 0 }
                        for ( i in selected.indices ){
                            selected[i] = allergysSelected.get(i)
                        }

                        // The confirm callback swaps allergysSelected for the dialog's list and
                        // refreshes the count label and underline state.
                        dialogAllergy?.defaultSetting("알러지 선택",
                            allergySubs,
                            isChecker = true,     //true : 다중 선택 가능 , false : 단일 선택
                            isAllBtn = false,
                            confirmFunc = { arry ->

                                allergysSelected.clear()
                                allergysSelected = arry
                                val msg = if( allergysSelected.size != 0 ){ allergysSelected.size.toString() + " 개" } else { "없음" }

                                btnAllergy.text = msg
                                img_line_allergy.isActivated = true
                                img_line_allergy.isSelected = false

                            },initialSel = selected)
                    }

                }
                dialogAllergy?.show()
        }

    }

    /**
     * Builds and sends the sign-up request. The payload is encrypted with a key derived from
     * today's date, while the server reply is decrypted in joinAfterProc with the freshly
     * generated shared key carried inside the payload.
     */
    private fun sendJoin(){
        // 오늘 날짜와 고정 salt 로 암호화 key 생성
        val current = Ututils.DateToStringFormat("yyyy-MM-dd") + "CIPHER_KEY_SALT"
        var authKey : String
        val sharedKey : String
        try{
            // Only the first 32 characters of the hash string are used as the encryption key.
            authKey = AES256Cipher.Sha256(current)!!
            authKey = authKey.substring(0,32)
            // A new key per sign-up; it is sent in custKey and later saved as SharedKey for
            // sendModify.
            sharedKey = AES256Cipher.newSharedkey()
        }catch (e:Exception){
            Toast.makeText(this,e.message.toString(),Toast.LENGTH_SHORT).show()
            // Without both keys no request is sent.
            return
        }

        val iService = HttpSendService.PortFactory.create()

        //sharedPreferences를 선언(읽기)
        val pushID = getSharedPreferences("PUSHID", Context.MODE_PRIVATE).getString("pushID", "")

        // Kept in a field because joinAfterProc needs its custKey to decrypt the reply.
        JoinInputData = CustomerModel()

        JoinInputData?.deviceTok = pushID
        JoinInputData?.custName = custData?.custName
        JoinInputData?.custPhone = custData?.phoneNum
        JoinInputData?.instCd = custData?.instCd
        JoinInputData?.instName = custData?.instName
        JoinInputData?.personHeight = custData?.custHeight
        JoinInputData?.kgWeight = custData?.custWeight
        JoinInputData?.custGender = custData?.custGender
        JoinInputData?.custBirth = custData?.custBirth

        JoinInputData?.ciName = custData?.ciName
        JoinInputData?.ciBirth = custData?.ciBirth
        JoinInputData?.ciGender = custData?.ciGender
        JoinInputData?.ciPhone = custData?.ciPhone
        JoinInputData?.DI = custData?.DI

        Log.d("hjh","CustPhone:" + custData?.phoneNum)

        val deviceSerial: String? = null

        var allergys: String? = null
        // Serializes positions as underscore-wrapped values joined by "_l_", e.g. [3, 7] prints as
        // "[3, 7]", becomes "3, 7" and then "_3_l_7_"; an empty list sends null.
        if ( allergysSelected.isNotEmpty() ){
            val s1 = allergysSelected.toString()
            val s2 = s1.replace("[","")
            val s3 = s2.replace("]","")
            allergys = "_"+s3.replace(Regex(",\\s+"),"_l_")+"_"
        }

        Log.d("hjh","allergyCds:"+ allergys)

        JoinInputData?.personAllergyCds = allergys
        JoinInputData?.patProgram = programCd.toString()
        val diseases = allergyDiseaseInfo?.jsonValue?.diseaseInfo
        // diseaseIdx is a list position, so the code sent is looked up from the same list the
        // dialog showed.
        val disease = diseases?.get(diseaseIdx)
        JoinInputData?.patDiseaseCd = disease?.code

        JoinInputData?.custKey = sharedKey   //전송할 암호화 key
        JoinInputData?.deviceID = android.provider.Settings.Secure.getString(baseContext.contentResolver, android.provider.Settings.Secure.ANDROID_ID)
        JoinInputData?.deviceSerial = deviceSerial
        JoinInputData?.deviceModel =Build.MODEL
        JoinInputData?.deviceHardware =Build.HARDWARE
        JoinInputData?.deviceMaker =Build.MANUFACTURER
        JoinInputData?.OSAPIVersion = Build.VERSION.SDK_INT.toString()
        JoinInputData?.OSVersionName = Build.VERSION.RELEASE
        // The reported app version code and name are fixed here rather than read from the package.
        JoinInputData?.appVerCode = 55.toString()
        JoinInputData?.appVerName = "2.1.0"

        // The whole customer model is serialized to JSON and encrypted as one paramData string.
        val strInputJoinData : String = gson.toJson(JoinInputData)
        val encCipherModel = CipherModel()
        try{
            encCipherModel.paramData = AES256Cipher.AES_Encode(strInputJoinData,authKey)
            Log.d("hjh","joindata:"+ encCipherModel.paramData)
        }catch (e:Exception){
            Log.d("hjh","Exception:"+ e.message.toString())
        }

        // Same threading as the list request: network on io, handling on the main thread.
        iService.getCustomerJoin(encCipherModel)

                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Consumer {result : CipherModel ->
                        joinResultData = result

                        // 여기서부터 진행....에러처리부터
                        if ( joinResultData?.statusCode == null ){
                            Toast.makeText(this,"서버에 문제가 있습니다.서버관리자에 문의하세요.",Toast.LENGTH_SHORT).show()
                            return@Consumer
                        }

                        try {
                            // "dataOK" is the success status for sign-up; "statOK" is rejected as
                            // the wrong reply type.
                            when(joinResultData?.statusCode){
                                "statOK"          -> {
                                    Toast.makeText(this,"서버 리턴타입이 잘못되었습니다.",Toast.LENGTH_SHORT).show()
                                } // 서버 리턴타입 오류
                                "dataOK"          -> {
                                    // Only a successful reply leads to storing the session and
                                    // leaving this screen.
                                    joinAfterProc()
                                }
                                "ERROR"           -> {
                                    //에러처리
                                    Toast.makeText(this,joinResultData?.statusValue as String,Toast.LENGTH_SHORT).show()
                                }
                            }

                        }catch (e:Exception) {
                            Log.d("hjh + ","Exception")
                            Toast.makeText(this,e.message.toString(),Toast.LENGTH_SHORT).show()
                        }
                    } ,
                    Consumer { error ->
                        Log.d("hjh","Communication Error")
                        Toast.makeText(this,error.message.toString(),Toast.LENGTH_SHORT).show()
                    })
    }

    /**
     * Decrypts the first paramData entry of the sign-up reply with the shared key generated in
     * sendJoin, parses it as a CustomerModel, and stores the member and session values before
     * opening the main screen.
     */
    private fun joinAfterProc(){
        val strEncData : String? = joinResultData?.jsonValue?.get(0)?.paramData
        //반환시작
        lateinit var strDecData : String
        if ( strEncData != null ){
            try {
                // Decryption needs the custKey kept in JoinInputData, so this runs only after
                // sendJoin has set it.
                JoinInputData?.custKey?.let { strDecData = AES256Cipher.AES_Decode(strEncData, it) }
            }catch (e:Exception){
                Toast.makeText(this,"복호화 오류가 발생하였습니다.",Toast.LENGTH_SHORT).show()
            }

        }

        //반환끝
        //api proc data
        val openAPIModel : CustomerModel? = gson.fromJson(strDecData,CustomerModel::class.java)

        //sharedPreferences 선언(쓰기)
        val editor  = pref!!.edit()

        //회원이 가입을 하게되면 앱사용일자 목록을 위한 sharedPreferences 저장
        //key는 activeTime , 20190822 형태로 저장되어짐
        val date = SimpleDateFormat("yyyyMMdd",Locale.KOREAN).format(Date())
        // Marks the first day of app use at sign-up, e.g. "20190822".
        editor.putString("activeTime", date)

        // The shared key is stored so that sendModify can later encrypt with it.
        editor.putString("SharedKey", JoinInputData?.custKey)
        // Each stored value comes from the first entry of the decrypted reply's jsonValue.
        editor.putString("InstCd",openAPIModel?.jsonValue?.get(0)?.instCd)
        editor.putString("InstName",openAPIModel?.jsonValue?.get(0)?.instName)
        editor.putString("CustIdx",openAPIModel?.jsonValue?.get(0)?.custIdx)
        editor.putString("CustName",openAPIModel?.jsonValue?.get(0)?.custName)
        editor.putString("SessionKey",openAPIModel?.jsonValue?.get(0)?.sessionKey)
        editor.apply()

        val intent = Intent(this@MemberDiseaseActivity, NewMainMissionActivity::class.java)

        intent.putExtra("isJoinFirst",true)

        // Together these flags clear the existing task, so the main screen becomes the new root
        // and back does not return to sign-up.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK )
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP )
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
        // Applied after finish so the slide animation covers the switch to the main screen.
        overridePendingTransition(R.anim.page_right_in, R.anim.page_left_out)


    }

    /**
     * Sends the changed program, disease and allergies for an existing member. The body is
     * encrypted with the SharedKey stored at sign-up, while custIdx and sessionKey travel
     * unencrypted beside it.
     */
    private fun sendModify(){
        val iService = HttpSendService.PortFactory.create()
        //sharedPreferences를 선언(읽기)
        val custIdx = pref?.getString("CustIdx","")
        // Written by joinAfterProc; the request is only encrypted when this is non-null.
        val sharedkey = pref?.getString("SharedKey","")

        val sendData = CustomerModel()
        sendData.custIdx = custIdx
        sendData.instCd = pref?.getString("InstCd","")
        sendData.patProgram = programCd.toString()
        val diseases = allergyDiseaseInfo?.jsonValue?.diseaseInfo
        // Same position-to-code lookup as in sendJoin.
        val disease = diseases?.get(diseaseIdx)
        sendData.patDiseaseCd = disease?.code

        var allergys: String? = null
        if ( allergysSelected.isNotEmpty() ){
            val s1 = allergysSelected.toString()
            val s2 = s1.replace("[","")
            val s3 = s2.replace("]","")
            // Same "_3_l_7_" format that onCreate parses back from the allergyCds extra.
            allergys = "_"+s3.replace(Regex(",\\s+"),"_l_")+"_"
        }

        Log.d("hjh","allergyCds:"+ allergys)
        sendData.personAllergyCds = allergys

        val inputModel = CipherModel()
        // The server identifies the member and session from these outer fields.
        inputModel.custIdx = custIdx
        inputModel.sessionKey = pref?.getString("SessionKey","")

        val strInputModel : String = gson.toJson(sendData)
        if ( sharedkey != null ){
            try {
                inputModel.paramData= AES256Cipher.AES_Encode(strInputModel,sharedkey)
            }catch (e : Exception){
                Log.d("hjh","Exception:"+ e.message)
            }
        }

        // Runs on io and is handled on the main thread, like the other requests.
        iService.diseaseModify(inputModel)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer {result : CipherModel ->

                    // 여기서부터 진행....에러처리부터
                    if ( result.statusCode == null ){
                        Toast.makeText(this,"서버에 문제가 있습니다.서버관리자에 문의하세요.",Toast.LENGTH_SHORT).show()
                        return@Consumer
                    }

                    try {
                        // Unlike the other two requests, "statOK" is the success status here and
                        // "dataOK" is rejected.
                        when(result.statusCode){
                            "statOK"          -> {
                                Toast.makeText(this,"질병정보 수정이 완료되었습니다.",Toast.LENGTH_SHORT).show()
                                // After a successful update the screen closes through the normal
                                // back path.
                                onBackPressed()
                            }
                            "dataOK"          -> {
                                Toast.makeText(this,"서버 리턴타입이 잘못되었습니다.",Toast.LENGTH_SHORT).show()
                            }
                            "ERROR"           -> {
                                //에러처리
                                Toast.makeText(this,result.statusValue as String,Toast.LENGTH_SHORT).show()
                            }

                            "ERROR_NEEDED_UPDATE",
                            "UPDATE_SERVER"   -> {
                                // Update statuses leave through introMoveOut, as in the list
                                // request.
                                introMoveOut(this@MemberDiseaseActivity)
                            }

                            "ERROR_SESSION_KEY"  -> sessionErrorOut(this)
                        }

                    }catch (e:Exception) {
                        Log.d("hjh + ","Exception")
                        Toast.makeText(this,e.message.toString(),Toast.LENGTH_SHORT).show()
                    }

                },
                Consumer { error ->
                    Log.d("hjh","Communication Error")
                    Toast.makeText(this,error.message.toString(),Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * Mirrors the validation of the next button, selecting it only when a program is chosen and a
     * disease label is present.
     */
    fun buttonNextCheck() {
        btn_next.isSelected = (    btnCancer.isSelected
                                || btnSurgery.isSelected
                                || btnRadiation.isSelected
                                || btnFinish.isSelected )
                               && btnDisease.text.toString().isNotEmpty()
    }

    override fun onClick(v: View?) {
        // The tag set in onCreate gives the program code, e.g. the fourth button gives 4.
        programCd = v?.tag.toString().toInt()
        programSet()
        buttonNextCheck()
    }

    /**
     * Selects only the button whose tag equals programCd, so one button is selected for 1 to 4 and
     * none for any other value.
     */
    private fun programSet(){
        for (button in btnProgram ){
            button.isSelected = programCd == button.tag.toString().toInt()
            Log.d("hjh","btntag:" + button.tag.toString().toInt())
            Log.d("hjh","programIdx:" + programCd)
            Log.d("hjh","programIdx:" + ( programCd == button.tag.toString().toInt() ) )
        }
    }
}
