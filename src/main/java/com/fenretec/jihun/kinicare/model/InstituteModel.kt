/*
 * Holds institute data that Gson maps from JSON, with each @SerializedName giving the JSON key for
 * its property. The constructor fields describe one institute plus a session key. statusValue,
 * statusCode and jsonValue have no annotation, so they bind to JSON keys spelled like the Kotlin
 * names. jsonValue carries a list of Lists entries that repeat the institute fields without the
 * session key.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

/**
 * Class: InstituteModel
 * Function: 병원이나 센터 정보를 받아오는 모델 클래스
 */

data class InstituteModel(
        @SerializedName("InstCd") var instCd: String? = null,
        @SerializedName("InstName") var instName: String? = null,
        @SerializedName("NationCd") var nationCd: String? = null,
        @SerializedName("InstType") var instType: String? = null,
        @SerializedName("InstAddr") var instAddr: String? = null,
        @SerializedName("InstPhone") var instPhone: String? = null,
        @SerializedName("InstAuthCd") var instAuthCd: String? = null,
        @SerializedName("InstAuthDate") var instAuthDate: String? = null,
        @SerializedName("SessionKey") var sessionKey: String? = null,

        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue: ArrayList<Lists>? = null) {

    /**
     * InnerClass: Lists
     * Function: 병원이나 센터 정보 리스트 클래스
     */

    inner class Lists {
        /**
         * These are lateinit non-null Strings, so reading one that was never assigned throws
         * UninitializedPropertyAccessException. A key missing from the JSON therefore shows up
         * when the property is read, not when it is parsed.
         */
        @SerializedName("InstCd") lateinit var instCd: String
        @SerializedName("InstName") lateinit var instName: String
        @SerializedName("NationCd") lateinit var nationCd: String
        @SerializedName("InstType") lateinit var instType: String
        @SerializedName("InstAddr") lateinit var instAddr: String
        @SerializedName("InstPhone") lateinit var instPhone: String
        @SerializedName("InstAuthCd") lateinit var instAuthCd: String
        @SerializedName("InstAuthDate") lateinit var instAuthDate: String
    }
}
