package com.fenretec.jihun.kinicare.model

data class AllergyDiseaseModel(
        var CustID: String? = null,
        var AllergyName: String? = null,
        var AllergyCmt: String? = null,
        var AllergyCd: String? = null,
        var SessionKey: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue: Lists? = null
    ) {
    inner class Lists {
        /**
         * Either list may be null.
         */
        var DiseaseInfo: ArrayList<Info>? = null
        var AllergyInfo: ArrayList<Info>? = null
    }

    /**
     * Used by both lists; reading Name or Code before assignment throws.
     */
    inner class Info {
        lateinit var Name: String
        lateinit var Code: String
    }
}
