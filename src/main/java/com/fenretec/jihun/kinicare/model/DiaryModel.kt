package com.fenretec.jihun.kinicare.model

/**
 * Every parameter defaults to null, so the JVM also gets a no-argument constructor. equals,
 * hashCode and copy cover all twelve parameters, but jsonValue is compared by reference because
 * retList does not override equals. copy shares the same retList instance.
 */
data class DiaryModel(var func: String? = null, var CustIdx: String? = null, var InstCd: String? = null, var DiaryCd: String? = null, var FoodCd: String? = null, var DiaryEat: String? = null, var SessionKey: String? = null, var DiaryDate: String? = null, var DiaryTimeType: String? = null, var statusValue: String? = null, var statusCode: String? = null, var jsonValue: retList? = null) {

    /**
     * Like retList, each diarylist needs an enclosing DiaryModel. Every field is nullable, so
     * readers must handle absent values.
     */
    inner class diarylist {
        var DiaryAmount: String? = null
        var DiaryB_Carotene: String? = null
        var DiaryCalcium: String? = null
        var DiaryCalory: String? = null
        var DiaryCarbon: String? = null
        var DiaryCd: String? = null
        var DiaryCereals: String? = null
        var DiaryCholesterol: String? = null
        var DiaryDate: String? = null
        var DiaryEat: String? = null
        var DiaryFat: String? = null
        var DiaryFishHigh: String? = null
        var DiaryFishLow: String? = null
        var DiaryFishMid: String? = null
        var DiaryFruits: String? = null
        var DiaryFullFat: String? = null
        var DiaryGlucide: String? = null
        var DiaryIron: String? = null
        var DiaryMilk: String? = null
        var DiaryNatrium: String? = null
        var DiaryNiacin: String? = null
        var DiaryPhosphorus: String? = null
        var DiaryPotassium: String? = null
        var DiaryProtein: String? = null
        var DiaryRetinol: String? = null
        var DiarySteatocele: String? = null
        var DiarySugar: String? = null
        var DiaryTimeType: String? = null
        var DiaryTotalFiber: String? = null
        var DiaryTransFat: String? = null
        var DiaryVerdure: String? = null
        var DiaryVitaminA: String? = null
        var DiaryVitaminB1: String? = null
        var DiaryVitaminB2: String? = null
        var DiaryVitaminC: String? = null
        var FoodAmount: String? = null
        var FoodAmountText: String? = null
        var FoodCategoryCd: String? = null
        var FoodCd: String? = null
        var FoodFrom: String? = null
        var FoodImg: String? = null
        var FoodName: String? = null
        var FoodType: String? = null
        var FoodUrl: String? = null
        var Top: String? = null
        var TopName: String? = null

    }
    /**
     * As an inner class, each retList holds a reference to an enclosing DiaryModel and cannot be
     * created without one.
     */
    inner class retList {
        var ColorJsonList: Array<String>? = null
        var CurrentJsonList: Array<String>? = null
        var DiaryList: Array<diarylist>? = null
        var ImgList: Array<String>? = null
        /**
         * Array<Int> holds boxed integers, not a primitive IntArray.
         */
        var IsNews: Array<Int>? = null
        var KcalList: Array<String>? = null
        var MaxJsonList: Array<String>? = null
        var SuggestCategoryList: Array<String>? = null
        var Today: String? = null
        var WarningMent: String? = null
        var Water: String? = null
        var Weight: String? = null
        var WeightDate: String? = null
        var contentImg: String? = null
        var contentSub: String? = null
        var contentUrl: String? = null
    }
}
