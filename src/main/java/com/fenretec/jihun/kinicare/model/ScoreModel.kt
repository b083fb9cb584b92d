/*
 * Gson-mapped score model: the constructor holds the customer, session key and InstCd plus
 * unannotated status fields, and jsonValue wraps a ScoreRetModel with per-category scores and a
 * list of LevelList grades.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals and hashCode cover only these six constructor properties, not the nested
 * result's contents.
 */
data class ScoreModel(
    @SerializedName("CustIdx") var custIdx: String? = null,
    @SerializedName("SessionKey") var sessionKey: String? = null,
    @SerializedName("InstCd") var instCd: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: ScoreRetModel? = null
) {


    /**
     * Six categories each have a Max, current and Graph Int, all defaulting to 0, so a missing key
     * cannot be told apart from a real zero.
     */
    inner class ScoreRetModel {
        @SerializedName("Exercise_Score_Max") var exercise_Score_Max: Int = 0
        @SerializedName("Exercise_Score") var exercise_Score: Int = 0
        @SerializedName("Exercise_Score_Graph") var exercise_Score_Graph: Int = 0
        @SerializedName("Kg_Input_Score_Max") var kg_Input_Score_Max: Int = 0
        @SerializedName("Kg_Input_Score") var kg_Input_Score: Int = 0
        @SerializedName("Kg_Input_Score_Graph") var kg_Input_Score_Graph: Int = 0
        @SerializedName("Diary_Input_Score_Max") var diary_Input_Score_Max: Int = 0
        @SerializedName("Diary_Input_Score") var diary_Input_Score: Int = 0
        @SerializedName("Diary_Input_Score_Graph") var diary_Input_Score_Graph: Int = 0
        @SerializedName("Mission_Score_Max") var mission_Score_Max: Int = 0
        @SerializedName("Mission_Score") var mission_Score: Int = 0
        @SerializedName("Mission_Score_Graph") var mission_Score_Graph: Int = 0
        @SerializedName("Report_Score_Max") var report_Score_Max: Int = 0
        @SerializedName("Report_Score") var report_Score: Int = 0
        @SerializedName("Report_Score_Graph") var report_Score_Graph: Int = 0
        @SerializedName("EduView_Score_Max") var eduView_Score_Max: Int = 0
        @SerializedName("EduView_Score") var eduView_Score: Int = 0
        @SerializedName("EduView_Score_Graph") var eduView_Score_Graph: Int = 0
        @SerializedName("CustName") var custName: String? = null

        /**
         * Null when GradeList is absent rather than an empty list.
         */
        @SerializedName("GradeList") var gradeList: ArrayList<ScoreModel.LevelList>? = null

    }


    /**
     * GradeExp and GradeIcon are Ints defaulting to 0, while GradeName and GradeColor are nullable
     * Strings.
     */
    inner class LevelList {
        @SerializedName("GradeExp") var gradeExp: Int = 0
        @SerializedName("GradeName") var gradeName: String? = null
        @SerializedName("GradeIcon") var gradeIcon: Int = 0

        @SerializedName("GradeColor") var gradeColor: String? = null
    }

}
