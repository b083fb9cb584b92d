/*
 * Maps education preference data for Gson: custIdx, instCd and sessionKey use PascalCase keys, and
 * jsonValue nests a RetEduList whose educationList holds EducateList items.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class PreferEduModel(
    @SerializedName("CustIdx") var custIdx: String? = null,
    @SerializedName("InstCd") var instCd: String? = null,
    @SerializedName("SessionKey") var sessionKey: String? = null,
    var statusValue: String? = null,
    var statusCode: String? = null,
    var jsonValue: RetEduList? = null
) {

    inner class RetEduList {
        var contentUrl: String? = null
        var contentImg: String? = null
        var contentSub: String? = null
        var educationList: ArrayList<EducateList>? = null
        /**
         * Only isNews is renamed here; the other RetEduList properties use their own names as JSON
         * keys.
         */
        @SerializedName("IsNews") var isNews: Array<Int?>? = null
    }

    inner class EducateList {
        @SerializedName("EduCd") var eduCd: String? = null
        @SerializedName("EduFrom") var eduFrom: String? = null
        @SerializedName("Badge") var badge: String? = null
        @SerializedName("Edu1x1Img") var edu1x1Img: String? = null
        @SerializedName("EduName") var eduName: String? = null
    }
}
