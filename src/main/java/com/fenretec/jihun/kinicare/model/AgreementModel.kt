package com.fenretec.jihun.kinicare.model

data class AgreementModel(
        var CustIdx: String? = null,
        var SessionKey: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue : ArrayList<Lists>? = null)
{
        /**
         * Inner class, so each entry holds a reference to an AgreementModel instance; its lateinit
         * fields throw if read before being assigned.
         */
        inner class Lists {
                lateinit var AgreeCd: String
                lateinit var AgreeType: String
                lateinit var AgreeSub: String
                lateinit var AgreeUrl : String
                lateinit var AgreeDate : String
                lateinit var AgreeVersion : String
                lateinit var AgreeOrder : String
        }
}
