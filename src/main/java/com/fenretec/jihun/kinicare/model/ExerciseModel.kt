package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

/**
 * Data-class equality covers constructor properties only; jsonValue takes part, but Lists has no
 * equals of its own, so it compares by identity.
 */
data class ExerciseModel(
        var CustIdx: String? = null,
        var InstCd: String? = null,
        var Exercise_Total_Cnt: String? = null,
        var ProgCd: String? = null,
        var Exer_Num: String? = null,
        var Exer_Total_Level: String? = null, //운동 전체 단계 (장소 선택후 운동 단계)
        var SessionKey: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        var SymptomIdxs: String? = null,
        var jsonValue: ExerciseModel.Lists? = null
) {

    /**
     * Being inner, each Lists instance keeps a reference to an enclosing ExerciseModel and can
     * only be created through one.
     */
    inner class Lists {
        var ExerciseSet: ExerciseModel.exerciseSetList? = null // 운동 진행 데이터
        var exercise_history: Array<ExerciseModel.exerciseHistoryList>? = null
        var exercise_list: Array<ExerciseModel.exerciseList>? = null
        var exerpage_list: ArrayList<ExerciseModel.exerciseList>? = null //운동 단계별 전체 리스트 (참고용 or 동영상 재생)
        var Today: String? = null
        var Current_Idx: String? = null
        var Exer_Total_Level: String? = null
        var TotalTime: String? = null
    }

    inner class exerciseSetList {

        var Exer_Total_Level: String? = null //운동 전체 레벨  (운동 장소 선택)
        var PatDiseaseName: String? = null //진단명
        var ProgCd: String? = null //운동 코드
        var isFirst: Boolean = false
    }

    inner class exerciseHistoryList {
        var Day: String? = null //운동 진행 날짜
        var ImgName: String? = null // 이미지
        var isSet : String? = null
        var isToday: Boolean =false

    }


}
