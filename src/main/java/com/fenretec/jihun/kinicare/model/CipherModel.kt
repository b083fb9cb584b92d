package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

data class CipherModel(
        var CustIdx : String? = null,
        var func : String? = null,
        var DeviceTok : String? = null,
        var ParamData : String? = null,
        var SessionKey : String? = null,
        var statusValue : String? = null,
        var statusCode : String? = null,
        var jsonValue : ArrayList<CipherModel.Lists>? = null
){
    /**
     * As an inner class, each Lists holds its outer CipherModel; reading ParamData before it is
     * set throws.
     */
    inner class Lists
    {
        lateinit var ParamData: String
    }
}
