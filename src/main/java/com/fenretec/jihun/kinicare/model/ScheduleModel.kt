package com.fenretec.jihun.kinicare.model

/**
 * Generated equals compares jsonValue by reference, since Lists defines no equals of its own.
 */
data class ScheduleModel(
    var CustIdx: String? = null,
    var SearchDate: String? = null,
    var StartDate: String? = null,
    var EndDate: String? = null,
    var ProgCd: String? = null,
    var ScheCd: String? = null,
    var ProgName: String? = null,
    var TreatName: String? = null,
    var ProgStat: String? = null,
    var SessionKey: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: ScheduleModel.Lists? = null
) {
    /**
     * Inner class: an instance needs an outer ScheduleModel and is created as
     * model.ScheduleData().
     */
    inner class ScheduleData {
        var StartDate: String? = null
        var EndDate: String? = null
        var ProgCd: String? = null
        var ScheCd: String? = null
        var ProgName: String? = null
        var TreatName: String? = null
        var ProgStat: String? = null
        var Activate: String? = null
    }


    inner class Lists {
        var ScheduleList: Array<ScheduleData>? = null
        var EatFoodList: Array<String>? = null
    }


}
