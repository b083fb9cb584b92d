// Stand-in for the app's back end: the shop's methods (ShopMallService) on an in-memory store, and the
// shop's web pages. The checkout page stands for the payment gateway, a billing service: it records
// each order as awaiting payment and never takes a payment.
package standin

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import standin.Pages.html
import standin.Portal.statOK
import standin.StandIn.seed

object Shop {
    class Session(val mbNo: String, val shopSession: String, val key: String)

    private val members = mutableMapOf<String, String>()
    private val sessions = mutableMapOf<String, Session>()
    private val addresses = mutableMapOf<String, MutableList<MutableMap<String, String?>>>()
    private val coupons = mutableMapOf<String, MutableList<Map<String, String>>>()
    private val carts = mutableMapOf<String, Map<String, String>>()
    /** Every order, with the fields the app reads (OrderListModel.Lists); the tests alone may change one. */
    val orders = mutableListOf<MutableMap<String, Any?>>()
    private var lastId = 0
    private val shipFields = listOf("Name", "Hp", "Zip1", "Zip2", "Addr1", "Addr2")
    private val noProduct = Reply("ERROR", "상품 정보가 없습니다.")
    private val noOrder = Reply("ERROR", "주문 정보가 없습니다.")
    private val noAddress = Reply("ERROR", "배송지 정보가 없습니다.")

    fun call(method: String, req: JsonObject): Reply? = when (method) {
        "getkinimallSession" -> open(req)
        "getProductList" -> shop(req) { _, _ -> Reply("dataOK", jsonValue = links() + ("ProductList" to seed.products)) }
        "getProductDetail" -> shop(req) { _, p -> product(p)?.let { Reply("dataOK", jsonValue = listOf(it)) } ?: noProduct }
        "getOrderReadyData" -> shop(req) { s, p -> orderReady(s, p) }
        "getOrderList" -> shop(req) { s, _ -> Reply("dataOK", jsonValue = orders.filter { it["MbNo"] == s.mbNo }.reversed()) }
        "getOrderDetail" -> shop(req) { s, p ->
            order(s, p)?.let { Portal.encrypted(it, s.key) } ?: noOrder
        }
        "getApprovalCancel" -> shop(req) { s, p ->
            val od = order(s, p) ?: return@shop noOrder
            if (od["IsVirtualAcc"] == false && od["OrderStatCd"] == "Payment") statOK.also { od["OrderStatCd"] = "Cancel" }
            else Reply("ERROR", "결제가 완료된 카드 주문만 승인취소할 수 있습니다.")
        }
        "getTransportList" -> shop(req) { s, p ->
            val od = p.str("OdId")?.let { order(s, p) }
            Reply("dataOK", jsonValue = book(s).map { ad ->
                if (od == null) ad else ad + ("AdDefault" to if (shipFields.all { ad["Ad$it"] == od["OdB$it"] }) "1" else "0")
            })
        }
        "setDefaultAddr" -> shop(req) { s, p ->
            val ad = address(s, p) ?: return@shop noAddress
            val od = p.str("OdId")?.let { order(s, p) ?: return@shop noOrder }
            when {
                od == null -> book(s).forEach { it["AdDefault"] = if (it === ad) "1" else "0" }
                od["OrderStatCd"] !in listOf("Order", "Payment") -> return@shop Reply("ERROR", "배송이 시작된 주문은 배송지를 바꿀 수 없습니다.")
                else -> shipFields.forEach { od["OdB$it"] = ad["Ad$it"] }
            }
            statOK
        }
        "sendDeleteAddr" -> shop(req) { s, p ->
            val ad = address(s, p) ?: return@shop noAddress
            book(s).remove(ad)
            if (ad["AdDefault"] == "1") book(s).firstOrNull()?.set("AdDefault", "1")
            statOK
        }
        "sendSaveAddr" -> shop(req) { s, p ->
            val ad = if (p.str("AdId") == null) mutableMapOf<String, String?>("AdId" to "${++lastId}", "MbNo" to s.mbNo,
                    "AdDefault" to if (book(s).isEmpty()) "1" else "0").also { book(s).add(it) }
                else address(s, p) ?: return@shop noAddress
            (shipFields + "Jibeon").forEach { ad["Ad$it"] = p.str("Ad$it") }
            statOK
        }
        else -> null
    }

