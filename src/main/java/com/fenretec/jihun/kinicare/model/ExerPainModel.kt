/*
 * Carries a customer's exercise and uncomfortable numbers with a session key, mapped to JSON by
 * Gson, and receives any returned rows as Lists objects in jsonValue.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class ExerPainModel(
        @SerializedName("CustIdx") var custIdx : String? = null,
        @SerializedName("InstCd") var instCd : String? = null,
        @SerializedName("Exer_Num") var exer_Num : String? = null,
        @SerializedName("Uncomfortable_Num") var uncomfortable_Num : List<String>? = null,
        @SerializedName("SessionKey") var sessionKey : String? = null,
        var statusValue : String? = null,
        var statusCode : String? = null,
        var jsonValue : ArrayList<Lists>? = null
) {
        inner class Lists {
                @SerializedName("CustID") lateinit var custID : String
        }
}
