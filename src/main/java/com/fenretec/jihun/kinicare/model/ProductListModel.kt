package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

//내부회원 장바구니 상세정보
data class ProductListModel(
    var MbNo: String? = null,
    var ItId: String? = null,
    var SwDirect: String? = null,
    var ShopSession: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: List? = null
){
    /**
     * Named List, so it shadows kotlin.collections.List in this file; jsonValue holds one of these
     * objects, not a collection.
     */
    inner class List{
        var LawUseUrl: String? = null // 온라인쇼핑이용약관 중요공지사항
        var MenuUrl: String? = null
        var PolicyUrl: String? = null
        var PrivateProcessUrl: String? = null
        var ProductList : ArrayList<ProductDetailModel.PrdLists>? = null
    }
}