    // The portal session opens a mall session; its reply is encrypted with the key the app chose.
    private fun open(req: JsonObject): Reply {
        val p = Portal.decrypt(req, Aes.dailyKeys("KEY_SEED_PLACEHOLDER")) ?: return Reply("ERROR", "복호화 오류가 발생하였습니다.")
        return Portal.session(p) { c ->
            val key = p.str("MbKey") ?: return@session Reply("ERROR", "요청 오류가 발생하였습니다.")
            val mbNo = members.getOrPut(c.custIdx) { "M${++lastId}".also { coupons[it] = seed.coupons.toMutableList() } }
            val session = Session(mbNo, Aes.newKey(), key)
            sessions[c.custIdx] = session
            Portal.encrypted(mapOf("CustIdx" to c.custIdx, "MbNo" to mbNo, "ShopSession" to session.shopSession), key)
        }
    }

    private fun shop(req: JsonObject, work: (Session, JsonObject) -> Reply): Reply {
        val s = sessions[req.str("CustIdx").orEmpty()]
        val p = s?.let { Portal.decrypt(req, listOf(it.key)) }
        return if (s != null && p != null && p.str("ShopSession") == s.shopSession && p.str("MbNo") == s.mbNo) work(s, p)
        else Reply("ERROR_SESSION_KEY", "쇼핑몰 세션이 만료되었습니다.")
    }

    private fun orderReady(s: Session, p: JsonObject): Reply {
        val item = product(p) ?: return noProduct
        if (item["IsOrderable"] != "true") return Reply("ERROR", "매진되어 구매하실 수 없는 상품입니다.")
        val price = item.getValue("ItPrice").toInt() * (p.str("CtQty")?.toIntOrNull()?.coerceAtLeast(1) ?: 1)
        val ctId = "${++lastId}"
        carts.values.removeIf { it["MbNo"] == s.mbNo }
        carts[ctId] = mapOf("MbNo" to s.mbNo, "ItId" to item.getValue("ItId"), "CtPrice" to "$price")
        val ad = book(s).find { it["AdDefault"] == "1" }.orEmpty()
        return Reply("dataOK", jsonValue = (shipFields + "Jibeon").associate { "Ad$it" to ad["Ad$it"].orEmpty() } + mapOf(
                "ItId" to item["ItId"], "ItName" to item["ItName"], "ItImg1" to item["ItImg1"], "CtId" to ctId, "CtPrice" to "$price",
                "SendCost" to item["ItScPrice"], "TotPrice" to "${price + item.getValue("ItScPrice").toInt()}", "CouponList" to coupons[s.mbNo],
                "PaymentStatMent" to seed.mall["PaymentStatMent"], "ManagementDate" to seed.mall["ManagementDate"],
                "FirstDeliveryDate" to deliveryDate(), "MbName" to ad["AdName"].orEmpty(), "MbHp" to ad["AdHp"].orEmpty()))
    }

