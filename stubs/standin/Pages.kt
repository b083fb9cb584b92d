// Stand-in for the app's back end: the web pages the app opens in a WebView. Identity
// verification stands for an outside sign-in service; the address search is the shop's. Each of
// those two answers through the app's "Android" bridge (component/WebViewInterface). The terms
// pages are served here too.
package standin

import standin.StandIn.gson
import standin.StandIn.seed

object Pages {
    fun page(path: String, query: Map<String, String>): String? = when (path) {
        "kini/m_Auth/auth_view" -> identity(query)
        "${StandIn.MALL}/m/address.php" -> address(query["q"].orEmpty())
        in Content -> Content.page(path)
        in Home -> Home.page(path)
        "viewer" -> Content.viewer(query["url"])
        "kini/m_Report/view" -> Food.report(query)
        "${StandIn.MALL}/m/order.php" -> Shop.checkout(query)
        "${StandIn.MALL}/m/menu.php", "${StandIn.MALL}/m/policy.php", "kini/include/${StandIn.MALL}/law.html", "kini/include/${StandIn.MALL}/privacy.html" -> Shop.linkPage(path)
        "DefaultWebApp/mall/cr/cm/mCmReceipt_head.jsp" -> Shop.receipt(query["noTid"].orEmpty())
        else -> seed.terms.find { "kini/include/${it["AgreeUrl"]}" == path }?.let { term(it) }
    }

    // A term's page, from its own fields in the seed.
    private fun term(t: Map<String, String>) =
            html("<h3>${t["AgreeSub"]}</h3><p>버전 ${t["AgreeVersion"]} (${t["AgreeDate"]} 시행)</p><p>${t["AgreeText"]}</p>")

    // The same name, birth date and phone always give the same DI, as a real check would.
    private fun identity(q: Map<String, String>): String {
        val fields = listOf("name", "birth", "gender", "phone").map { q[it].orEmpty() }
        if (q.isEmpty()) return html("<form>이름 <input name=name><br>생년월일 <input name=birth placeholder=1970-03-01><br>" +
                "성별 <select name=gender><option>M</option><option>F</option></select><br>휴대폰 <input name=phone><br>" +
                "<button>인증</button></form>")
        if (fields.any { it.isEmpty() }) return script("Android.resultError(${js("인증 정보를 모두 입력해 주세요.")})")
        val (name, birth, gender, phone) = fields
        val di = Aes.sha256("$name|$birth|$phone")
        val customer = Portal.byDi(di)
            ?: return script("Android.resultJoin(${listOf(name, birth, gender, phone, di).joinToString { js(it) }})")
        val data = mapOf("CustIdx" to customer.custIdx, "CustName" to customer.custName, "InstCd" to customer.institute["InstCd"],
                "InstName" to customer.institute["InstName"], "ciName" to name, "ciBirth" to birth, "ciGender" to gender,
                "ciPhone" to phone, "DI" to di)
        return script("Android.resultAccountCon(${js(gson.toJson(data))})")
    }

    // Each row's road line hands the road address; its jibeon line hands the jibeon as the address,
    // which a place known only by its jibeon can be delivered to.
    private fun address(q: String): String = html("<form><input name=q value=\"$q\"><button>검색</button></form>" +
            seed.addresses.filter { q.isNotEmpty() && (it.getValue("Addr").contains(q) || it.getValue("Jibeon").contains(q)) }
                .joinToString("") {
                    val zip = it.getValue("Zip")
                    val jibeon = it.getValue("Jibeon")
                    fun line(addr: String, delivery: String, label: String) =
                            "<p onclick='Android.setAddress(${listOf(zip.take(3), zip.drop(3), addr, jibeon, delivery).joinToString { a -> js(a) }})'>$label</p>"
                    line(it.getValue("Addr"), it.getValue("Delivery"), "[$zip] ${it["Addr"]}") +
                            line(jibeon, it.getValue("Delivery").replace("JIBEON_ONLY_ABLE", "DELIVERY_ABLE"), "지번 $jibeon")
                })

    fun js(text: String) = gson.toJson(text).replace("'", "\\u0027")

    fun script(body: String) = html("<script>$body</script>")

    fun html(body: String) = "<!DOCTYPE html><html><head><meta charset=utf-8></head><body>$body</body></html>"
}
