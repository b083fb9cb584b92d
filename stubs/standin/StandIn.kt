// Stand-in for the app's back end (portal and shop): a small server on the JDK's HTTP server, in
// this process on 127.0.0.1. start() runs it once per JVM and points the app at it.
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.LocalDate
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

class Reply(val statusCode: String, val statusValue: String? = null, val jsonValue: Any? = null)

class Seed(
    val institutes: List<Map<String, String>>,
    val terms: List<Map<String, String>>,
    val diseases: List<Map<String, String>>,
    val allergies: List<Map<String, String>>,
    val patPrograms: List<String>,
    val app: Map<String, String>,
    val maintenance: Map<String, String>,
    val addresses: List<Map<String, String>>,
    val educations: List<Map<String, String>>,
    val notices: List<Map<String, String>>,
    val noticeFiles: List<Map<String, String>>,
    val pushes: List<Map<String, String>>,
    val memos: List<Map<String, String>>,
    val foods: List<Map<String, String>>,
    val foodCategories: List<String>,
    val suggestCategories: List<String>,
    val dailyTargets: List<String>,
    val programs: List<Map<String, String>>,
    val products: List<Map<String, String>>,
    val coupons: List<Map<String, String>>,
    val mall: Map<String, String>,
    val kcalTarget: String,
    val grades: List<Map<String, String>>,
    val adverts: List<Map<String, String>>,
    val guideUrl: String,
    val mallInstitutes: List<String>,
    val exerciseMoves: Map<String, Map<String, String>>,
    val exercisePrograms: Map<String, List<List<String>>>
)

object StandIn {
    const val MALL = "kinimall"
    val gson = Gson()
    val seed: Seed = StandIn::class.java.getResourceAsStream("seed.json").reader().use { gson.fromJson(it, Seed::class.java) }

    @JvmStatic
    @Synchronized
    fun start(): String {
        System.getProperty("kinicare.server")?.let { return it }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.reader().readText()
            val form = if (exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")) query(body) else emptyMap()
            val page = Pages.page(exchange.requestURI.path.trim('/'), query(exchange.requestURI.rawQuery) + form)
            if (page != null) return@createContext respond(exchange, page, "text/html")
            val path = exchange.requestURI.path.trim('/').split('/')
            val reply = try {
                val request = gson.fromJson(body, JsonObject::class.java) ?: JsonObject()
                gate() ?: if (path.size == 2 && path[0] == "api") Portal.call(path[1], request) else if (path.size == 3 && path[0] == MALL && path[1] == "api") Shop.call(path[2], request) ?: notYet() else notYet()
            } catch (e: Exception) {
                Reply("ERROR", "요청 오류가 발생하였습니다.")
            }
            respond(exchange, gson.toJson(reply), "application/json")
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}"
        System.setProperty("kinicare.server", url)
        return url
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun respond(exchange: HttpExchange, body: String, type: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=UTF-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun gate(): Reply? = when {
        java.lang.Boolean.getBoolean("standin.maintenance") -> Reply("UPDATE_SERVER", gson.toJson(seed.maintenance))
        java.lang.Boolean.getBoolean("standin.update") -> Reply("ERROR_NEEDED_UPDATE", "최신 버전으로 업데이트해 주세요.")
        else -> null
    }

    fun notYet() = Reply("ERROR", "아직 준비 중인 기능입니다.")
}

object Aes {
    private val ivSpec = IvParameterSpec("abcH8BgTi!kEmnop".toByteArray())

    private fun cipher(mode: Int, key: String) =
        Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, SecretKeySpec(key.toByteArray(), "AES"), ivSpec) }

    fun encode(plain: String, key: String): String =
        Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.toByteArray()))

    fun decode(text: String, key: String) =
        String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(text)))

    fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    fun newKey() = sha256(UUID.randomUUID().toString()).substring(0, 32)

    fun dailyKeys(salt: String) = (-1L..1L).map { sha256(LocalDate.now().plusDays(it).toString() + salt).substring(0, 32) }
}