    /** The checkout page: records the order as awaiting payment and answers through the app's bridge. */
    fun checkout(q: Map<String, String>): String {
        val mbNo = q["MbNo"]
        val cart = carts[q["CtId"].orEmpty()]?.takeIf { it["MbNo"] == mbNo } ?: return bridge("paymentResult", "fail", "주문 정보가 올바르지 않습니다.")
        if (q["AdAddr1"].isNullOrEmpty() || q["SettleCase"].isNullOrEmpty()) return bridge("paymentResult", "fail", "배송지와 결제방법을 확인해 주세요.")
        val coupon = q["CpId"]?.let { id -> coupons[mbNo]?.find { it["cp_id"] == id } ?: return bridge("paymentResult", "fail", "사용할 수 없는 쿠폰입니다.") }
        val item = seed.products.first { it["ItId"] == cart["ItId"] }
        carts.remove(q["CtId"])
        coupon?.let { coupons[mbNo]?.remove(it) }
        val total = "${cart.getValue("CtPrice").toInt() + item.getValue("ItScPrice").toInt() - (coupon?.get("cp_price")?.toInt() ?: 0)}"
        val odId = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "%04d".format(++lastId)
        val virtual = q["SettleCase"] == "가상계좌"
        val zip = q["AdZip"].orEmpty()
        val od = mutableMapOf<String, Any?>("OdId" to odId, "MbNo" to mbNo, "ItId" to item["ItId"], "ItName" to item["ItName"],
                "ItImg1" to item["ItImg1"], "OdTime" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                "OdSettleCase" to q["SettleCase"], "OdCartPrice" to total, "OdReceiptPrice" to total, "OdBName" to q["AdName"],
                "OdBHp" to q["AdHp"], "OdBZip1" to zip.take(3), "OdBZip2" to zip.drop(3), "OdBAddr1" to q["AdAddr1"], "OdBAddr2" to q["AdAddr2"],
                "PublicEntNum" to q["PublicEntNum"], "WishDeliveryPlace" to q["WishDeliveryPlace"], "OdMemo" to q["Memo"],
                "CpSubject" to coupon?.get("cp_subject"), "OdDeliveryDueDate" to deliveryDate(), "OrderStatCd" to "Order",
                "IsVirtualAcc" to virtual, "NoTid" to "T$odId")
        orders += od
        if (!virtual) return bridge("paymentResult", "fail", "결제가 승인되지 않았습니다. 주문은 결제 대기 상태로 남습니다.")
        od += mapOf("VirtualName" to seed.mall["VirtualName"], "VirtualBank" to seed.mall["VirtualBank"], "VirtualAcc" to "562-${odId.takeLast(8)}-01",
                "ValidDay" to LocalDate.now().plusDays(seed.mall.getValue("ValidDays").toLong()).toString())
        return bridge("paymentVBank", *listOf("VirtualName", "VirtualBank", "VirtualAcc", "ValidDay").map { od[it].toString() }.toTypedArray(), total)
    }

    fun linkPage(path: String) = html(seed.mall.getValue(path.substringAfterLast('/').substringBefore('.')).replace("\n", "<br>"))

    fun receipt(noTid: String): String {
        val od = orders.find { it["NoTid"] == noTid } ?: return html("거래 내역이 없습니다.")
        if (od["OrderStatCd"] == "Order") return html("결제되지 않은 주문입니다.")
        return html("영수증<br>주문번호 ${od["OdId"]}<br>${od["OdSettleCase"]} ${od["OdCartPrice"]}원")
    }

    private fun links(): Map<String, Any> {
        val mall = System.getProperty("kinicare.server") + "/" + StandIn.MALL
        return mapOf("MenuUrl" to "$mall/m/menu.php", "PolicyUrl" to "$mall/m/policy.php",
                "LawUseUrl" to "${StandIn.MALL}/law.html", "PrivateProcessUrl" to "${StandIn.MALL}/privacy.html")
    }

    private fun product(p: JsonObject) = seed.products.find { it["ItId"] == p.str("ItId") }

    private fun order(s: Session, p: JsonObject) = orders.find { it["OdId"] == p.str("OdId") && it["MbNo"] == s.mbNo }

    private fun book(s: Session) = addresses.getOrPut(s.mbNo) { mutableListOf() }

    private fun address(s: Session, p: JsonObject) = book(s).find { it["AdId"] == p.str("AdId") }

    private fun deliveryDate() = LocalDate.now().plusDays(seed.mall.getValue("DeliveryDays").toLong()).toString()

    private fun bridge(method: String, vararg args: String) = Pages.script("Android.$method(${args.joinToString { Pages.js(it) }})")

}
