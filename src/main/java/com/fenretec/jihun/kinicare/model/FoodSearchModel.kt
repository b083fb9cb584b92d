package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

/**
 * All constructor properties are nullable with null defaults, so the class can be built with no
 * arguments and filled in field by field; equals, hashCode and copy cover only these properties.
 */
data class FoodSearchModel(
    var CustIdx : String? = null,
    var FoodTimeType: String? = null,
    var FoodDate : String? = null,
    var FoodCds : String? = null,
    var FoodEats : String? = null,
    var SearchName : String? = null,
    var SearchDate : String? = null,
    var SearchCategory : String? = null,
    var SuggestCategory : String? = null,
    var SessionKey : String? = null,
    var statusValue : String? = null,
    var statusCode : String? = null,
    var jsonValue : ArrayList<Lists>? = null
){
    /**
     * Inner, so every entry holds a reference to its enclosing FoodSearchModel and cannot be
     * created without one. Not a data class, so entries compare by identity.
     */
    inner class Lists
    {
        // Reading any lateinit field before it is assigned throws
        // UninitializedPropertyAccessException; only the nullable fields below read as null when
        // unset.
        lateinit var FoodCd : String
        lateinit var FoodCategoryCd: String
        lateinit var FoodName: String // 음식 이름
        lateinit var FoodAmount: String // 섭취량
        lateinit var FoodCalory: String // 칼로리
        lateinit var FoodChosenCnt : String
        lateinit var FoodImg: String // 이미지 경로
        lateinit var FoodVerdure: String // 섭취량 채소류
        lateinit var FoodCalcium: String // 섭취량 칼슘
        lateinit var FoodPhosphorus: String // 섭취량 인
        lateinit var FoodPotassium: String // 섭취량 칼륨
        lateinit var FoodNatrium: String // 섭취량 나트륨
        lateinit var FoodMilk: String // 섭취량 우유
        lateinit var FoodIron: String // 철분

        lateinit var FoodCereals: String // 섭취량 곡류
        lateinit var FoodGlucide: String // 섭취량 탄수화물
        lateinit var FoodCarbon: String
        lateinit var FoodProtein: String // 섭취량 단백질
        lateinit var FoodFat: String // 섭취량 지방
        lateinit var FoodCholesterol: String // 섭취량 콜레스테롤
        lateinit var FoodRetinol: String // 섭취량 레티놀
        lateinit var FoodB_Carotene: String // 섭취량 베타카로틴
        lateinit var FoodNiacin: String // 섭취량 나아신
        lateinit var FoodVitaminA: String // 섭취량 비타민 A
        lateinit var FoodVitaminC: String // 섭취량 비타민 C
        lateinit var FoodVitaminB1: String // 섭취량 비타민 B1
        lateinit var FoodVitaminB2: String // 섭취량 비타민 B2
        lateinit var RecommandCnt : String // 추천 수
        lateinit var FoodTotalFiber : String // 총 식이섬유
        lateinit var FoodFruits : String // 입력한 과일
        lateinit var FoodFishLow : String // 어류저지방
        lateinit var FoodFishMid : String // 어류중지방
        lateinit var FoodFishHigh: String // 어류고지방
        lateinit var FoodSteatocele: String // 식이포화지방
        lateinit var FoodFulFat: String // 식이 포화지방
        lateinit var FoodTransFat : String //식이 트랜스지방
        lateinit var FoodSugar: String // 섭취량 당류
        var Top : String? = null
        var TopName: String? = null
        lateinit var FoodType: String // 식이 구분
        var FoodAmountText : String? = null // 입력한 단위
        lateinit var FoodEat : String // 대체한 음식
        lateinit var FoodActive : String
        var FoodFrom: String? = null
        lateinit var FoodCategoryName : String
        var FoodUrl : String? = null // 웹 배너 URL
    }
}
