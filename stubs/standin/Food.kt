// Stand-in for the app's back end: food search, the food diary, the calendar and the treatment
// schedule (HttpSendService methods) on the seeded food table and programs, and the diary report
// page (kini/m_Report/view) that ReportActivity posts to.
package standin

import com.google.gson.JsonObject
import java.time.LocalDate
import java.util.Locale
import standin.Pages.html
import standin.Portal.session
import standin.Portal.statOK
import standin.StandIn.seed

object Food {
    private class Entry(val diaryCd: String, val date: String, val timeType: String, val foodCd: String, var eat: Float)
    private class Schedule(val scheCd: String, val prog: Map<String, String>, val start: LocalDate, val end: LocalDate)

    private val diaries = mutableMapOf<String, MutableList<Entry>>()
    private val schedules = mutableMapOf<String, MutableList<Schedule>>()
    private var lastCd = 0

    private val groups = listOf("Cereals", "FishLow", "FishMid", "FishHigh", "Verdure", "Steatocele", "Milk", "Fruits", "Glucide")
    private val nutrients = listOf("Calory", "Carbon", "Protein", "Fat", "Natrium", "Sugar", "TotalFiber", "Calcium", "Phosphorus", "Iron",
            "Potassium", "VitaminA", "Retinol", "B_Carotene", "VitaminC", "VitaminB1", "VitaminB2", "Niacin", "Cholesterol", "TransFat")
    // The nine values the diary and home pages show, in their order; seed.dailyTargets and
    // seed.suggestCategories (from index 1) follow it.
    val tiles = listOf("Cereals", "FishMid", "Verdure", "Steatocele", "Milk", "Fruits", "FishHigh", "Glucide", "Natrium")
    private val unread = mapOf("FoodChosenCnt" to "0", "RecommandCnt" to "0", "FoodFulFat" to "0", "FoodEat" to "", "FoodActive" to "Y")
    private val meals = listOf("아침", "점심", "저녁", "간식")

    fun call(method: String, req: JsonObject): Reply? = when (method) {
        "getFoodListData" -> session(req) { search(req) }
        "getFoodPopupList" -> session(req) { Reply("dataOK", jsonValue = split(req.str("FoodCds")).mapNotNull { food(it) }.map(::item)) }
        "getFoodCategoryList", "getSuggestCategoryList" -> session(req) {
            Reply("dataOK", jsonValue = mapOf("FoodCategoryList" to seed.foodCategories, "SuggestCategoryList" to seed.suggestCategories))
        }
        "foodDiaryInput" -> session(req) { input(it.custIdx, req) }
        "getDayDiaryData" -> session(req) { dayDiary(it.custIdx, req.str("DiaryDate").orEmpty(), req.str("DiaryTimeType")) }
        "foodDiaryUpdate" -> session(req) { c -> entry(c.custIdx, req)?.let { it.eat = req.str("DiaryEat")!!.toFloat(); statOK } ?: noEntry }
        "foodDiaryDelete" -> session(req) { c -> entry(c.custIdx, req)?.let { diaries.getValue(c.custIdx).remove(it); statOK } ?: noEntry }
        "getEatFoodListData" -> session(req) { c ->
            val day = diary(c.custIdx, req.str("SearchDate").orEmpty())
            val marks = meals.indices.map { t -> day.any { it["DiaryTimeType"] == t.toString() } } + day.isNotEmpty()
            Reply("dataOK", jsonValue = mapOf("EatFoodList" to marks.map { if (it) "Y" else "N" }))
        }
        "getScheduleListData" -> session(req) { scheduleList(it.custIdx, LocalDate.parse(req.str("SearchDate"))) }
        "getProgramListData" -> session(req) { Reply("dataOK", jsonValue = seed.programs) }
        "scheduleRegister" -> session(req) { register(it.custIdx, req) }
        "scheduleDelete" -> session(req) { c ->
            if (schedules[c.custIdx]?.removeIf { it.scheCd == req.str("ScheCd") } == true) statOK else Reply("ERROR", "일정을 찾을 수 없습니다.")
        }
        else -> null
    }

    /**
     * A customer's diary entries of one date (yyyy-MM-dd), in the order they were written, each as
     * getDayDiaryData sends it: the food's fields, DiaryCd/DiaryDate/DiaryTimeType ("0".."3")/DiaryEat,
     * every group and nutrient of one portion as Diary* (e.g. DiaryCereals, DiaryCalory), which the
     * app scales by DiaryEat, and the kcal eaten as Top.
     */
    fun diary(custIdx: String, date: String): List<Map<String, String>> = diaries[custIdx].orEmpty().filter { it.date == date }.map { e ->
        val f = item(food(e.foodCd)!!)
        val portion = groups.associate { "Diary$it" to num("%.2f", f.getValue("Food$it").toFloat()) } +
                nutrients.associate { "Diary$it" to num("%.1f", f.getValue("Food$it").toFloat()) }
        f + portion + mapOf("DiaryCd" to e.diaryCd, "DiaryDate" to e.date, "DiaryTimeType" to e.timeType, "DiaryEat" to e.eat.toString(),
                "Top" to kcal(portion.getValue("DiaryCalory").toFloat() * e.eat))
    }

    /** The amount of a group or nutrient eaten in the entries: each one's portion × its DiaryEat. */
    fun total(entries: List<Map<String, String>>, name: String) =
            entries.sumOf { it.getValue("Diary$name").toDouble() * it.getValue("DiaryEat").toDouble() }

    private fun food(foodCd: String) = seed.foods.find { it["FoodCd"] == foodCd }

