package com.fenretec.jihun.kinicare.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fenretec.jihun.kinicare.R
import com.fenretec.jihun.kinicare.component.Type2DlgListAdapter

/**
 * Pop-up list with single or multiple selection; on confirm it passes the chosen indices to
 * confirmHandler.
 */
class Type2Dialog (context: Context): BaseDialogHelper() {

    var context: Context = context

    override val dialogView: View by lazy {
        LayoutInflater.from(this.context).inflate(R.layout.dialog_type2, null)
    }
    /**
     * Reading dialogView here inflates the layout during construction, so this must stay below the
     * context property or inflation would see it unset.
     */
    override val builder: AlertDialog.Builder = AlertDialog.Builder(this.context)
            .setView(dialogView)

    lateinit var arrValue: Array<String>
    lateinit var subject: String
    var isChecker: Boolean = false
    var isAllBtn: Boolean = false

    lateinit var confirmHandler: (ArrayList<Int>)->(Unit)
    lateinit var adapter: Type2DlgListAdapter

    lateinit var selectingItems:BooleanArray      //선택된 항목이 true/false 로 저장
    var selectingIdx = -1                    //최종 선택된 항목 표시

    fun create(): Type2Dialog{
        build()
        return this
    }
    fun defaultSetting(subject: String,                 // 차팅 제목
                               arrValue: Array<String>,     // 차트 데이터
                               isChecker: Boolean,          // 다중 선택 여부
                               isAllBtn: Boolean,           // 전체 선택 버튼의 활성화 여부
                               confirmFunc: (ArrayList<Int>) -> (Unit),    // 확인 버튼이 클릭될 때 실행할 함수 콜백 함수
                               initialSel: Array<Int>? = null)      // 리스트의 초기 선택 인덱스 (default = 선택 없음)
    {

        /***************** Cf. RecyclerView ************************
         recyvlcerView 설정하는 경우
         1) 추가한 라이브러리 화면에 띄울 것
         2) Adapter 할당 하기
         3) LayoutManager 할당 하기
         4) Adapter 와 관련된 리스너 달기
         ***********************************************************/

        dialogView.findViewById<TextView>(R.id.txvSub).text = subject      // 타이틀 변경
        this.subject = subject

        this.arrValue = arrValue         // 차트 데이터
        this.isChecker = isChecker          // 다중 선택 여부
        this.isAllBtn = isAllBtn              // 전체 선택 버튼의 활성화 여부
        this.confirmHandler = confirmFunc

        // One flag per item, all false at first. An index in initialSel that is negative or not
        // below arrValue.size throws at the loop below.
        this.selectingItems = BooleanArray(this.arrValue.size)
        // 취소버튼 비활성화
        dialogView.findViewById<Button>(R.id.btn_cancel).isSelected = false
        // 확인 버튼 활성화
        dialogView.findViewById<Button>(R.id.btn_confirm).isSelected = true

        // initialSel 값이 NULL 인 경우 선택 없음, 아닌 경우 해당 인덱스만 선택
        if (initialSel == null) {
            this.selectingIdx = -1
        } else {
            // Only one index in single mode goes to selectingIdx. Multi-select, or several indices
            // in single mode, sets flags instead; an empty array selects nothing.
            if (initialSel.size == 1 && isChecker == false)
                this.selectingIdx = initialSel[0]
            else if (!initialSel.isEmpty()){
                for (i in initialSel){
                    this.selectingItems[i] = true
                }
            }
        }

        // Copy so the adapter's edits never touch selectingItems, which holds the last confirmed
        // state that cancel restores.
        val sendItem = this.selectingItems.copyOf()

        // RecyclerView 내역 설정
        dialogView.findViewById<RecyclerView>(R.id.popuplistview).layoutManager = LinearLayoutManager(context)
        dialogView.findViewById<RecyclerView>(R.id.popuplistview).setHasFixedSize(true)
        this.adapter = Type2DlgListAdapter(context, arrValue, isChecker, isAllBtn, sendItem, selectingIdx)

        dialogView.findViewById<RecyclerView>(R.id.popuplistview).adapter = this.adapter

        // 취소 버튼 클릭하는 경우
        dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            // 현재 팝업창 빠져 나가기
            this.dialog?.dismiss()

            // 해당 작업에서 선택한 부분을 취소하여 원상태로 돌리기
            if (isChecker) {  //다중 선택의 경우 Adapter 데이터 아예 원상태로 초기화
                // Copy again so later edits don't alter the restored confirmed state.
                adapter.selectData = this.selectingItems.copyOf()
                adapter.notifyDataSetChanged()
            }
            else            //단일 선택의 경우 선택의 변경이 일어난 부분만 원상태 변경 시켜줌
                adapter.oneViewChanged(this.selectingIdx)
        }
        dialogView.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // 현재 팝업창 빠져 나가기
            this.dialog?.dismiss()
            // 선택한 부분에 대하여 배열 인덱스 송출
            var retIndexArr = ArrayList<Int>()

            if (isChecker) {
                val selectData = adapter.selectData
                // If the adapter has no selectData, the handler gets an empty list and the
                // confirmed state is kept.
                if (selectData != null) {
                    this.selectingItems = selectData.copyOf()
                    for (i in selectData.indices)
                        // Indices are added in ascending order, e.g. flags [F,T,T] give [1,2].
                        if (selectData[i])
                            retIndexArr.add(i)
                }
            }
            else {
                // Single mode always sends exactly one element, the adapter's current position.
                selectingIdx = adapter.selectPos
                retIndexArr.add(selectingIdx)
            }
            // 확인버튼 클릭 확인 함수 확인하여 실행
            this.confirmHandler(retIndexArr)
        }
    }
}
