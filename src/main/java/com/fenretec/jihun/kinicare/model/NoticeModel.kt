package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

/**
 * Equality covers only constructor fields; jsonValue entries compare by reference, since Lists
 * defines no equals.
 */
data class NoticeModel(
        var CustIdx: String? = null,
        var InstCd: String? = null,
        var NoticeCd: String? = null,
        var SessionKey: String? = null,
        var statusValue: String? = null,
        var statusCode: String? = null,
        var jsonValue: ArrayList<Lists>? = null
) {
    /**
     * As an inner class, each entry needs an enclosing model and is built as model.Lists().
     */
    inner class Lists {
        var AttFileCnt: String? = null
        var FileName: String? = null
        var FilePos: String? = null
        var InstCd: String? = null
        var InstName: String? = null
        var IsNewNotice: Int = 0
        var NoticeCd: String? = null
        var NoticeCmt: String? = null
        var NoticeDate: String? = null
        var NoticeSub: String? = null
    }
}
