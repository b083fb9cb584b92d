/*
 * Holds the fields of a product-detail exchange for Gson. The four annotated properties map to
 * capitalised JSON keys, while statusValue, statusCode and jsonValue are read under their own
 * property names. jsonValue holds the item rows as PrdLists, and ProductListModel reuses this row
 * type for its own product list.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

//내부회원 장바구니 상세정보
data class ProductDetailModel(
    @SerializedName("MbNo") var mbNo: String? = null,
    @SerializedName("ItId") var itId: String? = null,
    @SerializedName("SwDirect") var swDirect: String? = null,
    @SerializedName("ShopSession") var shopSession: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: ArrayList<PrdLists>? = null
){
    /**
     * Every price field here, such as it1, it2 or itBasic, is a nullable String, so it needs
     * converting before any arithmetic. A key missing from the JSON leaves its field null.
     */
    inner class PrdLists{
        @SerializedName("IsOrderable") var isOrderable: String? = null // 주문가능여부
        @SerializedName("It1") var it1: String? = null // 구매가
        @SerializedName("It2") var it2: String? = null // 할인가
        @SerializedName("It3") var it3: String? = null // 공급가
        @SerializedName("ItBasic") var itBasic: String? = null // 금액
        @SerializedName("ItId") var itId: String? = null
        @SerializedName("ItImg1") var itImg1: String? = null // 상품이미지1
        @SerializedName("ItImg2") var itImg2: String? = null // 상품이미지2
        @SerializedName("ItName") var itName: String? = null // 상품명
        @SerializedName("ItPrice") var itPrice: String? = null // 금액(PV)
        @SerializedName("ItScPrice") var itScPrice: String? = null
        @SerializedName("MbNo") var mbNo: String? = null // 회원번호
        @SerializedName("ShopSession") var shopSession: String? = null
    }
}
