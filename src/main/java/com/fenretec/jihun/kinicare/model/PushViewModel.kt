/*
 * Holds pushed messages fetched for a customer as Gson-mapped JSON, with identifiers and session
 * key under their @SerializedName keys, status fields and jsonValue bound by their own names, and
 * one Lists entry per message.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

// 푸시 가져오기
data class PushViewModel(

        @SerializedName("CustIdx") var custIdx: String?=null,
        @SerializedName("InstCd") var instCd: String?=null,
        @SerializedName("SessionKey") var sessionKey: String?=null,
        var statusValue: String?=null,
        var statusCode: String?=null,
        var jsonValue: ArrayList<Lists>? = null
) {
    /**
     * A key missing from a message row leaves that lateinit property unset, and reading it then
     * throws.
     */
    inner class Lists{
        // 조직명
        @SerializedName("InstName") lateinit var instName : String

        // 메시지
        @SerializedName("MsgContent") lateinit var msgContent : String

        // 메시지 제목
        @SerializedName("MsgTitle") lateinit var msgTitle : String

        // 푸쉬 id
        @SerializedName("MutriID") lateinit var mutriID : String

        // 푸쉬 보낸 시간
        @SerializedName("SendTime") lateinit var sendTime : String
    }
}
