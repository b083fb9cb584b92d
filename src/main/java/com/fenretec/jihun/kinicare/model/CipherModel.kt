/*
 * Gson-mapped model carrying a customer index, a func name, a device token, session key and
 * ParamData string, plus status fields and a jsonValue list whose entries each wrap one ParamData
 * string.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class CipherModel(
        @SerializedName("CustIdx") var custIdx : String? = null,
        var func : String? = null,
        @SerializedName("DeviceTok") var deviceTok : String? = null,
        @SerializedName("ParamData") var paramData : String? = null,
        @SerializedName("SessionKey") var sessionKey : String? = null,
        var statusValue : String? = null,
        var statusCode : String? = null,
        var jsonValue : ArrayList<CipherModel.Lists>? = null
){
    inner class Lists
    {
        // Reading this before assignment throws UninitializedPropertyAccessException, since it is
        // lateinit.
        @SerializedName("ParamData") lateinit var paramData: String
    }
}