    // Every field of the app's food row; a group or nutrient the table leaves out is 0.
    private fun item(f: Map<String, String>): Map<String, String> = unread + groups.associate { "Food$it" to "0.00" } +
            nutrients.associate { "Food$it" to "0" } + f + mapOf("FoodCategoryName" to seed.foodCategories[f.getValue("FoodCategoryCd").toInt()],
            "TopName" to "열량", "Top" to kcal(f.getValue("FoodCalory").toFloat()))

    private fun kcal(value: Float) = num("%.0f", value) + "kcal"

    private fun num(format: String, value: Float) = String.format(Locale.ROOT, format, value)

    private fun split(text: String?) = text.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }

    private fun value(f: Map<String, String>, name: String) = f["Food$name"]?.toFloat() ?: 0f

    // By name, by categories (none or "0" = all) and by a suggestion (a tile: foods that have it, most first).
    private fun search(req: JsonObject): Reply {
        val categories = split(req.str("SearchCategory"))
        val suggest = req.str("SuggestCategory")?.toIntOrNull() ?: 0
        var found = seed.foods.filter {
            it.getValue("FoodName").contains(req.str("SearchName").orEmpty().trim()) &&
                    (categories.isEmpty() || "0" in categories || it["FoodCategoryCd"] in categories)
        }
        if (suggest > 0) found = found.filter { value(it, tiles[suggest - 1]) > 0 }.sortedByDescending { value(it, tiles[suggest - 1]) }
        return Reply("dataOK", jsonValue = found.map(::item))
    }

    private fun input(custIdx: String, req: JsonObject): Reply {
        val foodCds = split(req.str("FoodCds"))
        val eats = split(req.str("FoodEats")).map { it.toFloat() }
        val timeType = req.str("FoodTimeType").orEmpty()
        if (foodCds.isEmpty() || foodCds.size != eats.size || timeType !in listOf("0", "1", "2", "3") || foodCds.any { food(it) == null })
            return Reply("ERROR", "다이어리에 적을 음식 정보가 올바르지 않습니다.")
        val date = LocalDate.parse(req.str("FoodDate")).toString()
        foodCds.forEachIndexed { i, foodCd -> diaries.getOrPut(custIdx) { mutableListOf() }.add(Entry((++lastCd).toString(), date, timeType, foodCd, eats[i])) }
        return statOK
    }

    private val noEntry = Reply("ERROR", "다이어리에서 음식을 찾을 수 없습니다.")

    private fun entry(custIdx: String, req: JsonObject) = diaries[custIdx]?.find { it.diaryCd == req.str("DiaryCd") && it.foodCd == req.str("FoodCd") }

    // The meal's groups against the daily targets; a warning names each group the whole day is over.
    private fun dayDiary(custIdx: String, date: String, timeType: String?): Reply {
        val day = diary(custIdx, date)
        val meal = day.filter { it["DiaryTimeType"] == timeType }
        val over = tiles.indices.filter { total(day, tiles[it]) > seed.dailyTargets[it].toDouble() }.map { seed.suggestCategories[it + 1] }
        return Reply("dataOK", jsonValue = mapOf("CurrentJsonList" to tiles.map { num("%.1f", total(meal, it).toFloat()) },
                "MaxJsonList" to seed.dailyTargets, "DiaryList" to meal,
                "WarningMent" to if (over.isEmpty()) "" else over.joinToString(", ") + " 섭취가 하루 권장량을 넘었습니다."))
    }

    // Schedules not ended before the date; "Activate" marks the ones running today.
    private fun scheduleList(custIdx: String, date: LocalDate): Reply {
        val today = LocalDate.now()
        return Reply("dataOK", jsonValue = mapOf("ScheduleList" to schedules[custIdx].orEmpty().filter { !it.end.isBefore(date) }.map {
            it.prog + mapOf("ScheCd" to it.scheCd, "StartDate" to it.start.toString(), "EndDate" to it.end.toString(),
                    "Activate" to if (today in it.start..it.end) "Y" else "N")
        }))
    }

    private fun register(custIdx: String, req: JsonObject): Reply {
        val prog = seed.programs.find { it["ProgCd"] == req.str("ProgCd") } ?: return Reply("ERROR", "치료 프로그램을 찾을 수 없습니다.")
        val start = LocalDate.parse(req.str("SearchDate"))
        schedules.getOrPut(custIdx) { mutableListOf() }.add(Schedule((++lastCd).toString(), prog, start, start.plusDays(prog.getValue("Days").toLong())))
        return statOK
    }

    // The day's report: each meal's foods and kcal, and the day's groups against the daily targets.
    fun report(q: Map<String, String>): String {
        val date = q["Date"] ?: LocalDate.now().toString()
        val day = diary(q["CustIdx"].orEmpty(), date)
        val body = if (day.isEmpty()) "<p>기준일자에 건강일지정보가 없습니다.</p>" else meals.indices.joinToString("") { t ->
            val meal = day.filter { it["DiaryTimeType"] == t.toString() }
            "<h3>${meals[t]} ${kcal(total(meal, "Calory").toFloat())}</h3>" +
                    meal.joinToString("") { "<p>${it["FoodName"]} ${it["DiaryEat"]}인분 ${it["Top"]}</p>" }
        } + "<table>" + tiles.indices.joinToString("") {
            "<tr><td>${seed.suggestCategories[it + 1]}</td><td>${num("%.1f", total(day, tiles[it]).toFloat())} / ${seed.dailyTargets[it]}</td></tr>"
        } + "</table>"
        return html("<h2>$date 키니리포트</h2>$body")
    }
}
