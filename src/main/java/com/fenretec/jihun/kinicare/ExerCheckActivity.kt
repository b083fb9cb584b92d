/*
 * Asks, after an exercise page, whether the user felt pain, and either reports the chosen pain
 * spots to the server or moves on through the page sequence. The isFirstMent flag switches one
 * screen between a yes/no prompt and a five-button pain picker. displayPage redraws the screen for
 * the current flag and binds the yes, no and title-bar handlers again each time. The page index,
 * exercise number and page list arrive as intent extras. They are passed on to ExerIntroActivity,
 * with the index advanced by one.
 */
package com.fenretec.jihun.kinicare

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.fenretec.jihun.kinicare.component.HttpSendService
import com.fenretec.jihun.kinicare.model.ExerPainModel
import com.fenretec.jihun.kinicare.model.exerciseList

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ExerCheckActivity : BaseActivity() {

    /**
     * Index of the page just finished within exerpageList; it is read from the currentIdx extra
     * and defaults to 0.
     */
    var curIdx:Int = 0
    var exerciseNum:String? = null
    var exerpageList:ArrayList<exerciseList>? = null

    // 아픈 곳 버튼 리스트
    lateinit var arrBtnPain:Array<Button>
    // 첫 안내 화면 표시 여부
    var isFirstMent:Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setStatusBar(R.color.colorBlackBtn)
        setContentView(R.layout.activity_exer_check)

        // This runs while isFirstMent is still true, so only the prompt branch is drawn. That
        // branch does not read arrBtnPain, which is assigned just below; the picker branch reads
        // it only from click handlers that fire later.
        displayPage()

        // 아픈 곳 버튼 배열 생성
        arrBtnPain = arrayOf(
            findViewById<Button>(R.id.btn_pain_01),
            findViewById<Button>(R.id.btn_pain_02),
            findViewById<Button>(R.id.btn_pain_03),
            findViewById<Button>(R.id.btn_pain_04),
            findViewById<Button>(R.id.btn_pain_05)
        )

        curIdx = intent.getIntExtra("currentIdx", 0)
        exerciseNum = intent.getStringExtra("exerciseNum")
        exerpageList = intent.getParcelableArrayListExtra("exerpageList")

        // When the list is absent lastIdx is 0, and because curIdx == 0 is tested first, index 0
        // still gets the first image.
        var lastIdx:Int = if (exerpageList != null) exerpageList!!.size - 1 else 0
        // Picks the prompt image by position: with four pages lastIdx is 3, so index 0 gives
        // img_health_pain_01, index 3 gives img_health_pain_03, and indices 1 and 2 give
        // img_health_pain_02.
        val painImg = if ( curIdx == 0 ) "img_health_pain_01" else if ( curIdx == lastIdx ) "img_health_pain_03" else "img_health_pain_02"
        // The drawable is looked up by name at runtime, so all three names above must exist as
        // drawable resources.
        val resourceId = resources.getIdentifier(painImg, "drawable", packageName)
        findViewById<ImageView>(R.id.img_pain_ment).setImageResource(resourceId)

        for (painIdx in arrBtnPain.indices) {
            var btnPainOne = arrBtnPain[painIdx]
            // 태그를 1부터 시작
            // ex) painIdx가 0 일때(인덱스) , btnPainOne.tag = 1
            btnPainOne.tag = painIdx + 1
            // Each tap toggles only that button, so any number of the five can be selected at
            // once; sendPainData reads this selection state.
            arrBtnPain[painIdx].setOnClickListener { v: View? -> v!!.isSelected = !v.isSelected }
        }

        Log.d("hjh", "exerpageList:" + exerpageList?.get(0)?.type)
        Log.d("hjh", "isFirstMent:$isFirstMent")
        Log.d("hjh", "exerpageList:" + exerpageList?.get(0)?.type)
    }

    private fun displayPage() {
        // The visibility, the yes/no highlight, the title bar and the click handlers are all set
        // on every call, replacing those from the previous state.
        if ( isFirstMent ) {
            findViewById<ConstraintLayout>(R.id.lay_pain_detail).visibility = View.GONE
            findViewById<ImageView>(R.id.img_pain_ment).visibility = View.VISIBLE

            // In the prompt state no is shown selected and yes is not; the picker branch below
            // reverses this.
            findViewById<Button>(R.id.btn_pain_yes).isSelected = !isFirstMent
            findViewById<Button>(R.id.btn_pain_no).isSelected = isFirstMent


            findViewById<Button>(R.id.btn_pain_yes).setOnClickListener {
                isFirstMent = false
                displayPage()
            }

            findViewById<Button>(R.id.btn_pain_no).setOnClickListener {
                nextPageMoving()
            }
            // Back from the prompt leaves for the exercise main screen, while back from the picker
            // only returns to the prompt.
            createTitleBar("체크", View.OnClickListener {
                exerMainBack()
            })
        } else {

            findViewById<ConstraintLayout>(R.id.lay_pain_detail).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_pain_ment).visibility = View.GONE

            findViewById<Button>(R.id.btn_pain_yes).isSelected = !isFirstMent
            findViewById<Button>(R.id.btn_pain_no).isSelected = isFirstMent

            findViewById<Button>(R.id.btn_pain_yes).setOnClickListener {

                // Yes in the picker state needs at least one pain spot; otherwise a toast asks for
                // one and nothing is sent.
                var isAnySelected = arrBtnPain.any { it.isSelected == true }
                if ( !isAnySelected ) {
                    var ment = "아픈곳을 선택해주세요."
                    Toast.makeText(this,ment,Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                sendPainData()

            }

            findViewById<Button>(R.id.btn_pain_no).setOnClickListener {
                nextPageMoving()
            }
            // Returning to the prompt keeps the activity, so pain buttons already toggled stay
            // selected if the picker is opened again.
            createTitleBar("부작용 확인", View.OnClickListener {
                isFirstMent = true
                displayPage()
            })
        }
    }

    // 운동 통증 데이터 전송
    private fun sendPainData() {
        var service = HttpSendService.PortFactory.create()
        var painModel = ExerPainModel()

        // 세션키, 로그인 정보(회원번호, InstCd)
        painModel.sessionKey = pref.getString("SessionKey", "")
        painModel.custIdx = pref.getString("CustIdx", "")
        painModel.instCd = pref.getString("InstCd", "")
         // 선택한 아픈 곳 결과 저장
        painModel.uncomfortable_Num =  arrBtnPain.filter { it.isSelected }.map { it.tag.toString() }
         // 운동 번호
        painModel.exer_Num = exerciseNum

        // 서버로 전송
        service.sendPainData(painModel)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // The request runs on an IO thread and results arrive on the main thread, so the
                // toasts and screen changes here run on the UI thread. A missing response or
                // status code shows a generic server error and stops.
                if ( it?.statusCode ==  null) {
                    var ment = "서버에 문제가 있습니다.서버관리자에 문의하세요."
                    Toast.makeText(this,ment,Toast.LENGTH_SHORT).show()
                    return@subscribe
                }
                try {
                    when (it.statusCode) {
                        "statOK" -> {
                            // On statOK the user is told to stop exercising and see the doctor,
                            // and the flow returns to the main screen instead of moving to the
                            // next page.
                            var ment = "운동을 중단하시고, 담당의와 문의하세요."
                            Toast.makeText(this,ment,Toast.LENGTH_SHORT).show()


                            exerMainBack()

                        }
                        "dataOK" -> {
                            // On dataOK only a toast is shown, and the picker stays open.
                            var ment = "서버 리턴타입이 잘못되었습니다."
                            Toast.makeText(this,ment,Toast.LENGTH_SHORT).show()
                        }
                        "UPDATE_SERVER", "ERROR_NEEDED_UPDATE" -> {
                            introMoveOut(this)
                        }
                        "ERROR_SESSION_KEY" -> {
                            sessionErrorOut(this)
                        }
                        "ERROR" -> {
                            // The server's statusValue is shown as the message; if it is null, !!
                            // throws, and the catch below shows the exception message instead.
                            Toast.makeText(this, it.statusValue!!, Toast.LENGTH_SHORT).show()
                        }
                        else -> {

                        }
                    }

                } catch (e:Exception) {
                    Log.d("hjh + ", "Exception")
                    Toast.makeText( this,
                                    e.message.toString(),
                                    Toast.LENGTH_SHORT).show()
                }
            } , {
                // Network or conversion failures land here and show the throwable's message; the
                // picker stays bound, so yes can be pressed again.
                Log.d("hjh", "Communication Error")
                Toast.makeText( this,
                                it.message.toString(),
                                Toast.LENGTH_SHORT).show()
            })
    }

    private fun nextPageMoving() {
        // Moves past the finished page: with three pages, leaving index 2 gives 3, which equals
        // the size, so the exercise ends with a closing toast and the main screen. When
        // exerpageList is null the size check is never true, so the intro screen is always
        // started.
        curIdx += 1
        Log.d("hjh", "exerpageList:${exerpageList?.size}....nextIdx:$curIdx")
        if ( exerpageList?.size == curIdx ) {
            var ment = "수고하셨습니다."
            Toast.makeText(this,ment,Toast.LENGTH_SHORT).show()
            exerMainBack()
            return
        }

        var intent = Intent(this, ExerIntroActivity::class.java)
        intent.putExtra("currentIdx", curIdx)
        intent.putExtra("exerciseNum", exerciseNum)
        intent.putParcelableArrayListExtra("exerpageList", exerpageList)
        startActivity(intent)
        // Finishing here keeps the page chain from piling up on the back stack.
        finish()
    }

    private fun exerMainBack() {
        var intent = Intent(this, ExerciseMainActivity::class.java)
        // CLEAR_TOP removes the activities above an existing ExerciseMainActivity in the task so
        // that it comes to the front; this activity is finished as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }
}
