/*
 * Holds request fields and a response for education items, mapped to JSON by Gson, with the
 * returned entries held in jsonValue as Lists objects.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class EducateModel(
        @SerializedName("CustIdx") var custIdx : String? = null,
        @SerializedName("EduType") var eduType : String? = null,
        @SerializedName("SessionKey") var sessionKey : String? = null,
        var statusValue : String? = null,
        var statusCode : String? = null,
        var jsonValue: ArrayList<Lists>? = null
) {
    inner class Lists {
        /**
         * Each lateinit property stays unset if its JSON key is absent, and reading it then
         * throws.
         */
        @SerializedName("EduCd") lateinit var eduCd : String
        @SerializedName("EduType") lateinit var eduType : String
        @SerializedName("EduName") lateinit var eduName : String
        @SerializedName("EduUrl") lateinit var eduUrl : String
        @SerializedName("EduImg") lateinit var eduImg : String
    }
}
