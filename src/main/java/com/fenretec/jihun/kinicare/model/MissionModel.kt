/*
 * Carries the mission-screen identifiers (customer index, session key, institute code) and its
 * response in one Gson-mapped object. The status fields and jsonValue lack @SerializedName, so
 * their JSON keys match their Kotlin names. jsonValue nests a single MissionRetModel holding
 * grade, score, weight and three numbered mission slots.
 */
package com.fenretec.jihun.kinicare.model

import com.google.gson.annotations.SerializedName

/**
 * Class: MissionModel
 * Function: 미션창에 필요한 정보를 받아오는 모델 클래스
 */

data class MissionModel(
        @SerializedName("CustIdx") var custIdx: String? = null,
        @SerializedName("SessionKey") var sessionKey: String? = null,
        @SerializedName("InstCd") var instCd: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue: MissionRetModel? = null) {

    /**
     * InnerClass: MissionRetModel
     * Function: 전체 미션 정보 모델 클래스
     */

    inner class MissionRetModel {
        /**
         * IsNews is read as an array of Int and stays null when no value is assigned.
         */
        @SerializedName("IsNews") var isNews: Array<Int>? = null
        @SerializedName("GradeName") var gradeName: String? = null
        @SerializedName("GradeExp") var gradeExp: String? = null
        @SerializedName("GradeIcon") var gradeIcon: String? = null
        @SerializedName("GradeColor") var gradeColor: String? = null
        @SerializedName("CustName") var custName: String? = null
        @SerializedName("CurrentScore") var currentScore: String? = null
        @SerializedName("PerfectScore") var perfectScore: String? = null
        @SerializedName("Weight") var weight: String? = null
        @SerializedName("WeightDate") var weightDate: String? = null
        /**
         * Unlike the nullable fields, this flag and the three clear values below are non-null,
         * declared with false and 0 as initial values.
         */
        @SerializedName("WeightWarning") var weightWarning: Boolean = false
        /**
         * Texts 01 to 03 pair by suffix with MissonIsClear01 to 03. The "Misson" spelling in these
         * keys must match the JSON exactly, or the fields stay unset.
         */
        @SerializedName("MissonText01") var missonText01: String? = null
        @SerializedName("MissonText02") var missonText02: String? = null
        @SerializedName("MissonText03") var missonText03: String? = null
        @SerializedName("MissonIsClear01") var missonIsClear01: Int = 0
        @SerializedName("MissonIsClear02") var missonIsClear02: Int = 0
        @SerializedName("MissonIsClear03") var missonIsClear03: Int = 0
        @SerializedName("GuideUrl") var guideUrl: String? = null
    }
}
