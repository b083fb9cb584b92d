// Stand-in for the app's back end: the portal's methods (HttpSendService) on an in-memory store.
package standin

import com.google.gson.JsonObject
import java.time.LocalDate
import standin.StandIn.gson
import standin.StandIn.seed

class Customer(val custIdx: String, val di: String?, val institute: Map<String, String>) {
    var custName: String? = null
    var custPhone: String? = null
    var custGender: String? = null
    var custBirth: String? = null
    var height: String? = null
    var weight: String? = null
    var weightDate: LocalDate? = null
    var patProgram: String? = null
    var patDiseaseCd: String? = null
    var allergyCds: String? = null
    var deviceTok: String? = null
    var sharedKey = ""
    var sessionKey = ""
}

object Portal {
    private val customers = mutableMapOf<String, Customer>()
    private var lastIdx = 1000
    val statOK = Reply("statOK")

    fun call(method: String, req: JsonObject): Reply = when (method) {
        "getDeviceTok" ->
            if (req.str("CustIdx").isNullOrEmpty()) statOK
            else session(req) { it.deviceTok = req.str("DeviceTok"); statOK }
        "versionCheck" -> session(req) { Reply("dataOK", jsonValue = listOf(seed.app)) }
        "getAgreeMent" -> Reply("dataOK", jsonValue = seed.terms)
        "getAgreeMentSearch" -> session(req) { Reply("dataOK", jsonValue = seed.terms) }
        "getInstituteAuthCheck" -> Reply("dataOK", jsonValue = seed.institutes.filter {
            it["InstAuthCd"] == req.str("InstAuthCd") && it.getValue("InstAuthDate") >= LocalDate.now().toString()
        })
        "getAllergyDiseaseInfo" -> Reply("dataOK", jsonValue = mapOf("DiseaseInfo" to seed.diseases, "AllergyInfo" to seed.allergies))
        "getCustomerJoin" -> join(req)
        "sendSync" -> sync(req)
        "getPersonalInfo" -> session(req) { personalInfo(it) }
        "personalModify" -> secured(req) { c, p -> modifyBody(c, p); statOK }
        "diseaseModify" -> secured(req) { c, p -> modifyDisease(c, p); statOK }
        "sendResign" -> secured(req) { c, p ->
            if (p.str("CustPwd") != "resignKinicare") Reply("ERROR", "회원탈퇴 요청이 올바르지 않습니다.")
            else { customers.remove(c.custIdx); statOK }
        }
        else -> Content.call(method, req) ?: Food.call(method, req) ?: Home.call(method, req) ?: Exercise.call(method, req) ?: StandIn.notYet()
    }

    private fun join(req: JsonObject): Reply {
        val p = decrypt(req, Aes.dailyKeys("CIPHER_KEY_SALT")) ?: return Reply("ERROR", "복호화 오류가 발생하였습니다.")
        val institute = seed.institutes.find { it["InstCd"] == p.str("InstCd") } ?: return Reply("ERROR", "기관 정보가 올바르지 않습니다.")
        if (customers.values.any { it.di == p.str("DI") }) return Reply("ERROR", "이미 가입된 회원입니다.")
        val c = Customer((++lastIdx).toString(), p.str("DI"), institute)
        modifyBody(c, p)
        modifyDisease(c, p)
        return opened(c, p).also { customers[c.custIdx] = c }
    }

    private fun sync(req: JsonObject): Reply {
        val p = decrypt(req, Aes.dailyKeys("KEY_SALT_PLACEHOLDER")) ?: return Reply("ERROR", "복호화 오류가 발생하였습니다.")
        val c = customers[p.str("CustIdx").orEmpty()]?.takeIf { it.di == p.str("DI") } ?: return Reply("ERROR", "일치하는 회원 정보가 없습니다.")
        return opened(c, p)
    }

    private fun opened(c: Customer, p: JsonObject): Reply {
        val key = p.str("CustKey")!!
        val sessionKey = Aes.newKey()
        val reply = encrypted(mapOf("CustIdx" to c.custIdx, "CustName" to c.custName, "InstCd" to c.institute["InstCd"],
                "InstName" to c.institute["InstName"], "SessionKey" to sessionKey), key)
        c.sharedKey = key
        c.sessionKey = sessionKey
        c.deviceTok = p.str("DeviceTok")
        return reply
    }

    private fun personalInfo(c: Customer): Reply {
        val allergies = c.allergyCds?.replace("_", "")?.split("l")?.mapNotNull { seed.allergies.getOrNull(it.toInt())?.get("Name") }
        return encrypted(mapOf("CustIdx" to c.custIdx, "CustName" to c.custName, "CustGender" to c.custGender,
                "CustBirth" to c.custBirth, "CustPhone" to c.custPhone, "CustHeight" to c.height, "CustWeight" to c.weight,
                "PatProgram" to c.patProgram, "PatProgName" to c.patProgram?.let { seed.patPrograms.getOrNull(it.toInt() - 1) },
                "PatDiseaseCd" to c.patDiseaseCd, "PatDiseaseName" to seed.diseases.find { it["Code"] == c.patDiseaseCd }?.get("Name"),
                "PersonAllergyCds" to c.allergyCds, "PersonAllergyNames" to allergies?.joinToString(", ")), c.sharedKey)
    }

    private fun modifyBody(c: Customer, p: JsonObject) {
        p.str("CustName")?.let { c.custName = it }
        p.str("CustPhone")?.let { c.custPhone = it }
        p.str("CustGender")?.let { c.custGender = it }
        p.str("CustBirth")?.let { c.custBirth = it }
        p.str("PersonHeight")?.let { c.height = it }
        p.str("KgWeight")?.let { c.weight = it; c.weightDate = LocalDate.now() }
    }

    private fun modifyDisease(c: Customer, p: JsonObject) {
        c.patProgram = p.str("PatProgram")
        c.patDiseaseCd = p.str("PatDiseaseCd")
        c.allergyCds = p.str("PersonAllergyCds")
    }

    fun encrypted(item: Map<String, Any?>, key: String) =
        Reply("dataOK", jsonValue = listOf(mapOf("ParamData" to Aes.encode(gson.toJson(mapOf("jsonValue" to listOf(item))), key))))

    fun decrypt(req: JsonObject, keys: List<String>): JsonObject? = req.str("ParamData")?.let { data ->
        keys.asSequence().mapNotNull { runCatching { gson.fromJson(Aes.decode(data, it), JsonObject::class.java) }.getOrNull() }.firstOrNull()
    }

    fun byDi(di: String) = customers.values.find { it.di == di }

    fun session(req: JsonObject, work: (Customer) -> Reply): Reply {
        val c = customers[req.str("CustIdx").orEmpty()]
        return if (c != null && c.sessionKey == req.str("SessionKey")) work(c)
        else Reply("ERROR_SESSION_KEY", "다른 기기에서 로그인되었거나 세션이 만료되었습니다.")
    }

    fun secured(req: JsonObject, work: (Customer, JsonObject) -> Reply) = session(req) { c ->
        decrypt(req, listOf(c.sharedKey))?.let { work(c, it) } ?: Reply("ERROR", "복호화 오류가 발생하였습니다.")
    }
}
