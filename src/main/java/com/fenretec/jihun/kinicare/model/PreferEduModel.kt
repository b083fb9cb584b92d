package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

data class PreferEduModel(
    var CustIdx: String? = null,
    var InstCd: String? = null,
    var SessionKey: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: RetEduList? = null
) {

    /**
     * Inner and not a data class, so it needs an enclosing PreferEduModel to be created and
     * compares by identity.
     */
    inner class RetEduList {
        var contentUrl: String? = null
        var contentImg: String? = null
        var contentSub: String? = null
        var educationList: ArrayList<EducateList>? = null
        /**
         * Both the array and each element may be null.
         */
        var IsNews: Array<Int?>? = null
    }

    inner class EducateList {
        var EduCd: String? = null
        var EduFrom: String? = null
        var Badge: String? = null
        var Edu1x1Img: String? = null
        var EduName: String? = null
    }
}
