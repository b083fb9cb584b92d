/*
 * Maps a hospital memo response through Gson, with jsonValue holding one Lists entry per memo
 * alongside the session and status fields.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class HospMemoModel(
        @SerializedName("CustIdx") var custIdx:String?=null,
        @SerializedName("InstCd") var instCd:String?=null,
        @SerializedName("SessionKey") var sessionKey: String?=null,
        var statusValue: String?=null,
        var statusCode: String?=null,
        var jsonValue: ArrayList<HospMemoModel.Lists>? = null

) {

    /**
     * Reading a lateinit field throws if its key was missing from the JSON.
     */
    inner class Lists{
        @SerializedName("InstName") lateinit var instName:String  //병원이름
        @SerializedName("MemoCmt") lateinit var memoCmt: String  //내용
        @SerializedName("MemoDate") lateinit var memoDate: String  //날짜
        @SerializedName("MemoWriter") lateinit var memoWriter: String // 작성자

    }
}
