/*
 * Holds a customer and shop-session record for Gson, which maps each annotated property to its
 * JSON key. Every property is nullable and defaults to null, so a key absent from the JSON leaves
 * its value null.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class ShopMallModel(
    @SerializedName("CustIdx") var custIdx         : String? = null,
    @SerializedName("MbNo") var mbNo            : String? = null,
    @SerializedName("CustName") var custName        : String? = null,
    @SerializedName("CustGender") var custGender      : String? = null,
    @SerializedName("CustBirth") var custBirth       : String? = null,
    @SerializedName("CustPhone") var custPhone       : String? = null,
    @SerializedName("ShopSession") var shopSession     : String? = null,
    @SerializedName("MbKey") var mbKey           : String? = null,
    @SerializedName("SessionKey") var sessionKey      : String? = null,
    var statusValue     : String? = null,
    var statusCode      : String? = null,
    var jsonValue       : ArrayList<Lists>?   = null
) {

    /**
     * Each jsonValue entry reads only the CustIdx, MbNo and ShopSession keys.
     */
    inner class Lists {
        @SerializedName("CustIdx") var custIdx     : String? = null
        @SerializedName("MbNo") var mbNo        : String? = null
        @SerializedName("ShopSession") var shopSession : String? = null
    }
}
