// Stand-in for the app's back end: education, notices, push history, hospital memos and push settings
// (HttpSendService) on the store and the seed; the education view page and the notice attachment
// files; and "viewer", a stand-in for the outside document viewer that WebviewActivity falls back to.
package standin

import com.google.gson.JsonObject
import java.time.LocalDate
import standin.Pages.html
import standin.StandIn.seed

object Content {
    private const val FILES = "kini/include/"
    private val eduView = Regex("kini/m_Education/education_view/([^/]+)/([^/]+)")
    private val flags = listOf("ReportPush", "SchedulePush", "InfoPush")
    private val eduViews = mutableMapOf<String, MutableMap<String, LocalDate>>()
    private val read = mutableMapOf<String, MutableSet<String>>()
    private val pushSettings = mutableMapOf<String, MutableMap<String, String>>()

    fun call(method: String, req: JsonObject): Reply? = when (method) {
        "getEducationData" -> Portal.session(req) { Reply("dataOK", jsonValue = seed.educations.filter { it["EduType"] == req.str("EduType") }) }
        "getNoticeList" -> Portal.session(req) { c ->
            Reply("dataOK", jsonValue = notices(c).map {
                it + mapOf("InstName" to c.institute["InstName"], "AttFileCnt" to files(it).size.toString(),
                        "IsNewNotice" to if ("notice:${it["NoticeCd"]}" in read(c)) 0 else 1)
            })
        }
        "getNoticeDetail" -> Portal.session(req) { c ->
            val notice = notices(c).find { it["NoticeCd"] == req.str("NoticeCd") }
            if (notice == null) Reply("ERROR", "공지사항을 찾을 수 없습니다.")
            else {
                read(c).add("notice:${notice["NoticeCd"]}")
                val files = files(notice).map { mapOf("FileName" to it["FileName"], "FilePos" to it["FilePos"]) }
                Reply("dataOK", jsonValue = files.ifEmpty { listOf(emptyMap()) }.map { notice + ("InstName" to c.institute["InstName"]) + it })
            }
        }
        "getPushRequest" -> Portal.session(req) { c -> Reply("dataOK", jsonValue = alerts(c, seed.pushes, "push", "MutriID")) }
        "getHospMemo" -> Portal.session(req) { c -> Reply("dataOK", jsonValue = alerts(c, seed.memos, "memo", "MemoCd")) }
        "pushSetting" -> Portal.session(req) { c -> Reply("dataOK", jsonValue = listOf(settings(c) + ("CustID" to c.custIdx))) }
        "setPushDataRequest" -> Portal.session(req) { c ->
            if (flags.any { req.str(it) != "Y" && req.str(it) != "N" }) Reply("ERROR", "알림 설정 값이 올바르지 않습니다.")
            else { flags.forEach { settings(c)[it] = req.str(it)!! }; Portal.statOK }
        }
        else -> null
    }

    /** EduCd → the day the customer last opened that education item's page. */
    fun eduViews(custIdx: String): Map<String, LocalDate> = eduViews[custIdx].orEmpty()

    /** Whether the customer's institute has a notice the customer has not opened. */
    fun newNotice(c: Customer) = notices(c).any { "notice:${it["NoticeCd"]}" !in read(c) }

    /** Whether the customer's institute has a push message or hospital memo the customer has not listed. */
    fun newPushMemo(c: Customer) = mine(c, seed.pushes).any { "push:${it["MutriID"]}" !in read(c) } ||
            mine(c, seed.memos).any { "memo:${it["MemoCd"]}" !in read(c) }

    operator fun contains(path: String) = education(path) != null || file(path) != null

    // The education view page records the view; an attachment is served as its text.
    fun page(path: String): String? = education(path)?.let { edu ->
        eduViews.getOrPut(eduView.matchEntire(path)!!.groupValues[1]) { mutableMapOf() }[edu.getValue("EduCd")] = LocalDate.now()
        html("<h3>${edu["EduName"]}</h3><p>${edu["EduFrom"]}</p>")
    } ?: file(path)

    fun viewer(url: String?) = html("<pre>${url?.substringAfter("${StandIn.start()}/")?.let { file(it) } ?: "문서를 열 수 없습니다."}</pre>")

    private fun education(path: String) = eduView.matchEntire(path)?.let { m -> seed.educations.find { it["EduCd"] == m.groupValues[2] } }

    private fun file(path: String) = seed.noticeFiles.find { FILES + it["FilePos"] == path }?.get("Text")

    private fun notices(c: Customer) = mine(c, seed.notices)

    private fun files(notice: Map<String, String>) = seed.noticeFiles.filter { it["NoticeCd"] == notice["NoticeCd"] }

    private fun mine(c: Customer, items: List<Map<String, String>>) = items.filter { it["InstCd"] == c.institute["InstCd"] }

    // Listing the push history or the memos marks them read.
    private fun alerts(c: Customer, items: List<Map<String, String>>, kind: String, code: String) =
        mine(c, items).map { read(c).add("$kind:${it[code]}"); it + ("InstName" to c.institute["InstName"]) }

    private fun read(c: Customer) = read.getOrPut(c.custIdx) { mutableSetOf() }

    private fun settings(c: Customer) = pushSettings.getOrPut(c.custIdx) { (flags + "Push_AgreeCd").associateWith { "Y" }.toMutableMap() }

}
