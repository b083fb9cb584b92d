// Stand-in for the app's back end: the exercise methods of the portal (HttpSendService). A program's
// level is a list of moves from the seed; each move gives an intro and a video page, and a check
// page opens the session and follows every video. Approval, level, symptoms, records and pain
// reports are kept per customer.
package standin

import com.google.gson.JsonObject
import java.time.LocalDate
import standin.Portal.session
import standin.Portal.statOK
import standin.StandIn.seed

object Exercise {
    private class Record(val day: LocalDate, val progCd: String, val level: String, val exerNum: String)

    private val approved = mutableMapOf<String, String>()
    private val levels = mutableMapOf<String, String>()
    private val symptoms = mutableMapOf<String, MutableList<Pair<LocalDate, List<Int>>>>()
    private val records = mutableMapOf<String, MutableList<Record>>()
    private val pains = mutableMapOf<String, MutableList<Pair<String?, List<String>>>>()
    private val notApproved = Reply("ERROR", "운동프로그램 승인 후 이용할 수 있습니다.")
    private val badLevel = Reply("ERROR", "운동단계가 올바르지 않습니다.")

    fun call(method: String, req: JsonObject): Reply? = when (method) {
        "getExerciseCheck" -> session(req) { check(it) }
        "getExerciseAgree" -> session(req) {
            val progCd = req.str("ProgCd")
            if (progCd !in seed.exercisePrograms) Reply("ERROR", "운동프로그램을 선택해 주세요.")
            else { approved[it.custIdx] = progCd!!; statOK }
        }
        "sendSymptomInfo" -> session(req) { c ->
            val idxs = req.str("SymptomIdxs").orEmpty().split(",").map { it.trim().toIntOrNull() }
            if (idxs.any { it == null || it !in 0..6 }) Reply("ERROR", "증상 정보가 올바르지 않습니다.")
            else { symptoms.getOrPut(c.custIdx) { mutableListOf() }.add(LocalDate.now() to idxs.filterNotNull()); statOK }
        }
        "getExerciseMain" -> session(req) { main(it, req.str("Exer_Total_Level")) }
        "sendExerciseRecord" -> session(req) { record(it, req) }
        "sendPainData" -> session(req) { c ->
            val spots = req.getAsJsonArray("Uncomfortable_Num")?.map { it.asString }.orEmpty()
            if (spots.isEmpty() || spots.any { it !in listOf("1", "2", "3", "4", "5") }) Reply("ERROR", "아픈 곳을 선택해 주세요.")
            else { pains.getOrPut(c.custIdx) { mutableListOf() }.add(req.str("Exer_Num") to spots); statOK }
        }
        else -> null
    }

    private fun check(c: Customer): Reply {
        val progCd = approved[c.custIdx] ?: c.patProgram
        if (progCd !in seed.exercisePrograms) return Reply("ERROR", "이용할 수 있는 운동프로그램이 없습니다.")
        return Reply("dataOK", jsonValue = mapOf("ExerciseSet" to mapOf("isFirst" to (c.custIdx !in approved), "ProgCd" to progCd,
                "PatDiseaseName" to seed.diseases.find { it["Code"] == c.patDiseaseCd }?.get("Name"), "Exer_Total_Level" to levels[c.custIdx])))
    }

    private fun valid(progCd: String, level: String) = level.toIntOrNull() in 1..seed.exercisePrograms.getValue(progCd).size

    private fun pages(progCd: String, level: String): List<Map<String, String?>> {
        val moves = seed.exercisePrograms.getValue(progCd)[level.toInt() - 1].map { seed.exerciseMoves.getValue(it) }
        val list = mutableListOf<Map<String, String?>>(mapOf("type" to "Check"))
        for (move in moves) {
            list += mapOf("type" to "Exer_Intro", "title" to move["title"], "text" to move["text"], "img" to move["img"])
            list += mapOf("type" to "Exer_Video", "title" to move["title"], "url" to move["url"])
            list += mapOf("type" to "Check")
        }
        return list.mapIndexed { i, page -> page + ("index" to i.toString()) }
    }

    private fun main(c: Customer, level: String?): Reply {
        val progCd = approved[c.custIdx] ?: return notApproved
        if (level != null) {
            if (!valid(progCd, level)) return badLevel
            levels[c.custIdx] = level
        }
        val lv = levels[c.custIdx] ?: "1"
        val pages = pages(progCd, lv)
        val cards = pages.filter { it["type"] == "Exer_Intro" }
        val today = LocalDate.now()
        val done = records[c.custIdx].orEmpty().filter { it.day == today && it.progCd == progCd && it.level == lv }.map { it.exerNum }
        val history = (6 downTo 0).map { today.minusDays(it.toLong()) }.map { day ->
            val set = records[c.custIdx].orEmpty().any { it.day == day }
            mapOf("Day" to day.dayOfMonth.toString(), "ImgName" to if (set) "img_grade_06" else null, "isToday" to (day == today),
                    "isSet" to if (set) "Y" else "N")
        }
        val totalTime = seed.exercisePrograms.getValue(progCd)[lv.toInt() - 1].sumOf { seed.exerciseMoves.getValue(it).getValue("time").toInt() }
        return Reply("dataOK", jsonValue = mapOf("exercise_list" to cards, "exerpage_list" to pages,
                "Current_Idx" to cards.indexOfFirst { (it.getValue("index")!!.toInt() + 1).toString() !in done }.coerceAtLeast(0).toString(),
                "exercise_history" to history, "TotalTime" to totalTime.toString(), "Today" to today.toString(), "Exer_Total_Level" to lv))
    }

    private fun record(c: Customer, req: JsonObject): Reply {
        val progCd = approved[c.custIdx] ?: return notApproved
        val level = req.str("Exer_Total_Level").takeUnless { it.isNullOrEmpty() } ?: levels[c.custIdx] ?: "1"
        if (!valid(progCd, level)) return badLevel
        val page = pages(progCd, level).find { it["index"] == req.str("Exer_Num") }
        if (page?.get("type") != "Exer_Video") return Reply("ERROR", "운동 기록이 올바르지 않습니다.")
        records.getOrPut(c.custIdx) { mutableListOf() }.add(Record(LocalDate.now(), progCd, level, page.getValue("index")!!))
        return statOK
    }
}
