/*
 * Lets the user edit a body weight in four one-digit boxes, three before the decimal point and one
 * after, and sends the result to the server. onCreate reads the current weight from the intent,
 * pads it to four digits to use as the box hints, and attaches the same focus, text, key and
 * editor listeners to each hinted box. The shared selectIdx tracks the box being edited and drives
 * the blinking underline posted on timeHander. Typing moves focus forward and delete moves it
 * back. updateWeight builds the weight string and maps the server's status code to a toast or a
 * navigation.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.model.CustomerModel

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WeightModifyActivity :BaseActivity () {
    lateinit var arrEdtWeight: Array<EditText>
    lateinit var arrEdtLines: Array<ImageView>
    /**
     * Index (0..3) of the box being edited; the blink runnable, the text watcher and onResume all
     * read it.
     */
    var selectIdx = 0
    /**
     * Runs runSelectAni on the thread that created the activity.
     */
    val timeHander = Handler()
    lateinit var runSelectAni: Runnable
    /**
     * Last response from the weight update, read only inside the subscribe callback.
     */
    var weightData: CustomerModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_weight_modify)

        setStatusBar(R.color.colorWhite)

        // A missing extra becomes an empty string, so the digit logic below still runs.
        val strWeight = intent.getStringExtra("fWeight") ?: ""
        var strEditText = strWeight.replace(".", "")
        // Example: "72.5" becomes "725", which is padded to "0725", and editing then starts at box
        // 1.
        if(strEditText.length!=4) {
            selectIdx = 1
            strEditText = "0" + strEditText //앞 숫자 0 으로 채우기
        }

        // The first listener goes back with a slide animation; the second clears the task and
        // opens the main mission screen fresh.
        createTitleBar("몸무게 수정",
            View.OnClickListener {
                onBackPressed()
                overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out)
            },
            View.OnClickListener {
                val intent = Intent(this, NewMainMissionActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            })

        // Array position is the digit position: the listeners find boxes with indexOf, and
        // updateWeight puts the decimal point after index 2.
        arrEdtWeight = arrayOf(
            findViewById(R.id.edt_Weight1),
            findViewById(R.id.edt_Weight2),
            findViewById(R.id.edt_Weight3),
            findViewById(R.id.edt_Weight4)
        )

        arrEdtLines = arrayOf(
            findViewById(R.id.img_line1),
            findViewById(R.id.img_line2),
            findViewById(R.id.img_line3),
            findViewById(R.id.img_line4)
        )

        // Blinks the underline of the box at selectIdx every 700 ms by rescheduling itself until
        // it is removed when focus is lost or the screen is destroyed.
        runSelectAni = Runnable {
            arrEdtLines[selectIdx].isSelected = !arrEdtLines[selectIdx].isSelected
            timeHander.postDelayed(runSelectAni, 700)
        }

        // Gaining focus clears the box so its hint shows, starts the blink and records the box
        // index. Losing focus stops the blink and leaves the underline selected only if the box
        // holds text.
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            val hasFocusEditText = v as EditText

            if (hasFocus) {
                // Clearing reports count 0 to the text watcher, so it does not move focus forward.
                hasFocusEditText.setText("")
                timeHander.postDelayed(runSelectAni, 700)

                //키보드 올라올때 인덱스 설정
                selectIdx = arrEdtWeight.indexOf(hasFocusEditText)
                // The last box is the decimal digit, so the dot and unit images are highlighted
                // with it.
                if (selectIdx == 3) {
                    findViewById<ImageView>(R.id.img_dot).isSelected = true
                    findViewById<ImageView>(R.id.img_unit).isSelected = true
                }

                Log.d("hjh", "focus get!!!!")
            } else if (!hasFocus) {
                //키보드 내려가는 타입에 발생되는 이벤트
                arrEdtLines[selectIdx].isSelected = !(hasFocusEditText.text).isBlank()

                timeHander.removeCallbacks(runSelectAni)

                Log.d("hjh", "focus out!!!!")
            }
        }

        val textWatcher = object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            //한 글자가 입력되면 다음 EditText 로 포커스를 이동한다.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("hjh", "onTextChanged")
                // Only one character typed into an empty box counts. Example: typing '7' in box 1
                // gives before 0 and count 1, so box 2 gets focus. Box 3 has no next box, so focus
                // stays.
                if(before==0 && count==1) {
                    arrEdtLines[selectIdx].isSelected = true

                    if (selectIdx in 0..2) {
                        arrEdtWeight[selectIdx + 1].requestFocus()
                    }
                    Log.d("hjh", "onTextChanged move event")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        }

        // Delete in box 0 only clears its underline. Delete in boxes 1 and 2 empties the box and
        // moves back. Box 3 first clears its own digit and moves back only when already empty.
        val keyEventListener = View.OnKeyListener { view, keyCode, event ->
            Log.d("hjh", "keyCode:" + keyCode + " && event:" + event.keyCode + " ")
            val idx = arrEdtWeight.indexOf(view)
            if(KeyEvent.ACTION_DOWN==event.action && KeyEvent.KEYCODE_DEL==keyCode){
                arrEdtLines[idx].isSelected = false

                if((idx in 1..2)){
                    arrEdtWeight[idx].setText("")
                    arrEdtWeight[idx-1].requestFocus()
                } else if(idx==3){
                    //마지막 idx 이면서 빈경우-> before 로 이동
                    // 마지막 idx 이면서 존재할경우 현재 위치 값 삭제
                    if (arrEdtWeight[idx].text.isBlank()) {
                        Log.d(
                            "hjh",
                            "arrEdtWeight[idx].text.isBlank() :" + arrEdtWeight[idx].text.isBlank() + " ")
                        arrEdtWeight[idx-1].requestFocus()
                    } else if(!arrEdtWeight[idx].text.isBlank()) {
                        Log.d(
                            "hjh",
                            "arrEdtWeight[idx].text.isBlank() :" + arrEdtWeight[idx].text.isBlank() + " ")
                        Log.d("hjh", "keyCode ")
                        arrEdtWeight[idx].setText("")
                    }
                }

            }

            // Returning false lets the EditText go on to handle the key as usual.
            false
        }

        //Editor Action 가 발생이 되었을때 done 으로 설정 버튼을 누르면
        // IME_DONE 을 6으로 받아옴
        val actionListener = TextView.OnEditorActionListener { view, actionID, event ->
            //done 설정하여 val ID 값이 6일경우
            Log.d("hjh", "Editor actionID:" + actionID + " ..event:" + event)
            // Returning true for Done marks the action as handled; other actions fall through to
            // default handling.
            actionID == EditorInfo.IME_ACTION_DONE
        }



        // Listeners and hints go only to as many boxes as strEditText has characters, one box per
        // character.
        strEditText.withIndex().forEach { idxValue ->
            arrEdtWeight[idxValue.index].hint = idxValue.value.toString()
            arrEdtWeight[idxValue.index].onFocusChangeListener = focusListener
            arrEdtWeight[idxValue.index].addTextChangedListener(textWatcher)
            arrEdtWeight[idxValue.index].setOnKeyListener(keyEventListener)
            arrEdtWeight[idxValue.index].setOnEditorActionListener(actionListener)

            Log.d(
                "hjh",
                "idx:" + idxValue.index
            )
        }



        findViewById<Button>(R.id.btn_cancel).setOnClickListener{
            onBackPressed()
            overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out)
        }

        // Sends the weight with no check of the digits; blank boxes fall back to their hints in
        // updateWeight.
        findViewById<Button>(R.id.btn_modify).setOnClickListener{
            updateWeight()
        }
    }

    //update weight
    private fun updateWeight(){
        // Each box gives its typed text, or its hint if blank. Example: hints "0725" with '8'
        // typed in box 2 gives "078.5".
        val restService = HttpSendService.PortFactory.create()
        var strWeight: String = ""

        for (idx in arrEdtWeight.indices) {
            val charEdtText = when(arrEdtWeight[idx].text.isBlank()){
                true -> arrEdtWeight[idx].hint
                false-> arrEdtWeight[idx].text
            }
            Log.d("hjh","charEdtText:"+charEdtText)
            strWeight = strWeight + charEdtText
            if(idx==2){
                strWeight +="."
            }
        }

        Log.d("hjh","strWeight:"+strWeight)



        // The customer index and session key come from stored preferences and default to empty
        // strings.
        val objParams = CustomerModel().apply {
            custIdx = pref.getString("CustIdx", "")
            kgWeight = strWeight
            sessionKey = pref.getString("SessionKey", "")
        }

        // The request runs on the IO scheduler and its result is handled on the main thread, so
        // toasts and view lookups are done on the UI thread.
        restService.getWeightUpDate(objParams)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                weightData = it

                // A response with no status code is shown as a server problem and skips the status
                // handling.
                if (weightData?.statusCode == null) {
                    Toast.makeText(
                        this,
                        "서버에 문제가 있습니다.서버관리자에 문의하세요.",
                        Toast.LENGTH_SHORT
                    ).show()

                    return@subscribe
                }

                try {
                    // Status codes not listed here are ignored silently. "statOK" goes back by
                    // triggering the cancel button's click handler.
                    when (weightData?.statusCode) {
                        "ERROR" -> {
                            Toast.makeText(
                                this,
                                weightData?.statusValue as String,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "dataOK" -> {
                            Toast.makeText(
                                this, "서버 리턴타입이 잘못되었습니다.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "statOK" -> {
                            Toast.makeText(
                                this,
                                "몸무게가 정상적으로 변경되었습니다.",
                                Toast.LENGTH_SHORT
                            ).show()
                            findViewById<Button>(R.id.btn_cancel).callOnClick()
                        }

                        "UPDATE_SERVER", "ERROR_NEEDED_UPDATE" -> {
                            // Both update-related codes use the same intro exit path.
                            introMoveOut(this)
                        }

                        "ERROR_SESSION_KEY" -> {
                            sessionErrorOut(this)
                        }
                    }
                } catch (ex: Exception) {
                    // An exception in a branch, such as a statusValue that is not a String, is
                    // shown as a toast instead of reaching the subscriber.
                    Log.d("hjh + ", "Exception")
                    Toast.makeText(
                        this,
                        ex.message.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }, {
                // Network or parsing failures arrive here and show the throwable's message.
                Log.d("hjh", "Communication Error")
                Toast.makeText(
                    this,
                    it.message.toString(),
                    Toast.LENGTH_SHORT
                ).show()
            })

    }

    /**
     * On return to the screen, focuses the box at selectIdx if none is focused; the focus listener
     * then clears that box and restarts the blink.
     */
    override fun onResume() {
        super.onResume()

        var hasFocus: Boolean = false
        arrEdtWeight.forEach() {
            if (it.isFocused) hasFocus = true;
        }

        if(!hasFocus){
            arrEdtWeight[selectIdx].requestFocus()
        }
    }

    override fun onDestroy() {
        // Removes the pending blink so the self-posting runnable stops before the activity is torn
        // down.
        timeHander.removeCallbacks(runSelectAni)
        super.onDestroy()
    }
}
