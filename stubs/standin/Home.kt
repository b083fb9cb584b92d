// Stand-in for the app's back end: the five home pages, the nutrition evaluation, today's weight and
// the shop gate (HttpSendService methods), worked out from the customer, the food diary and the
// education views; and the two pages the home pages link to, the guide and the institute's advert.
package standin

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import standin.Portal.session
import standin.Portal.statOK
import standin.Pages.html
import standin.StandIn.seed

object Home {
    private const val FILES = "kini/include/"
    private class Part(val name: String, val title: String, val max: Int)
    private val parts = listOf(Part("Report", "NQA점수", 40), Part("Diary_Input", "3끼식사 입력", 20), Part("Kg_Input", "몸무게 입력", 10),
            Part("EduView", "콘텐츠 확인", 15), Part("Mission", "오늘의 달성과제", 15))
    private val missions = listOf("오늘 몸무게 입력하기", "세 끼 식사 기록하기", "오늘의 교육 콘텐츠 보기")
    // Each customer's points of every day they were counted; all of them together give the grade.
    private val days = mutableMapOf<String, MutableMap<LocalDate, Int>>()

    fun call(method: String, req: JsonObject): Reply? = when (method) {
        "reqMainMission" -> session(req) { mission(it) }
        "getCustomerMain" -> session(req) { nutrition(it) }
        "getCustomerMain2" -> session(req) { meals(it) }
        "getAdvertiseInfo" -> session(req) { c ->
            val advert = seed.adverts.find { it["InstCd"] == c.institute["InstCd"] && it.getValue("ExpiryDate") >= today().toString() }
            val news = news(c)
            if (advert == null) Reply("ERROR", "추천 정보가 없습니다.")
            else Reply("dataOK", jsonValue = listOf(advert + mapOf("IsNewReport" to news[0], "IsNewPushMemo" to news[1], "IsNewNotice" to news[2])))
        }
        "getPreferEducate" -> session(req) { c ->
            val items = educations(c).map { it + ("Badge" to if (it["EduCd"] in Content.eduViews(c.custIdx)) "" else "N") }
            Reply("dataOK", jsonValue = mapOf("educationList" to items, "contentSub" to items[0]["EduName"], "contentImg" to items[0]["EduImg"],
                    "IsNews" to news(c)))
        }
        // Exercise is scored from the exercise area's records, which this file does not keep: -1 hides its row.
        "getTodayScore" -> session(req) { c ->
            val points = scores(c)
            Reply("dataOK", jsonValue = parts.indices.flatMap { i ->
                val p = parts[i]
                listOf("${p.name}_Score" to points[i], "${p.name}_Score_Max" to p.max, "${p.name}_Score_Graph" to points[i] * 100 / p.max)
            }.toMap() + mapOf("Exercise_Score" to -1, "Exercise_Score_Max" to 0, "CustName" to c.custName))
        }
        "getTodayLevel" -> session(req) { c ->
            val (grade, progress) = grade(c)
            Reply("dataOK", jsonValue = mapOf("GradeList" to (0..grade).map { i ->
                seed.grades[i] - "Exp" + mapOf("GradeIcon" to i + 1, "GradeExp" to if (i < grade) 100 else (progress * 100).toInt())
            }))
        }
        "getWeightUpDate" -> session(req) { c ->
            val kg = req.str("KgWeight")?.toDoubleOrNull()?.takeIf { it > 0 }
            if (kg == null) Reply("ERROR", "몸무게를 확인해 주세요.")
            else { c.weight = num("%.1f", kg); c.weightDate = today(); statOK }
        }
        "sendShopCheck" -> session(req) { c ->
            if (c.institute["InstCd"] in seed.mallInstitutes) statOK else Reply("ERROR", "소속 기관에서는 키니몰을 이용하실 수 없습니다.")
        }
        else -> null
    }

    operator fun contains(path: String) = page(path) != null

    fun page(path: String): String? = if (path == FILES + seed.guideUrl) html("<h3>키니케어 이용 안내</h3><p>오늘의 미션</p><ul>" +
            missions.joinToString("") { "<li>$it</li>" } + "</ul><p>오늘의 점수</p><table>" +
            parts.joinToString("") { "<tr><td>${it.title}</td><td>${it.max}점</td></tr>" } + "</table>")
    else seed.adverts.find { FILES + it["AdvUrl"] == path }?.let { html("<h3>${it["AdvTitle"]}</h3><p>${it["AdvCmt"]}</p>") }

