package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

/**
 * Only constructor properties take part in equals, hashCode and copy. All of them are vars, so
 * changing one after the object is used as a map key or set entry changes its hash.
 */
data class OrderModel(
    var MbNo: String? = null,
    var ItId: String? = null,
    var SwDirect: String? = null,
    var IoType: String? = null,
    var IoId: String? = null,
    var IoValue: String? = null,
    var CtQty: String? = null,
    var ShopSession: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: Lists? = null
) {

    /**
     * As an inner class, each instance keeps a reference to an OrderModel and can only be created
     * through one. It is not a data class, so equality is by identity.
     */
    inner class Lists {
        var AdAddr1: String? = null
        var AdAddr2: String? = null
        var AdJibeon: String? = null
        var AdZip1: String? = null
        var AdZip2: String? = null
        var CtId: String? = null
        var CouponList: ArrayList<Coupon>? = null
        var CtPrice: String? = null
        var ItId: String? = null
        var It4: String? = null
        var It5: String? = null
        var It6: String? = null
        var It7: String? = null
        var It8: String? = null
        var It9: String? = null
        var It10: String? = null
        var ItName: String? = null
        var MbNo: String? = null
        var MbName: String? = null
        var MbHp: String? = null
        var ShopSession: String? = null
        var PaymentStatMent: String? = null
        var ManagementDate: String? = null
        var FirstDeliveryDate: String? = null
        var SendCost: String? = null
        var TotPrice: String? = null
        var ItImg1: String? = null
    }

    /**
     * Also an inner class that compares by identity.
     */
    inner class Coupon {
        var cp_id: String? = null
        var cp_subject: String? = null
        var cp_method: String? = null
        var cp_target: String? = null
        var cp_start: String? = null
        var cp_end: String? = null
        var cp_type: String? = null
        var cp_price: String? = null
        var cp_trunc: String? = null
        var cp_mininum: String? = null
        var cp_maximum: String? = null
        var cz_id: String? = null
        var od_id: String? = null
        var mb_id: String? = null
        var cp_no: String? = null
        var cp_datetime: String? = null
        var mb_no: String? = null
    }
}
