/*
 * Wraps a response whose jsonValue is a single List object rather than an array. That object
 * bundles policy and menu URLs with the product rows, and those rows use
 * ProductDetailModel.PrdLists, so both models read items the same way.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

//내부회원 장바구니 상세정보
data class ProductListModel(
    @SerializedName("MbNo") var mbNo: String? = null,
    @SerializedName("ItId") var itId: String? = null,
    @SerializedName("SwDirect") var swDirect: String? = null,
    @SerializedName("ShopSession") var shopSession: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: List? = null
){
    /**
     * Inside this class the name List means this inner type, not kotlin.collections.List, which is
     * why jsonValue is one object.
     */
    inner class List{
        @SerializedName("LawUseUrl") var lawUseUrl: String? = null // 온라인쇼핑이용약관 중요공지사항
        @SerializedName("MenuUrl") var menuUrl: String? = null
        @SerializedName("PolicyUrl") var policyUrl: String? = null
        @SerializedName("PrivateProcessUrl") var privateProcessUrl: String? = null
        @SerializedName("ProductList") var productList : ArrayList<ProductDetailModel.PrdLists>? = null
    }
}
