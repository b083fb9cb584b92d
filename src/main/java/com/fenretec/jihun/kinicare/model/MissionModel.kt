package com.fenretec.jihun.kinicare.model

/**
 * Class: MissionModel
 * Function: 미션창에 필요한 정보를 받아오는 모델 클래스
 */

data class MissionModel(
        var CustIdx: String? = null,
        var SessionKey: String? = null,
        var InstCd: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue: MissionRetModel? = null) {

    /**
     * InnerClass: MissionRetModel
     * Function: 전체 미션 정보 모델 클래스
     */

    inner class MissionRetModel {
        var IsNews: Array<Int>? = null
        var GradeName: String? = null
        var GradeExp: String? = null
        var GradeIcon: String? = null
        var GradeColor: String? = null
        var CustName: String? = null
        var CurrentScore: String? = null
        var PerfectScore: String? = null
        var Weight: String? = null
        var WeightDate: String? = null
        /**
         * Defaults to false, so an unset warning reads the same as an explicit false.
         */
        var WeightWarning: Boolean = false
        var MissonText01: String? = null
        var MissonText02: String? = null
        var MissonText03: String? = null
        /**
         * These flags default to 0 rather than null, so an unset flag cannot be told apart from a
         * stored 0.
         */
        var MissonIsClear01: Int = 0
        var MissonIsClear02: Int = 0
        var MissonIsClear03: Int = 0
        var GuideUrl: String? = null
    }
}
