/*
 * Gson-mapped schedule model: the constructor properties carry the customer, search and date
 * range, program and schedule codes, status and session key, while jsonValue wraps a Lists holding
 * ScheduleData entries and a list of food strings.
 */
package com.fenretec.jihun.kinicare.model

import com.google.gson.annotations.SerializedName

/**
 * Only the three unannotated properties (statusValue, statusCode, jsonValue) take their JSON keys
 * from their own Kotlin names; the rest use the capitalized names above, and data-class equality
 * compares all of them.
 */
data class ScheduleModel(
    @SerializedName("CustIdx") var custIdx: String? = null,
    @SerializedName("SearchDate") var searchDate: String? = null,
    @SerializedName("StartDate") var startDate: String? = null,
    @SerializedName("EndDate") var endDate: String? = null,
    @SerializedName("ProgCd") var progCd: String? = null,
    @SerializedName("ScheCd") var scheCd: String? = null,
    @SerializedName("ProgName") var progName: String? = null,
    @SerializedName("TreatName") var treatName: String? = null,
    @SerializedName("ProgStat") var progStat: String? = null,
    @SerializedName("SessionKey") var sessionKey: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: ScheduleModel.Lists? = null
) {
    /**
     * ScheduleData repeats the top-level schedule fields and adds Activate; every field is a
     * nullable String, so a missing key leaves null.
     */
    inner class ScheduleData {
        @SerializedName("StartDate") var startDate: String? = null
        @SerializedName("EndDate") var endDate: String? = null
        @SerializedName("ProgCd") var progCd: String? = null
        @SerializedName("ScheCd") var scheCd: String? = null
        @SerializedName("ProgName") var progName: String? = null
        @SerializedName("TreatName") var treatName: String? = null
        @SerializedName("ProgStat") var progStat: String? = null
        @SerializedName("Activate") var activate: String? = null
    }


    /**
     * Both arrays stay null, not empty, when their keys are absent, so readers must null-check
     * before iterating.
     */
    inner class Lists {
        @SerializedName("ScheduleList") var scheduleList: Array<ScheduleData>? = null
        @SerializedName("EatFoodList") var eatFoodList: Array<String>? = null
    }


}
