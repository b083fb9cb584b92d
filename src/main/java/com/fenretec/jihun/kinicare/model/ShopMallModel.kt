package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

/**
 * Every property defaults to null, so an instance can be built with no arguments.
 */
data class ShopMallModel(
    var CustIdx         : String? = null,
    var MbNo            : String? = null,
    var CustName        : String? = null,
    var CustGender      : String? = null,
    var CustBirth       : String? = null,
    var CustPhone       : String? = null,
    var ShopSession     : String? = null,
    var MbKey           : String? = null,
    var SessionKey      : String? = null,
    var statusValue     : String? = null,
    var statusCode      : String? = null,
    var jsonValue       : ArrayList<Lists>?   = null
) {

    /**
     * Being inner, each Lists needs an enclosing ShopMallModel instance to exist.
     */
    inner class Lists {
        var CustIdx     : String? = null
        var MbNo        : String? = null
        var ShopSession : String? = null
    }
}
