/*
 * Gson fills the keyed fields by their JSON names, and matches statusValue, statusCode and
 * jsonValue by property name. jsonValue holds a list of Lists entries.
 */
package com.fenretec.jihun.kinicare.model

import com.google.gson.annotations.SerializedName

data class AdvertiseModel(@SerializedName("CustIdx") var custIdx:String? = null,
                          @SerializedName("InstCd") var instCd:String? = null,
                          @SerializedName("SolCd") var solCd:String? = null,
                          @SerializedName("SessionKey") var sessionKey:String? = null,
                          var statusValue : String? = null,
                          var statusCode : String? = null,
                          var jsonValue : ArrayList<Lists>? = null
) {

    /**
     * If the JSON omits any lateinit string or sends it as null, reading that property throws
     * UninitializedPropertyAccessException. The IsNew flags stay 0 when they are absent.
     */
    inner class Lists{
        @SerializedName("InstCd") lateinit var instCd:String
        @SerializedName("BgImg") lateinit var bgImg:String
        @SerializedName("IsNewReport") var isNewReport:Int = 0
        @SerializedName("IsNewPushMemo") var isNewPushMemo:Int = 0
        @SerializedName("IsNewNotice") var isNewNotice:Int = 0
        @SerializedName("ExpiryDate") lateinit var expiryDate:String
        @SerializedName("AdvCd") lateinit var advCd:String
        @SerializedName("AdvUrl") lateinit var advUrl:String
        @SerializedName("AdvTitle") lateinit var advTitle:String
        @SerializedName("MentYN") lateinit var mentYN:String
    }

}
