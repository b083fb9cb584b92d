/*
 * Converts text for display: one-decimal numbers, two date layouts, pattern-formatted dates,
 * timestamp comparison, seconds as clock text and file URLs. Most date helpers return "error" or
 * false on bad input instead of throwing, and partUrl builds its URLs from Constants.
 */
package com.fenretec.jihun.kinicare.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Ututils {

    fun strFormatZero(standard: String): String {
        var tempSt = standard

        // Only text with a dot is rounded, so "3" stays "3" and "3.14" becomes "3.1". Text such as
        // "1.2.3" makes toFloat throw.
        if (standard.contains(".")) {
           tempSt = String.format("%.1f", standard.toFloat())
        }

        return tempSt
    }

    fun strFormatDate(date: String, div: String): String {
        val tempFormat: SimpleDateFormat
        val agoFormat: SimpleDateFormat
        var strResImage = ""
        var tempDate: Date? = null

        tempFormat = SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREAN)
        agoFormat = SimpleDateFormat("yyyy-MM-dd", Locale.KOREAN)

        // "DASH" turns the yyyy년 MM월 dd일 layout into yyyy-MM-dd, and any other div converts the
        // opposite way.
        when (div) {
            "DASH" -> {
                try {
                    tempDate = tempFormat.parse(date)
                } catch (e: Exception) {
                    return "error"
                }

                strResImage = agoFormat.format(tempDate)

            }

            else -> {
                try {
                    tempDate = agoFormat.parse(date)
                } catch (e: Exception) {
                    return "error"
                }

                strResImage = tempFormat.format(tempDate)
            }
        }

        return strResImage
    }

    /**
     * The default is evaluated on each call, so omitting date formats the current time.
     */
    fun DateToStringFormat(div: String, date: Date = Date(System.currentTimeMillis())): String {
        val tempFormat = SimpleDateFormat(div, Locale.KOREAN)
        var tempDate: String

        try {
            tempDate = tempFormat.format(date)
        } catch (e: Exception) {
            tempDate = "error"
        }
        return tempDate
    }

    fun dateToRecentCompare(strRecent: String?, strMyTime: String?): Boolean {
        // A null recent time is checked first, so two nulls give false.
        if (strRecent == null) return false
        if (strMyTime == null) return true

        val tempFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREAN)
        var recentDate: Date?
        var myDate: Date?

        try {
            recentDate = tempFormat.parse(strRecent)
            myDate = tempFormat.parse(strMyTime)

            // The check is strictly after, so equal times give false.
            return (recentDate?.after(myDate) ?: false)

        } catch (e: Exception) {
            return false
        }

    }

    fun secToTime(sec: Int?): String {
        var seconds: Int = sec ?: return "00:00"
        var min = 0
        var hour = 0
        var tempTime = "00:00"

        // 3725 seconds gives min 62 and seconds 5, then hour 1 and min 2, returning 01:02:05. 125
        // gives 02:05, and null returns 00:00 early.
        if (seconds >= 60) {
            min = seconds / 60
            seconds = seconds % 60
        }
        if (min >= 60) {
            hour = min / 60
            min %= 60
            // The marker "h" selects the hour-minute-second format in the when below.
            tempTime = "h"
        }

        when (tempTime) {
            "h" -> tempTime = String.format(Locale.KOREAN, "%02d:%02d:%02d", hour, min, seconds)
            else -> tempTime = String.format(Locale.KOREAN, "%02d:%02d", min, seconds)
        }

        return tempTime
    }

    fun partUrl(strPartUrl: String?): String {
        // A null part is appended as the text "null". serverUrl includes the port unless the
        // property override is set.
        return Constants.serverUrl + Constants.fileUrl + strPartUrl
    }
}
