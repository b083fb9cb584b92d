package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

//내부회원 장바구니 상세정보
data class ProductDetailModel(
    var MbNo: String? = null,
    var ItId: String? = null,
    var SwDirect: String? = null,
    var ShopSession: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: ArrayList<PrdLists>? = null
){
    /**
     * Inner class, so each instance belongs to an enclosing ProductDetailModel. Every field,
     * prices included, is a nullable String, so null-check and parse before doing arithmetic.
     */
    inner class PrdLists{
        var IsOrderable: String? = null // 주문가능여부
        var It1: String? = null // 구매가
        var It2: String? = null // 할인가
        var It3: String? = null // 공급가
        var ItBasic: String? = null // 금액
        var ItId: String? = null
        var ItImg1: String? = null // 상품이미지1
        var ItImg2: String? = null // 상품이미지2
        var ItName: String? = null // 상품명
        var ItPrice: String? = null // 금액(PV)
        var ItScPrice: String? = null
        var MbNo: String? = null // 회원번호
        var ShopSession: String? = null
    }
}
