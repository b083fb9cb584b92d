package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

data class HospMemoModel(
        var CustIdx:String?=null,
        var InstCd:String?=null,
        var SessionKey: String?=null,
        var statusValue: String?=null,
        var statusCode: String?=null,
        var jsonValue: ArrayList<HospMemoModel.Lists>? = null

) {

    inner class Lists{
        /**
         * Reading any of these lateinit fields before assignment throws
         * UninitializedPropertyAccessException rather than returning null.
         */
        lateinit var InstName:String  //병원이름
        lateinit var MemoCmt: String  //내용
        lateinit var MemoDate: String  //날짜
        lateinit var MemoWriter: String // 작성자

    }
}
