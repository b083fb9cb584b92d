/*
 * Same request fields as the allergy-disease model but keyed by CustIdx, with a reply listing
 * allergies as code/name entries in jsonValue.
 */
package com.fenretec.jihun.kinicare.model

import com.google.gson.annotations.SerializedName

/**
 * Unannotated fields such as statusCode and jsonValue use their property names as JSON keys.
 */
data class AllergyModel(
        @SerializedName("CustIdx") var custIdx: String? = null,
        @SerializedName("AllergyName") var allergyName: String? = null,
        @SerializedName("AllergyCmt") var allergyCmt: String? = null,
        @SerializedName("AllergyCd") var allergyCd: String? = null,
        @SerializedName("SessionKey") var sessionKey: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue : ArrayList<Lists>? = null)
{
        inner class Lists {
                @SerializedName("AllergyCd") lateinit var allergyCd: String
                @SerializedName("AllergyName") lateinit var allergyName: String
        }
}
