/*
 * Carries CustIdx and SessionKey with the status fields and a jsonValue array of program rows for
 * Gson. The unannotated properties map to JSON keys of the same name.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class ProgramModel(
    @SerializedName("CustIdx") var custIdx: String? = null,
    @SerializedName("SessionKey") var sessionKey: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: ArrayList<Lists>? = null
){
    inner class Lists{
        /**
         * Because these properties are lateinit, a row whose JSON lacks a key leaves that property
         * unset, and reading it then throws UninitializedPropertyAccessException.
         */
        @SerializedName("Activate") lateinit var activate: String
        @SerializedName("ProgCd") lateinit var progCd: String
        @SerializedName("ProgCmt") lateinit var progCmt: String
        @SerializedName("ProgName") lateinit var progName: String
        @SerializedName("ProgStat") lateinit var progStat: String
        @SerializedName("ProgType") lateinit var progType: String
        @SerializedName("TreatName") lateinit var treatName: String
    }
}
