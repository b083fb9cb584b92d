/*
 * Holds allergy fields plus session data for a request, and a reply whose jsonValue splits
 * name/code pairs into disease and allergy lists.
 */
package com.fenretec.jihun.kinicare.model

import com.google.gson.annotations.SerializedName

data class AllergyDiseaseModel(
        @SerializedName("CustID") var custID: String? = null,
        @SerializedName("AllergyName") var allergyName: String? = null,
        @SerializedName("AllergyCmt") var allergyCmt: String? = null,
        @SerializedName("AllergyCd") var allergyCd: String? = null,
        @SerializedName("SessionKey") var sessionKey: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue: Lists? = null
    ) {
    inner class Lists {
        /**
         * Either list stays null when its key is missing from the JSON, so callers must check
         * before iterating.
         */
        @SerializedName("DiseaseInfo") var diseaseInfo: ArrayList<Info>? = null
        @SerializedName("AllergyInfo") var allergyInfo: ArrayList<Info>? = null
    }

    inner class Info {
        @SerializedName("Name") lateinit var name: String
        @SerializedName("Code") lateinit var code: String
    }
}
