/*
 * Maps order-list JSON to Kotlin properties through Gson @SerializedName keys, with member number,
 * order id and shop session at the top level plus a status pair and a list of order entries
 * carrying order, address, price and delivery fields. The generated equals, hashCode, copy and
 * toString cover only the six constructor properties.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class OrderListModel(
        @SerializedName("MbNo") var mbNo: String? = null,
        @SerializedName("OdId") var odId: String? = null,
        @SerializedName("ShopSession") var shopSession: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue: ArrayList<Lists>? = null
) {
    inner class Lists {
        @SerializedName("CpSubject") var cpSubject: String? = null
        /**
         * Nullable Boolean, so an absent key stays distinct from an explicit false.
         */
        @SerializedName("IsVirtualAcc") var isVirtualAcc: Boolean? = null
        @SerializedName("ItImg1") var itImg1: String? = null
        @SerializedName("ItName") var itName: String? = null
        @SerializedName("MbNo") var mbNo: String? = null
        @SerializedName("NoTid") var noTid: String? = null
        @SerializedName("OdAddr1") var odAddr1: String? = null
        @SerializedName("OdAddr2") var odAddr2: String? = null
        @SerializedName("OdAppNo") var odAppNo: String? = null
        @SerializedName("OdBAddr1") var odBAddr1: String? = null
        @SerializedName("OdBAddr2") var odBAddr2: String? = null
        @SerializedName("OdBHp") var odBHp: String? = null
        @SerializedName("OdBName") var odBName: String? = null
        @SerializedName("OdBZip1") var odBZip1: String? = null
        @SerializedName("OdBZip2") var odBZip2: String? = null
        /**
         * Prices here and in OdReceiptPrice are text, so sums or comparisons need parsing first:
         * as strings, "9000" sorts after "12000".
         */
        @SerializedName("OdCartPrice") var odCartPrice: String? = null
        @SerializedName("OdDeliveryDueDate") var odDeliveryDueDate: String? = null
        @SerializedName("OdDeliveryLastDate") var odDeliveryLastDate: String? = null
        @SerializedName("OdHp") var odHp: String? = null
        @SerializedName("OdId") var odId: String? = null
        @SerializedName("OdMemo") var odMemo: String? = null
        @SerializedName("OdName") var odName: String? = null
        @SerializedName("OdReceiptPrice") var odReceiptPrice: String? = null
        @SerializedName("OdReceiptTime") var odReceiptTime: String? = null
        @SerializedName("OdSettleCase") var odSettleCase: String? = null
        @SerializedName("OdTime") var odTime: String? = null
        @SerializedName("OdZip1") var odZip1: String? = null
        @SerializedName("OdZip2") var odZip2: String? = null
        @SerializedName("OrderStatCd") var orderStatCd: String? = null
        @SerializedName("PublicEntNum") var publicEntNum: String? = null
        @SerializedName("ShopSession") var shopSession: String? = null
        @SerializedName("ValidDay") var validDay: String? = null
        @SerializedName("VirtualAcc") var virtualAcc: String? = null
        @SerializedName("VirtualBank") var virtualBank: String? = null
        @SerializedName("VirtualName") var virtualName: String? = null
        @SerializedName("WishDeliveryPlace") var wishDeliveryPlace: String? = null
    }
}
