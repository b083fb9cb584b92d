package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

data class ScoreModel(
    var CustIdx: String? = null,
    var SessionKey: String? = null,
    var InstCd: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: ScoreRetModel? = null
) {


    /**
     * Int fields default to 0, so an unset score and a real zero read the same. GradeList stays
     * null, not empty, until set.
     */
    inner class ScoreRetModel {
        var Exercise_Score_Max: Int = 0
        var Exercise_Score: Int = 0
        var Exercise_Score_Graph: Int = 0
        var Kg_Input_Score_Max: Int = 0
        var Kg_Input_Score: Int = 0
        var Kg_Input_Score_Graph: Int = 0
        var Diary_Input_Score_Max: Int = 0
        var Diary_Input_Score: Int = 0
        var Diary_Input_Score_Graph: Int = 0
        var Mission_Score_Max: Int = 0
        var Mission_Score: Int = 0
        var Mission_Score_Graph: Int = 0
        var Report_Score_Max: Int = 0
        var Report_Score: Int = 0
        var Report_Score_Graph: Int = 0
        var EduView_Score_Max: Int = 0
        var EduView_Score: Int = 0
        var EduView_Score_Graph: Int = 0
        var CustName: String? = null

        var GradeList: ArrayList<ScoreModel.LevelList>? = null

    }


    /**
     * Inner class: each LevelList needs an outer ScoreModel instance to be created.
     */
    inner class LevelList {
        var GradeExp: Int = 0
        var GradeName: String? = null
        var GradeIcon: Int = 0

        var GradeColor: String? = null
    }

}
