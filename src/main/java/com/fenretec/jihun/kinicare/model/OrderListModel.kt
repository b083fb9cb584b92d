package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

/**
 * Generated equals, hashCode and copy use only the six constructor fields, and copy shares the
 * same jsonValue list.
 */
data class OrderListModel(
        var MbNo: String? = null,
        var OdId: String? = null,
        var ShopSession: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue: ArrayList<Lists>? = null
) {
    /**
     * Instances hold their enclosing OrderListModel, so they can only be created through one and
     * compare by identity.
     */
    inner class Lists {
        var CpSubject: String? = null
        /**
         * Nullable, so an unset value stays null instead of reading as false.
         */
        var IsVirtualAcc: Boolean? = null
        var ItImg1: String? = null
        var ItName: String? = null
        var MbNo: String? = null
        var NoTid: String? = null
        var OdAddr1: String? = null
        var OdAddr2: String? = null
        var OdAppNo: String? = null
        var OdBAddr1: String? = null
        var OdBAddr2: String? = null
        var OdBHp: String? = null
        var OdBName: String? = null
        var OdBZip1: String? = null
        var OdBZip2: String? = null
        var OdCartPrice: String? = null
        var OdDeliveryDueDate: String? = null
        var OdDeliveryLastDate: String? = null
        var OdHp: String? = null
        var OdId: String? = null
        var OdMemo: String? = null
        var OdName: String? = null
        var OdReceiptPrice: String? = null
        var OdReceiptTime: String? = null
        var OdSettleCase: String? = null
        var OdTime: String? = null
        var OdZip1: String? = null
        var OdZip2: String? = null
        var OrderStatCd: String? = null
        var PublicEntNum: String? = null
        var ShopSession: String? = null
        var ValidDay: String? = null
        var VirtualAcc: String? = null
        var VirtualBank: String? = null
        var VirtualName: String? = null
        var WishDeliveryPlace: String? = null
    }
}
