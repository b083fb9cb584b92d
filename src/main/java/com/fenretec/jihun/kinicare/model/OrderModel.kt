/*
 * Describes one order as Gson maps it to and from JSON. The annotated top-level properties take
 * PascalCase keys such as MbNo or CtQty, while jsonValue nests a Lists object with address, price
 * and delivery fields and a list of Coupon entries. Every property is a nullable var defaulting to
 * null, so a key absent from the JSON leaves its property null.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class OrderModel(
    @SerializedName("MbNo") var mbNo: String? = null,
    @SerializedName("ItId") var itId: String? = null,
    @SerializedName("SwDirect") var swDirect: String? = null,
    @SerializedName("IoType") var ioType: String? = null,
    @SerializedName("IoId") var ioId: String? = null,
    @SerializedName("IoValue") var ioValue: String? = null,
    @SerializedName("CtQty") var ctQty: String? = null,
    @SerializedName("ShopSession") var shopSession: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: Lists? = null
) {

    inner class Lists {
        @SerializedName("AdAddr1") var adAddr1: String? = null
        @SerializedName("AdAddr2") var adAddr2: String? = null
        @SerializedName("AdJibeon") var adJibeon: String? = null
        @SerializedName("AdZip1") var adZip1: String? = null
        @SerializedName("AdZip2") var adZip2: String? = null
        @SerializedName("CtId") var ctId: String? = null
        @SerializedName("CouponList") var couponList: ArrayList<Coupon>? = null
        @SerializedName("CtPrice") var ctPrice: String? = null
        @SerializedName("ItId") var itId: String? = null
        @SerializedName("It4") var it4: String? = null
        @SerializedName("It5") var it5: String? = null
        @SerializedName("It6") var it6: String? = null
        @SerializedName("It7") var it7: String? = null
        @SerializedName("It8") var it8: String? = null
        @SerializedName("It9") var it9: String? = null
        @SerializedName("It10") var it10: String? = null
        @SerializedName("ItName") var itName: String? = null
        @SerializedName("MbNo") var mbNo: String? = null
        @SerializedName("MbName") var mbName: String? = null
        @SerializedName("MbHp") var mbHp: String? = null
        @SerializedName("ShopSession") var shopSession: String? = null
        @SerializedName("PaymentStatMent") var paymentStatMent: String? = null
        @SerializedName("ManagementDate") var managementDate: String? = null
        @SerializedName("FirstDeliveryDate") var firstDeliveryDate: String? = null
        @SerializedName("SendCost") var sendCost: String? = null
        @SerializedName("TotPrice") var totPrice: String? = null
        @SerializedName("ItImg1") var itImg1: String? = null
    }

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
