package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

data class EducateModel(
        var CustIdx : String? = null,
        var EduType : String? = null,
        var SessionKey : String? = null,
        var statusValue : String? = null,
        var statusCode : String? = null,
        var jsonValue: ArrayList<Lists>? = null
) {
    /**
     * Inner, so creating a Lists needs an EducateModel; reading an unset field throws at runtime.
     */
    inner class Lists {
        lateinit var EduCd : String
        lateinit var EduType : String
        lateinit var EduName : String
        lateinit var EduUrl : String
        lateinit var EduImg : String
    }
}
