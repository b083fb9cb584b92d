/*
 * Maps a customer/session request and the server's agreement reply to and from JSON through Gson,
 * using the capitalized keys named in each annotation.
 */
package com.fenretec.jihun.kinicare.model

import com.google.gson.annotations.SerializedName

data class AgreementModel(
        @SerializedName("CustIdx") var custIdx: String? = null,
        @SerializedName("SessionKey") var sessionKey: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue : ArrayList<Lists>? = null)
{
        /**
         * One agreement record; reading a field whose key was absent from the parsed JSON throws,
         * since lateinit has no default.
         */
        inner class Lists {
                @SerializedName("AgreeCd") lateinit var agreeCd: String
                @SerializedName("AgreeType") lateinit var agreeType: String
                @SerializedName("AgreeSub") lateinit var agreeSub: String
                @SerializedName("AgreeUrl") lateinit var agreeUrl : String
                @SerializedName("AgreeDate") lateinit var agreeDate : String
                @SerializedName("AgreeVersion") lateinit var agreeVersion : String
                @SerializedName("AgreeOrder") lateinit var agreeOrder : String
        }
}
