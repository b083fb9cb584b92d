/*
 * Holds one diary exchange for Gson. The outer class carries the request fields, such as the
 * customer, food and date codes, along with the status and payload of the reply. jsonValue nests a
 * retList, whose DiaryList holds diarylist rows, and each row carries diary fields, nutrient
 * values and food details. Every property is nullable and defaults to null, so any key absent from
 * the JSON stays null. Annotated properties map to capitalized JSON keys, and the rest use their
 * Kotlin names as keys.
 */
package com.fenretec.jihun.kinicare.model

import com.google.gson.annotations.SerializedName

data class DiaryModel(var func: String? = null, @SerializedName("CustIdx") var custIdx: String? = null, @SerializedName("InstCd") var instCd: String? = null, @SerializedName("DiaryCd") var diaryCd: String? = null, @SerializedName("FoodCd") var foodCd: String? = null, @SerializedName("DiaryEat") var diaryEat: String? = null, @SerializedName("SessionKey") var sessionKey: String? = null, @SerializedName("DiaryDate") var diaryDate: String? = null, @SerializedName("DiaryTimeType") var diaryTimeType: String? = null, var statusValue: String? = null, var statusCode: String? = null, var jsonValue: retList? = null) {

    /**
     * Every amount and nutrient here is a nullable String rather than a number. Callers must parse
     * it before any arithmetic, and must handle null and non-numeric text.
     */
    inner class diarylist {
        @SerializedName("DiaryAmount") var diaryAmount: String? = null
        @SerializedName("DiaryB_Carotene") var diaryB_Carotene: String? = null
        @SerializedName("DiaryCalcium") var diaryCalcium: String? = null
        @SerializedName("DiaryCalory") var diaryCalory: String? = null
        @SerializedName("DiaryCarbon") var diaryCarbon: String? = null
        @SerializedName("DiaryCd") var diaryCd: String? = null
        @SerializedName("DiaryCereals") var diaryCereals: String? = null
        @SerializedName("DiaryCholesterol") var diaryCholesterol: String? = null
        @SerializedName("DiaryDate") var diaryDate: String? = null
        @SerializedName("DiaryEat") var diaryEat: String? = null
        @SerializedName("DiaryFat") var diaryFat: String? = null
        @SerializedName("DiaryFishHigh") var diaryFishHigh: String? = null
        @SerializedName("DiaryFishLow") var diaryFishLow: String? = null
        @SerializedName("DiaryFishMid") var diaryFishMid: String? = null
        @SerializedName("DiaryFruits") var diaryFruits: String? = null
        @SerializedName("DiaryFullFat") var diaryFullFat: String? = null
        @SerializedName("DiaryGlucide") var diaryGlucide: String? = null
        @SerializedName("DiaryIron") var diaryIron: String? = null
        @SerializedName("DiaryMilk") var diaryMilk: String? = null
        @SerializedName("DiaryNatrium") var diaryNatrium: String? = null
        @SerializedName("DiaryNiacin") var diaryNiacin: String? = null
        @SerializedName("DiaryPhosphorus") var diaryPhosphorus: String? = null
        @SerializedName("DiaryPotassium") var diaryPotassium: String? = null
        @SerializedName("DiaryProtein") var diaryProtein: String? = null
        @SerializedName("DiaryRetinol") var diaryRetinol: String? = null
        @SerializedName("DiarySteatocele") var diarySteatocele: String? = null
        @SerializedName("DiarySugar") var diarySugar: String? = null
        @SerializedName("DiaryTimeType") var diaryTimeType: String? = null
        @SerializedName("DiaryTotalFiber") var diaryTotalFiber: String? = null
        @SerializedName("DiaryTransFat") var diaryTransFat: String? = null
        @SerializedName("DiaryVerdure") var diaryVerdure: String? = null
        @SerializedName("DiaryVitaminA") var diaryVitaminA: String? = null
        @SerializedName("DiaryVitaminB1") var diaryVitaminB1: String? = null
        @SerializedName("DiaryVitaminB2") var diaryVitaminB2: String? = null
        @SerializedName("DiaryVitaminC") var diaryVitaminC: String? = null
        @SerializedName("FoodAmount") var foodAmount: String? = null
        @SerializedName("FoodAmountText") var foodAmountText: String? = null
        @SerializedName("FoodCategoryCd") var foodCategoryCd: String? = null
        @SerializedName("FoodCd") var foodCd: String? = null
        @SerializedName("FoodFrom") var foodFrom: String? = null
        @SerializedName("FoodImg") var foodImg: String? = null
        @SerializedName("FoodName") var foodName: String? = null
        @SerializedName("FoodType") var foodType: String? = null
        @SerializedName("FoodUrl") var foodUrl: String? = null
        @SerializedName("Top") var top: String? = null
        @SerializedName("TopName") var topName: String? = null

    }
    /**
     * Each array stays null, not empty, when its key is missing from the JSON, so callers must
     * null-check before they iterate.
     */
    inner class retList {
        @SerializedName("ColorJsonList") var colorJsonList: Array<String>? = null
        @SerializedName("CurrentJsonList") var currentJsonList: Array<String>? = null
        /**
         * Each element maps one JSON object onto the diarylist fields by their annotated keys.
         * Keys that do not match an annotation are ignored.
         */
        @SerializedName("DiaryList") var diaryList: Array<diarylist>? = null
        @SerializedName("ImgList") var imgList: Array<String>? = null
        /**
         * IsNews is the only array typed as Int, so Gson fails on a non-numeric entry here instead
         * of keeping it as text.
         */
        @SerializedName("IsNews") var isNews: Array<Int>? = null
        @SerializedName("KcalList") var kcalList: Array<String>? = null
        @SerializedName("MaxJsonList") var maxJsonList: Array<String>? = null
        @SerializedName("SuggestCategoryList") var suggestCategoryList: Array<String>? = null
        /**
         * Today, Water, Weight and WeightDate are single strings, not arrays, so they hold one
         * value for the whole reply.
         */
        @SerializedName("Today") var today: String? = null
        @SerializedName("WarningMent") var warningMent: String? = null
        @SerializedName("Water") var water: String? = null
        @SerializedName("Weight") var weight: String? = null
        @SerializedName("WeightDate") var weightDate: String? = null
        /**
         * These three have no annotation, so they bind to the lowercase keys contentImg,
         * contentSub and contentUrl.
         */
        var contentImg: String? = null
        var contentSub: String? = null
        var contentUrl: String? = null
    }
}
