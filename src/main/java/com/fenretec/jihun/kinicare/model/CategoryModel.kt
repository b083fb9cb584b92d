/*
 * Gson-mapped category data: CustIdx and SessionKey use capitalised JSON keys, while statusValue,
 * statusCode and jsonValue use their own property names as keys, with jsonValue holding the nested
 * category arrays.
 */
package com.fenretec.jihun.kinicare.model

import com.google.gson.annotations.SerializedName

data class CategoryModel(
        @SerializedName("CustIdx") var custIdx : String? = null,
        @SerializedName("SessionKey") var sessionKey : String? = null,
        var statusValue : String? = null,
        var statusCode : String? = null,
        var jsonValue : CategoryModel.Lists? = null
){
    inner class Lists
    {
        // Both arrays are lateinit, so reading one before Gson or other code assigns it throws
        // UninitializedPropertyAccessException.
        @SerializedName("FoodCategoryList") lateinit var foodCategoryList : Array<String>
        @SerializedName("SuggestCategoryList") lateinit var suggestCategoryList : Array<String>
    }
}