    private fun mission(c: Customer): Reply {
        val (grade, progress) = grade(c)
        val cleared = cleared(c)
        val g = seed.grades[grade]
        return Reply("dataOK", jsonValue = mapOf("CustName" to c.custName, "Weight" to c.weight?.let { num("%.1f", it.toDouble()) },
                "WeightDate" to c.weightDate?.let { ChronoUnit.DAYS.between(it, today()).toString() }, "IsNews" to news(c),
                "CurrentScore" to scores(c).sum().toString(), "PerfectScore" to parts.sumOf { it.max }.toString(),
                "GradeName" to g["GradeName"], "GradeIcon" to (grade + 1).toString(), "GradeColor" to g["GradeColor"],
                "GradeExp" to num("%.2f", progress), "GuideUrl" to seed.guideUrl) +
                missions.indices.flatMap { listOf("MissonText0${it + 1}" to missions[it], "MissonIsClear0${it + 1}" to if (cleared[it]) 1 else 0) })
    }

    // Today's nine groups and calories against the daily targets.
    private fun nutrition(c: Customer): Reply {
        val diary = diary(c)
        val calory = Food.total(diary, "Calory")
        return Reply("dataOK", jsonValue = mapOf("CurrentJsonList" to Food.tiles.map { num("%.1f", Food.total(diary, it)) } + num("%.1f", calory),
                "MaxJsonList" to seed.dailyTargets + seed.kcalTarget, "ColorJsonList" to tiles(diary) + mark(calory, seed.kcalTarget.toDouble(), "g", "rf"),
                "SuggestCategoryList" to seed.suggestCategories, "IsNews" to news(c)))
    }

    // Today's calories and first photo of each meal, and the education to see next.
    private fun meals(c: Customer): Reply {
        val diary = diary(c)
        val meals = (0..3).map { t -> diary.filter { it["DiaryTimeType"] == t.toString() } }
        val edu = educations(c)[0]
        return Reply("dataOK", jsonValue = mapOf("Today" to "${today()} " + today().dayOfWeek.getDisplayName(TextStyle.FULL, Locale.KOREAN),
                "KcalList" to meals.map { num("%.0f", Food.total(it, "Calory")) }, "ImgList" to meals.map { it.firstOrNull()?.get("FoodImg") },
                "contentSub" to edu["EduName"], "contentImg" to edu["EduImg"], "IsNews" to news(c)))
    }

    private fun today() = LocalDate.now()

    private fun diary(c: Customer) = Food.diary(c.custIdx, today().toString())

    // Education not opened yet comes first.
    private fun educations(c: Customer) = seed.educations.sortedBy { it["EduCd"] in Content.eduViews(c.custIdx) }

    // Report (today's diary has something), push or memo, notice.
    private fun news(c: Customer) = listOf(diary(c).isNotEmpty(), Content.newPushMemo(c), Content.newNotice(c)).map { if (it) 1 else 0 }

    // Weight entered today, the three meals recorded today, an education opened today.
    private fun cleared(c: Customer) = listOf(c.weightDate == today(),
            (0..2).all { t -> diary(c).any { it["DiaryTimeType"] == t.toString() } }, today() in Content.eduViews(c.custIdx).values)

    // Over the target "r"; from 70% of it good; less "rf"; nothing eaten yet `none`.
    private fun mark(current: Double, target: Double, good: String, none: String) = when {
        current > target -> "r"
        current >= target * 0.7 -> good
        current > 0 -> "rf"
        else -> none
    }

    private fun tiles(diary: List<Map<String, String>>) = Food.tiles.indices.map { mark(Food.total(diary, Food.tiles[it]), seed.dailyTargets[it].toDouble(), "b", "w") }

    // Today's points in the order of parts; they are kept as the day's points.
    private fun scores(c: Customer): List<Int> {
        val diary = diary(c)
        val cleared = cleared(c)
        val points = listOf(40 * tiles(diary).count { it == "b" } / 9, 5 * (0..3).count { t -> diary.any { it["DiaryTimeType"] == t.toString() } },
                if (cleared[0]) 10 else 0, if (cleared[2]) 15 else 0, 5 * cleared.count { it })
        days.getOrPut(c.custIdx) { mutableMapOf() }[today()] = points.sum()
        return points
    }

    // The last grade the points of all days reach, and the share of the way to the next one.
    private fun grade(c: Customer): Pair<Int, Double> {
        scores(c)
        val points = days.getValue(c.custIdx).values.sum()
        val steps = seed.grades.map { it.getValue("Exp").toInt() }
        val grade = steps.indexOfLast { it <= points }
        val next = steps.getOrNull(grade + 1) ?: return grade to 1.0
        return grade to (points - steps[grade]).toDouble() / (next - steps[grade])
    }

    private fun num(format: String, value: Double) = String.format(Locale.ROOT, format, value)

}
