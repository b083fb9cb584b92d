package com.fenretec.jihun.kinicare.model

data class AdvertiseModel(var CustIdx:String? = null,
                          var InstCd:String? = null,
                          var SolCd:String? = null,
                          var SessionKey:String? = null,
                          var statusValue : String? = null,
                          var statusCode : String? = null,
                          var jsonValue : ArrayList<Lists>? = null
) {

    inner class Lists{
        /**
         * Reading any lateinit field before it is assigned throws
         * UninitializedPropertyAccessException, while the Int flags default to 0.
         */
        lateinit var InstCd:String
        lateinit var BgImg:String
        var IsNewReport:Int = 0
        var IsNewPushMemo:Int = 0
        var IsNewNotice:Int = 0
        lateinit var ExpiryDate:String
        lateinit var AdvCd:String
        lateinit var AdvUrl:String
        lateinit var AdvTitle:String
        lateinit var MentYN:String
    }

}
