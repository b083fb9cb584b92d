/*
 * Holds a Gson-mapped solution record keyed by CustIdx, SolCd and SessionKey, with entries under
 * jsonValue.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class SolutionModel(
    @SerializedName("CustIdx") var custIdx         : String? = null,
    var func            : String? = null,
    @SerializedName("SolCd") var solCd           : String? = null,
    @SerializedName("SessionKey") var sessionKey      : String? = null,
    var statusValue     : String? = null,
    var statusCode      : String? = null,
    var jsonValue       : ArrayList<Lists>? = null
) {

    inner class Lists {
        /**
         * Because these are lateinit, reading one that was never set throws
         * UninitializedPropertyAccessException instead of returning null.
         */
        @SerializedName("SolCd") lateinit var solCd     : String
        @SerializedName("SolName") lateinit var solName   : String
        @SerializedName("SolUrl") lateinit var solUrl    : String
    }
}
