/*
 * Maps one exercise request or response through Gson: annotated properties use the JSON key in
 * SerializedName, the rest use the property name as the key. The outer fields carry customer,
 * institution, program and session identifiers, and jsonValue nests a Lists object grouping the
 * current set, the history entries and the exercise lists.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equality and copy cover only these constructor properties, and jsonValue
 * compares by reference because Lists does not override equals.
 */
data class ExerciseModel(
        @SerializedName("CustIdx") var custIdx: String? = null,
        @SerializedName("InstCd") var instCd: String? = null,
        @SerializedName("Exercise_Total_Cnt") var exercise_Total_Cnt: String? = null,
        @SerializedName("ProgCd") var progCd: String? = null,
        @SerializedName("Exer_Num") var exer_Num: String? = null,
        @SerializedName("Exer_Total_Level") var exer_Total_Level: String? = null, //운동 전체 단계 (장소 선택후 운동 단계)
        @SerializedName("SessionKey") var sessionKey: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        @SerializedName("SymptomIdxs") var symptomIdxs: String? = null,
        var jsonValue: ExerciseModel.Lists? = null
) {

    /**
     * Exer_Total_Level also appears on the outer model and in exerciseSetList, so each copy is
     * read from its own JSON object.
     */
    inner class Lists {
        @SerializedName("ExerciseSet") var exerciseSet: ExerciseModel.exerciseSetList? = null // 운동 진행 데이터
        var exercise_history: Array<ExerciseModel.exerciseHistoryList>? = null
        var exercise_list: Array<exerciseList>? = null
        var exerpage_list: ArrayList<exerciseList>? = null //운동 단계별 전체 리스트 (참고용 or 동영상 재생)
        @SerializedName("Today") var today: String? = null
        @SerializedName("Current_Idx") var current_Idx: String? = null
        @SerializedName("Exer_Total_Level") var exer_Total_Level: String? = null
        @SerializedName("TotalTime") var totalTime: String? = null
    }

    inner class exerciseSetList {

        @SerializedName("Exer_Total_Level") var exer_Total_Level: String? = null //운동 전체 레벨  (운동 장소 선택)
        @SerializedName("PatDiseaseName") var patDiseaseName: String? = null //진단명
        @SerializedName("ProgCd") var progCd: String? = null //운동 코드
        var isFirst: Boolean = false
    }

    inner class exerciseHistoryList {
        @SerializedName("Day") var day: String? = null //운동 진행 날짜
        @SerializedName("ImgName") var imgName: String? = null // 이미지
        var isSet : String? = null
        var isToday: Boolean =false

    }


}
