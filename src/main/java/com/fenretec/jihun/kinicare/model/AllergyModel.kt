package com.fenretec.jihun.kinicare.model

data class AllergyModel(
        var CustIdx: String? = null,
        var AllergyName: String? = null,
        var AllergyCmt: String? = null,
        var AllergyCd: String? = null,
        var SessionKey: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue : ArrayList<Lists>? = null)
{
        /**
         * Inner class tied to an AllergyModel instance; reading either field before assignment
         * throws.
         */
        inner class Lists {
                lateinit var AllergyCd: String
                lateinit var AllergyName: String
        }
}
