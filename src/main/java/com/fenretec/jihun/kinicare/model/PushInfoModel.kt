package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

/**
 * 푸시 서비스 동의 여부에 관한 json
 */
data class PushInfoModel(

        var CustIdx : String?=null,
        var InstCd : String?=null,

        var InfoPush : String?=null,
        var Push_AgreeCd : String?=null,

        var ReportPush : String?=null,
        var SchedulePush : String?=null,

        var statusValue: String?=null,
        var statusCode: String?=null,

        var SessionKey: String?=null,
        var jsonValue: ArrayList<Lists>? = null) {

    /**
     * Inner class: each Lists is created from, and keeps a reference to, a PushInfoModel.
     */
    inner class Lists{
        /**
         * Reading any of these before assignment throws UninitializedPropertyAccessException.
         */
        lateinit var CustID : String

        lateinit var InfoPush : String
        lateinit var Push_AgreeCd : String
        lateinit var ReportPush : String
        lateinit var SchedulePush : String

    }
}
