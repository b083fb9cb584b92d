/*
 * Describes the food search data exchanged as JSON through Gson, with one class serving as both
 * request and reply. The request fields (customer, meal time, dates, food codes, search terms,
 * session key) go out under the @SerializedName keys. The reply fills the status fields and a list
 * of food rows. Every property is nullable or lateinit, so one instance can carry whichever subset
 * a given call uses.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

/**
 * Every constructor property defaults to null, so callers can set only the fields one request
 * needs. The generated equals, hashCode and copy cover these constructor properties but not the
 * contents of the Lists rows.
 */
data class FoodSearchModel(
    @SerializedName("CustIdx") var custIdx : String? = null,
    @SerializedName("FoodTimeType") var foodTimeType: String? = null,
    @SerializedName("FoodDate") var foodDate : String? = null,
    @SerializedName("FoodCds") var foodCds : String? = null,
    @SerializedName("FoodEats") var foodEats : String? = null,
    @SerializedName("SearchName") var searchName : String? = null,
    @SerializedName("SearchDate") var searchDate : String? = null,
    @SerializedName("SearchCategory") var searchCategory : String? = null,
    @SerializedName("SuggestCategory") var suggestCategory : String? = null,
    @SerializedName("SessionKey") var sessionKey : String? = null,
    var statusValue : String? = null,
    var statusCode : String? = null,
    var jsonValue : ArrayList<Lists>? = null
){
    /**
     * Each food row keeps every value as a String, numbers included, so callers must parse
     * calories and nutrients before doing any arithmetic. Reading a lateinit property before it
     * has been set throws UninitializedPropertyAccessException. A row whose JSON lacks one of
     * those keys therefore fails only when that property is read, not when it is parsed.
     */
    inner class Lists
    {
        @SerializedName("FoodCd") lateinit var foodCd : String
        @SerializedName("FoodCategoryCd") lateinit var foodCategoryCd: String
        @SerializedName("FoodName") lateinit var foodName: String // 음식 이름
        @SerializedName("FoodAmount") lateinit var foodAmount: String // 섭취량
        @SerializedName("FoodCalory") lateinit var foodCalory: String // 칼로리
        @SerializedName("FoodChosenCnt") lateinit var foodChosenCnt : String
        // Unlike the lateinit properties, this one is nullable with a null default, so a missing
        // key leaves it null instead of making a later read throw.
        @SerializedName("FoodImg") var foodImg: String? = null // 이미지 경로
        @SerializedName("FoodVerdure") lateinit var foodVerdure: String // 섭취량 채소류
        @SerializedName("FoodCalcium") lateinit var foodCalcium: String // 섭취량 칼슘
        @SerializedName("FoodPhosphorus") lateinit var foodPhosphorus: String // 섭취량 인
        @SerializedName("FoodPotassium") lateinit var foodPotassium: String // 섭취량 칼륨
        @SerializedName("FoodNatrium") lateinit var foodNatrium: String // 섭취량 나트륨
        @SerializedName("FoodMilk") lateinit var foodMilk: String // 섭취량 우유
        @SerializedName("FoodIron") lateinit var foodIron: String // 철분

        @SerializedName("FoodCereals") lateinit var foodCereals: String // 섭취량 곡류
        @SerializedName("FoodGlucide") lateinit var foodGlucide: String // 섭취량 탄수화물
        @SerializedName("FoodCarbon") lateinit var foodCarbon: String
        @SerializedName("FoodProtein") lateinit var foodProtein: String // 섭취량 단백질
        @SerializedName("FoodFat") lateinit var foodFat: String // 섭취량 지방
        @SerializedName("FoodCholesterol") lateinit var foodCholesterol: String // 섭취량 콜레스테롤
        @SerializedName("FoodRetinol") lateinit var foodRetinol: String // 섭취량 레티놀
        @SerializedName("FoodB_Carotene") lateinit var foodB_Carotene: String // 섭취량 베타카로틴
        @SerializedName("FoodNiacin") lateinit var foodNiacin: String // 섭취량 나아신
        @SerializedName("FoodVitaminA") lateinit var foodVitaminA: String // 섭취량 비타민 A
        @SerializedName("FoodVitaminC") lateinit var foodVitaminC: String // 섭취량 비타민 C
        @SerializedName("FoodVitaminB1") lateinit var foodVitaminB1: String // 섭취량 비타민 B1
        @SerializedName("FoodVitaminB2") lateinit var foodVitaminB2: String // 섭취량 비타민 B2
        @SerializedName("RecommandCnt") lateinit var recommandCnt : String // 추천 수
        @SerializedName("FoodTotalFiber") lateinit var foodTotalFiber : String // 총 식이섬유
        @SerializedName("FoodFruits") lateinit var foodFruits : String // 입력한 과일
        @SerializedName("FoodFishLow") lateinit var foodFishLow : String // 어류저지방
        @SerializedName("FoodFishMid") lateinit var foodFishMid : String // 어류중지방
        @SerializedName("FoodFishHigh") lateinit var foodFishHigh: String // 어류고지방
        @SerializedName("FoodSteatocele") lateinit var foodSteatocele: String // 식이포화지방
        @SerializedName("FoodFulFat") lateinit var foodFulFat: String // 식이 포화지방
        @SerializedName("FoodTransFat") lateinit var foodTransFat : String //식이 트랜스지방
        @SerializedName("FoodSugar") lateinit var foodSugar: String // 섭취량 당류
        // Top and TopName are nullable and may be absent from any row without error.
        @SerializedName("Top") var top : String? = null
        @SerializedName("TopName") var topName: String? = null
        @SerializedName("FoodType") lateinit var foodType: String // 식이 구분
        // Nullable, so a row without a unit text leaves this null.
        @SerializedName("FoodAmountText") var foodAmountText : String? = null // 입력한 단위
        @SerializedName("FoodEat") lateinit var foodEat : String // 대체한 음식
        @SerializedName("FoodActive") lateinit var foodActive : String
        // Nullable, like the image path and banner URL, so it tolerates a missing key.
        @SerializedName("FoodFrom") var foodFrom: String? = null
        @SerializedName("FoodCategoryName") lateinit var foodCategoryName : String
        @SerializedName("FoodUrl") var foodUrl : String? = null // 웹 배너 URL
    }
}
