package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

data class ExerPainModel(
        var CustIdx : String? = null,
        var InstCd : String? = null,
        var Exer_Num : String? = null,
        var Uncomfortable_Num : List<String>? = null,
        var SessionKey : String? = null,
        var statusValue : String? = null,
        var statusCode : String? = null,
        var jsonValue : ArrayList<Lists>? = null
) {
        /**
         * Inner, so each Lists keeps a reference to its ExerPainModel; CustID throws if read
         * unset.
         */
        inner class Lists {
                lateinit var CustID : String
        }
}
