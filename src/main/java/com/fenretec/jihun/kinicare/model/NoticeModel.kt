/*
 * Maps notice JSON to Kotlin properties through Gson's @SerializedName keys, holding identifying
 * codes, a session key, a status pair and a list of notice entries. Properties without an
 * annotation use their Kotlin name as the JSON key.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class NoticeModel(
        @SerializedName("CustIdx") var custIdx: String? = null,
        @SerializedName("InstCd") var instCd: String? = null,
        @SerializedName("NoticeCd") var noticeCd: String? = null,
        @SerializedName("SessionKey") var sessionKey: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue: ArrayList<Lists>? = null
) {
    /**
     * Being an inner class rather than a data class, each entry holds its enclosing model and
     * compares by identity.
     */
    inner class Lists {
        @SerializedName("AttFileCnt") var attFileCnt: String? = null
        @SerializedName("FileName") var fileName: String? = null
        @SerializedName("FilePos") var filePos: String? = null
        @SerializedName("InstCd") var instCd: String? = null
        @SerializedName("InstName") var instName: String? = null
        @SerializedName("IsNewNotice") var isNewNotice: Int = 0
        @SerializedName("NoticeCd") var noticeCd: String? = null
        @SerializedName("NoticeCmt") var noticeCmt: String? = null
        @SerializedName("NoticeDate") var noticeDate: String? = null
        @SerializedName("NoticeSub") var noticeSub: String? = null
    }
}
