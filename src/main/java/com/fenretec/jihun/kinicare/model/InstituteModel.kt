package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

/**
 * Class: InstituteModel
 * Function: 병원이나 센터 정보를 받아오는 모델 클래스
 */

data class InstituteModel(
        var InstCd: String? = null,
        var InstName: String? = null,
        var NationCd: String? = null,
        var InstType: String? = null,
        var InstAddr: String? = null,
        var InstPhone: String? = null,
        var InstAuthCd: String? = null,
        var InstAuthDate: String? = null,
        var SessionKey: String? = null,

        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue: ArrayList<Lists>? = null) {

    /**
     * InnerClass: Lists
     * Function: 병원이나 센터 정보 리스트 클래스
     */

    inner class Lists {
        /**
         * Every field is lateinit, so reading one that was never assigned throws
         * UninitializedPropertyAccessException rather than returning null. Being an inner class,
         * each item also holds a reference to its InstituteModel.
         */
        lateinit var InstCd: String
        lateinit var InstName: String
        lateinit var NationCd: String
        lateinit var InstType: String
        lateinit var InstAddr: String
        lateinit var InstPhone: String
        lateinit var InstAuthCd: String
        lateinit var InstAuthDate: String
    }
}
