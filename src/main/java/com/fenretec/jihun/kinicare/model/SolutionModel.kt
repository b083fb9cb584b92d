package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

data class SolutionModel(
    var CustIdx         : String? = null,
    var func            : String? = null,
    var SolCd           : String? = null,
    var SessionKey      : String? = null,
    var statusValue     : String? = null,
    var statusCode      : String? = null,
    var jsonValue       : ArrayList<Lists>? = null
) {

    inner class Lists {
        /**
         * Reading any of these before assignment throws UninitializedPropertyAccessException,
         * unlike the nullable outer properties.
         */
        lateinit var SolCd     : String
        lateinit var SolName   : String
        lateinit var SolUrl    : String
    }
}
