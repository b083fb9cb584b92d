/*
 * Maps a customer's push-notification consent settings to and from JSON through Gson, binding each
 * annotated property to the key in its @SerializedName, while statusValue, statusCode and
 * jsonValue bind by their own names and jsonValue carries the per-customer rows.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

/**
 * 푸시 서비스 동의 여부에 관한 json
 */
data class PushInfoModel(

        @SerializedName("CustIdx") var custIdx : String?=null,
        @SerializedName("InstCd") var instCd : String?=null,

        @SerializedName("InfoPush") var infoPush : String?=null,
        @SerializedName("Push_AgreeCd") var push_AgreeCd : String?=null,

        @SerializedName("ReportPush") var reportPush : String?=null,
        @SerializedName("SchedulePush") var schedulePush : String?=null,

        var statusValue: String?=null,
        var statusCode: String?=null,

        @SerializedName("SessionKey") var sessionKey: String?=null,
        var jsonValue: ArrayList<Lists>? = null) {

    /**
     * Each row repeats the four consent flags keyed by CustID; a key absent from the JSON leaves
     * its lateinit property unset, so reading it throws UninitializedPropertyAccessException.
     */
    inner class Lists{
        @SerializedName("CustID") lateinit var custID : String

        @SerializedName("InfoPush") lateinit var infoPush : String
        @SerializedName("Push_AgreeCd") lateinit var push_AgreeCd : String
        @SerializedName("ReportPush") lateinit var reportPush : String
        @SerializedName("SchedulePush") lateinit var schedulePush : String

    }
}
