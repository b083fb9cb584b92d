package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

// 푸시 가져오기
data class PushViewModel(

        var CustIdx: String?=null,
        var InstCd: String?=null,
        var SessionKey: String?=null,
        var statusValue: String?=null,
        var statusCode: String?=null,
        var jsonValue: ArrayList<Lists>? = null
) {
    /**
     * Inner class, so it needs an enclosing PushViewModel; its lateinit fields throw
     * UninitializedPropertyAccessException if read before being set.
     */
    inner class Lists{
        // 조직명
        lateinit var InstName : String

        // 메시지
        lateinit var MsgContent : String

        // 메시지 제목
        lateinit var MsgTitle : String

        // 푸쉬 id
        lateinit var MutriID : String

        // 푸쉬 보낸 시간
        lateinit var SendTime : String
    }
}
