package com.fenretec.jihun.kinicare.model

data class CategoryModel(
        var CustIdx : String? = null,
        var SessionKey : String? = null,
        var statusValue : String? = null,
        var statusCode : String? = null,
        var jsonValue : CategoryModel.Lists? = null
){
    inner class Lists
    {
        // Reading either array before it is assigned throws UninitializedPropertyAccessException;
        // there is no empty default.
        lateinit var FoodCategoryList : Array<String>
        lateinit var SuggestCategoryList : Array<String>
    }
}
