/*
 * Holds app-wide constants: server base URLs that a JVM system property can override, package
 * names and scheme names of external apps, request and message codes, and result strings for
 * server replies. The property is read once, when the object is first accessed, so it must be set
 * before any member is read.
 */
package com.fenretec.jihun.kinicare.utils

object Constants {

    const val REAL_SERVER_URL = "https://portal.example"
    const val REAL_SHOP_SERVER_URL = "https://store.example"

    const val DEV_SERVER_URL = "https://portal-dev.example"

    /**
     * Null when kinicare.server is unset; when set, its value replaces all three server URLs below
     * unchanged.
     */
    val standInUrl: String? = System.getProperty("kinicare.server")
    /**
     * shopUrl is a var and can be reassigned at runtime, unlike the other URLs.
     */
    var shopUrl = standInUrl ?: REAL_SHOP_SERVER_URL
    /**
     * Elvis binds looser than +, so the port is appended only to the real URL. With the property
     * unset this gives REAL_SERVER_URL followed by :10443, and with it set the value is used
     * without a port.
     */
    val serverUrl = standInUrl ?: REAL_SERVER_URL + ":10443"
    val serverUrlWithOutPort = standInUrl ?: REAL_SERVER_URL
    val mallPosition = "kinimall"
    /**
     * Ututils.partUrl puts this between serverUrl and a file path, so it needs its leading and
     * trailing slashes.
     */
    const val fileUrl = "/kini/include/"

    const val PACKAGE_ISP = "kvp.jjy.MispAndroid320"
    const val PACKAGE_KAKAO = "com.kakao.talk"
    const val PACKAGE_BANKPAY = "com.kftc.bankpay.android"
    const val PACKAGE_LGU_BANKPAY = "kr.co.uplus.ecredit"

    const val NICE_BANK_URL = "https://web.nicepay.co.kr/smart/bank/payTrans.jsp"
    const val KAKAO = "kakaotalk"
    const val ISP = "ispmobile"
    const val BANKPAY = "kftc-bankpay"
    const val LGU_BANKPAY = "smartxpay-transfer"
    const val KB_APPCARD = "kb-acp"
    const val HYUNDAI_APPCARD = "hdcardappcardansimclick"

    const val APP_SCHEMA = "kinicare_payment://"

    /**
     * These three codes and the 1000–1002 group further down are separate sets with different
     * numbers, so they cannot be mixed.
     */
    const val PERMISSION_REQ = 30
    const val PERMISSION_ALLOW = 32
    const val PERMISSION_DENY = 31

    const val MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 11
    const val MY_PERMIOSSIONS_REQUEST_READ_EXTERNAL_STORAGE = 12

    const val REQUEST_CODE = 2000
    const val REQUEST_RINGTON = 2200
    const val FETCH_STARTED = 2001
    const val FETCH_COMPLETED = 2002
    const val ERROR = 2005
    const val REQUEST_CODE_JOIN_ALARM = 3000


    const val REGISTER_SINGLE_MODE = 120
    const val REGISTER_MULTI_MODE = 121
    const val MODIFY_SINGLE_MODE = 122

    const val Logout_Menu = 150
    const val Resign_Menu = 151

    /*
	RCV 데이터 구분 관련
	*/
    const val TRANS_RET_ERR = "ERROR"
    const val TRANS_RET_STAT = "statOK"
    const val TRANS_RET_DATA = "dataOK"
    const val TRANS_RET_ERR_SESSION = "ERROR_SESSION_KEY"
    const val TRANS_RET_ERR_DUP = "ERROR_DUPLICATE"
    const val TRANS_RET_ERR_DUP_ID = "ERROR_DUPLICATE_ID"
    const val TRANS_RET_ERR_DIFF_SERVICE = "ERROR_DIFF_ID"
    const val TRANS_RET_ERR_NOT_ID = "ERROR_NOTHING_ID"
    const val TRANS_RET_ERR_PASS_NOTMATCH = "ERROR_NOTMATCH_PASS"
    const val TRANS_RET_ERR_AUTHNUM_NOTMATCH = "ERROR_NOTMATCH_AUTHNUM"
    const val TRANS_RET_NEED_UPDATE = "ERROR_NEEDED_UPDATE"
    const val TRANS_RET_ERR_UPDATE_SERVER = "UPDATE_SERVER"
    const val TRANS_RET_ERR_EXERCISE_APPROVAL = "ERROR_APPROVAL"
    const val sharedKey = "SHARED_KEY_PLACEHOLDER"
    const val sharedMallKey = "SHARED_MALL_KEY_PLACEHOLDER"

    const val SWIPE_UP = 1
    const val SWIPE_DOWN = 2

    const val PERMISSION_REQUEST_CODE = 1000
    const val PERMISSION_GRANTED = 1001
    const val PERMISSION_DENIED = 1002
}
