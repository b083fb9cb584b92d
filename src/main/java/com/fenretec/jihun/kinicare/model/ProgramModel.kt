package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

data class ProgramModel(
    var CustIdx: String? = null,
    var SessionKey: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: ArrayList<Lists>? = null
){
    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException, so null or missing values fail on first access.
     */
    inner class Lists{
        lateinit var Activate: String
        lateinit var ProgCd: String
        lateinit var ProgCmt: String
        lateinit var ProgName: String
        lateinit var ProgStat: String
        lateinit var ProgType: String
        lateinit var TreatName: String
    }
}
