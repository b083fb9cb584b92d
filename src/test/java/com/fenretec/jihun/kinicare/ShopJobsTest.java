/*
 * Drives the shop screens against the server at the kinicare.server property, whose order data
 * lives in this JVM. It checks mall sessions, product pages, order-form validation, payment, order
 * history and shipping addresses. PostingWebView keeps what a WebView posts without running the
 * page, so answer re-posts it with AppRunner.fetch and pulls the page's Android.* bridge call out
 * of the HTML; the test then makes that call on the screen's WebViewInterface. Orders are read and
 * changed directly through the server's standin.Shop object. Most helpers act on runner.screen and
 * need shop() to have opened a mall session first.
 */
package com.fenretec.jihun.kinicare;

import static com.fenretec.jihun.kinicare.AppRunner.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import com.fenretec.jihun.kinicare.component.ShopMallService;
import com.fenretec.jihun.kinicare.component.WebViewInterface;
import com.fenretec.jihun.kinicare.model.AddressModel;
import com.fenretec.jihun.kinicare.model.CipherModel;
import com.fenretec.jihun.kinicare.shopping.NoticeShipActivity;
import com.fenretec.jihun.kinicare.shopping.OrderActivity;
import com.fenretec.jihun.kinicare.shopping.OrderDetailActivity;
import com.fenretec.jihun.kinicare.shopping.OrderListActivity;
import com.fenretec.jihun.kinicare.shopping.PaymentWebActivity;
import com.fenretec.jihun.kinicare.shopping.PolicyActivity;
import com.fenretec.jihun.kinicare.shopping.PrdDetailActivity;
import com.fenretec.jihun.kinicare.shopping.ReceiptWebActivity;
import com.fenretec.jihun.kinicare.shopping.ResultPayActivity;
import com.fenretec.jihun.kinicare.shopping.ShipRegModiActivity;
import com.fenretec.jihun.kinicare.shopping.ShipmentActivity;
import com.fenretec.jihun.kinicare.shopping.ShopMainActivity;
import com.fenretec.jihun.kinicare.shopping.VirtualAccActivity;
import com.fenretec.jihun.kinicare.utils.AES256Cipher;
import com.google.gson.Gson;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** J56-J65: the shop's session, products, order form, payment, order history and shipping addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class ShopJobsTest {
    /**
     * One Gson serves both to serialise the address sent by saveAddress and to parse bridge-call
     * arguments as a JSON array.
     */
    private static final Gson gson = new Gson();
    private final AppRunner runner = new AppRunner();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opening the shop fills this file with ShopKey, ShopSession, MbNo and CustIdx; saveAddress
     * reads all four from here.
     */
    private final SharedPreferences shopData = app.getSharedPreferences("ShopData", 0);


    @Before
    public void login() {
        AppRunner.login();
    }

    @Test
    public void shopHomeOpensAMallSessionAndShowsTheProducts() {
        ShopMainActivity home = shop();
        // The stored ShopKey is the 32-character key that saveAddress encrypts with.
        assertEquals(32, shopData.getString("ShopKey", "").length());
        assertFalse(shopData.getString("ShopSession", "").isEmpty());
        assertEquals("항암 식단\n4주 프로그램", text(home.findViewById(R.id.product_main), R.id.txv_title));
        assertEquals(2, list(R.id.list_product).getAdapter().getItemCount());
        assertEquals("회복기 죽 세트", text(row(list(R.id.list_product), 0), R.id.txv_title));

        // The footer links load their page into the same web screen. Because the shadowed WebView
        // loads nothing, the last loaded URL is fetched directly and its HTML is searched.
        click(R.id.txv_use_law);
        assertEquals("이용약관", title());
        assertTrue(AppRunner.fetch(loadedUrl(), null).contains("키니몰 이용약관"));
        // The click goes through the kept home reference because runner.screen is now the terms
        // page.
        home.findViewById(R.id.txv_private_process).performClick();
        runner.run(300);
        assertTrue(AppRunner.fetch(loadedUrl(), null).contains("받는 분의 이름, 연락처, 주소"));
    }

    @Test
    public void shopWebPagesShowTheMenuPolicyAndShippingPages() {
        ShopMainActivity home = shop();
        click(R.id.btn_menu);
        // The menu reuses the receipt web screen with its own title and page.
        assertTrue(runner.screen instanceof ReceiptWebActivity);
        assertEquals("메뉴안내", title());
        assertTrue(AppRunner.fetch(loadedUrl(), null).contains("이번 주 메뉴"));
        home.findViewById(R.id.btn_policy).performClick();
        runner.run(300);
        assertEquals("정책안내", title());
        assertTrue(AppRunner.fetch(loadedUrl(), null).contains("교환/환불"));

        runner.start(NoticeShipActivity.class);
        assertEquals("배송 안내", title());
        runner.start(PolicyActivity.class);
        assertEquals("정책 안내", title());
    }

    @Test
    public void productDetailShowsTheProductAndOrdersOnlyWhatIsNotSoldOut() {
        ShopMainActivity home = shop();
        // product_main is the featured product at the top of the home.
        home.findViewById(R.id.product_main).performClick();
        // The detail fills its views after a request, so this waits for both the screen change and
        // a formatted price ending in the won sign.
        runner.until(() -> runner.screen instanceof PrdDetailActivity && text(R.id.txv_total_price).endsWith("원"));
        assertEquals("280,000원", text(R.id.txv_total_price));
        assertEquals("0원", text(R.id.txv_trans_price));
        assertEquals("현미밥, 닭가슴살 구이,\n제철 나물 3종", text(R.id.txv_composite));
        click(R.id.btn_order);
        assertTrue(runner.screen instanceof OrderActivity);

        // The second product row is sold out in the server data: its order button shows the
        // sold-out label, and a click only toasts and stays on the detail.
        row((RecyclerView) home.findViewById(R.id.list_product), 1).performClick();
        runner.until(() -> runner.screen instanceof PrdDetailActivity && text(R.id.btn_order).equals("매진되었습니다."));
        click(R.id.btn_order);
        assertToast("매진되어 구매하실 수 없는 상품입니다.\n빠른시일내에 준비하겠습니다.");
        assertTrue(runner.screen instanceof PrdDetailActivity);
    }

    @Test
    public void orderFormChecksEachChoiceInOrderThenOpensThePayment() {
        shop();
        // Item 1002 is used throughout; its total without a coupon is 48,000.
        orderForm("1002");
        assertEquals("48,000원", text(R.id.txv_total_price));
        click(R.id.btn_order);
        // The order button checks one choice at a time in a fixed order and stops at the first
        // failing one with a toast. The test satisfies each check in turn: address, agreement,
        // entrance-number choice, entrance number, delivery place, other place, then payment
        // method.
        assertToast("배송지를 입력해 주세요.");

        // The form loads the shipping address when it opens, so after saving one on the server the
        // form is opened again.
        saveAddress("홍길동", "03154", "서울특별시 종로구 세종대로 175");
        orderForm("1002");
        // The address line joins the bracketed zip, the first line and saveAddress's fixed second
        // line with no space between the last two.
        assertEquals("[03154]서울특별시 종로구 세종대로 175101호", content(R.id.shipping_addr));
        click(R.id.btn_order);
        assertToast("주문 동의버튼을 눌러주세요.");
        click(R.id.lay_btn_agree);
        click(R.id.btn_order);
        assertToast("현관 출입번호 여부를 선택해주세요.");
        click(R.id.btn_ent_num_true);
        click(R.id.btn_order);
        assertToast("현관 출입번호를 입력해 주세요.");
        type(R.id.edt_ent_num, "1234#");
        click(R.id.btn_order);
        assertToast("배송 희망장소를 선택해 주세요.");
        click(R.id.btn_etc);
        click(R.id.btn_order);
        assertToast("배송 희망 기타장소를 압력해 주세요.");
        type(R.id.edt_delivery_place, "관리실 옆");
        click(R.id.btn_order);
        assertToast("결제 방빕을 선택주세요.");
        click(R.id.btn_temp_account);
        // Picking the first coupon takes 5,000 off, so 48,000 becomes 43,000.
        row(list(R.id.list_coupon), 0).performClick();
        assertEquals("43,000원", text(R.id.txv_total_price));
        type(R.id.edt_trans_request, "벨을 누르지 마세요");
        click(R.id.btn_order);

        // Once every check passes, the payment screen becomes runner.screen, and its intent
        // carries the form's choices as extras.
        Intent pay = runner.screen.getIntent();
        assertTrue(runner.screen instanceof PaymentWebActivity);
        assertEquals("가상계좌", pay.getStringExtra("SettleCase"));
        assertEquals("WELCOME", pay.getStringExtra("CpId"));
        assertEquals("03154", pay.getStringExtra("AdZip"));
        assertEquals("1234#", pay.getStringExtra("PublicEntNum"));
        assertEquals("관리실 옆", pay.getStringExtra("WishPlace"));
        assertEquals("벨을 누르지 마세요", pay.getStringExtra("Memo"));
    }

    @Test
    public void payPostsTheOrderFormAndFollowsTheGatewaysAnswer() throws Exception {
        shop();
        saveAddress("홍길동", "03154", "서울특별시 종로구 세종대로 175");
        PaymentWebActivity pay = pay("1002", R.id.btn_temp_account);
        // The payment screen posts the order instead of loading a URL, and PostingWebView records
        // that URL and body.
        PostingWebView web = Shadow.extract(pay.findViewById(R.id.webcont));
        assertEquals(System.getProperty("kinicare.server") + "/kinimall/m/order.php", web.url);
        String form = new String(web.data, StandardCharsets.UTF_8);
        // The body is URL-encoded form data; wrapping the value in & on both sides matches only a
        // whole SettleCase field.
        assertTrue(form, form.contains("&SettleCase=" + URLEncoder.encode("가상계좌", "UTF-8") + "&"));
        assertTrue(form, form.contains("&MbNo=" + shopData.getString("MbNo", "")));
        // The server's answer to the same post contains an Android.paymentVBank call with five
        // arguments. Calling the bridge with them does what the page would do, and the app moves
        // to the virtual account screen.
        String[] vbank = answer(web, "paymentVBank");
        bridge(pay).paymentVBank(vbank[0], vbank[1], vbank[2], vbank[3], vbank[4]);
        runner.runUntil(VirtualAccActivity.class);
        assertEquals("48,000원", content(R.id.payment_amount));
        assertEquals("신한은행", content(R.id.virtual_bank));

        // A card payment answers with paymentResult(code, message). Here the answer is a failure,
        // its message is shown as is, and the order stays in Order status.
        pay = pay("1002", R.id.btn_payment_card);
        String[] result = answer(Shadow.extract(pay.findViewById(R.id.webcont)), "paymentResult");
        bridge(pay).paymentResult(result[0], result[1]);
        runner.runUntil(ResultPayActivity.class);
        assertEquals("fail", result[0]);
        assertEquals(result[1], text(R.id.txv_fail_msg));
        assertEquals("Order", order(lastOrderId()).get("OrderStatCd"));
    }

    @Test
    public void payAppsOpenOrTheirStorePageAndTheirReturnResumesThePage() {
        shop();
        saveAddress("홍길동", "03154", "서울특별시 종로구 세종대로 175");
        PaymentWebActivity pay = pay("1002", R.id.btn_trans_account);
        WebView web = pay.findViewById(R.id.webcont);
        // The client decides which URLs leave the WebView: a page of the server stays inside
        // (false), while app schemes are handed to the system (true).
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, System.getProperty("kinicare.server") + "/kinimall/m/order.php"));

        // Each call registers an activity that answers ACTION_VIEW for one scheme.
        // checkActivities(true) makes starting an intent that nothing resolves throw, so only
        // these two schemes can open.
        installed("com.android.vending", "market");
        installed("kvp.jjy.MispAndroid320", "ispmobile");
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "ispmobile://TID=1"));
        assertEquals("ispmobile://TID=1", shadowOf(app).getNextStartedActivity().getDataString());
        // No app handles kftc-bankpay, so the app opens the market details page for that bank
        // app's package instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "kftc-bankpay://eftpay?tid=1"));
        assertEquals("market://details?id=com.kftc.bankpay.android", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://pay?tid=1#Intent;scheme=kb-acp;package=kr.example.appcard;end"));
        assertEquals("market://details?id=kr.example.appcard", shadowOf(app).getNextStartedActivity().getDataString());

        // The app's return scheme resolves to PaymentWebActivity, so a pay app coming back reaches
        // the open payment screen through onNewIntent.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("kinicare_payment://process"));
        assertEquals(PaymentWebActivity.class.getName(), back.resolveActivity(app.getPackageManager()).getClassName());
        // onNewIntent is protected, so it is called by reflection. A bare process host makes the
        // page continue through IMP.communicate.
        ReflectionHelpers.callInstanceMethod(pay, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, back));
        assertEquals("javascript:IMP.communicate({result: 'process'})", shadowOf(web).getLastLoadedUrl());
        // A return URL outside the server is not loaded, so the last URL stays the previous one; a
        // server page is loaded as given.
        returnTo(pay, "https://pages.example/pay");
        assertEquals("javascript:IMP.communicate({result: 'process'})", shadowOf(web).getLastLoadedUrl());
        String page = System.getProperty("kinicare.server") + "/kinimall/m/order.php?step=2";
        returnTo(pay, page);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // A result with request code 1 and RESULT_OK is posted to the bank gateway. Its value is
        // URL-encoded, so a+b/c= becomes a%2Bb%2Fc%3D at the end of the body.
        Intent bankPay = new Intent().putExtra("bankpay_code", "000").putExtra("bankpay_value", "a+b/c=");
        ReflectionHelpers.callInstanceMethod(pay, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 1),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK), ReflectionHelpers.ClassParameter.from(Intent.class, bankPay));
        PostingWebView posted = Shadow.extract(web);
        assertEquals("https://web.nicepay.co.kr/smart/bank/payTrans.jsp", posted.url);
        assertTrue(new String(posted.data, StandardCharsets.UTF_8).endsWith("&bankpay_code=000&bankpay_value=a%2Bb%2Fc%3D"));
    }

    @Test
    public void paymentResultAndVirtualAccountScreensLeadOn() {
        shop();
        // ResultPayActivity reads ResultCd and ResultMsg. A fail result leads back to the order
        // form, and a success result shows img_success and leads to the shop home.
        runner.start(new Intent(app, ResultPayActivity.class).putExtra("ResultCd", "fail").putExtra("ResultMsg", "잔액이 부족합니다."));
        assertEquals("잔액이 부족합니다.", text(R.id.txv_fail_msg));
        assertEquals("주문서 이동", text(R.id.btn_next));
        click(R.id.btn_next);
        assertTrue(runner.screen instanceof OrderActivity);

        runner.start(new Intent(app, ResultPayActivity.class).putExtra("ResultCd", "success").putExtra("ResultMsg", "결제 완료"));
        assertEquals(View.VISIBLE, runner.screen.findViewById(R.id.img_success).getVisibility());
        assertEquals("키니몰 메인으로", text(R.id.btn_next));
        click(R.id.btn_next);
        assertTrue(runner.screen instanceof ShopMainActivity);

        // VirtualAccActivity is filled only from these five extras, so it needs no request.
        runner.start(new Intent(app, VirtualAccActivity.class).putExtra("virtualName", "(주)키니몰").putExtra("virtualBank", "신한은행")
                .putExtra("virtualAcc", "562-1-01").putExtra("validDay", "2019-08-25").putExtra("payAmount", "48000"));
        assertEquals("고객님의 주문이\n접수되었습니다.", text(R.id.txv_acc_title));
        assertEquals("562-1-01", content(R.id.virtual_acc));
        click(R.id.btn_next);
        assertTrue(runner.screen instanceof ShopMainActivity);
    }

    @Test
    public void orderHistoryListsTheOrdersOrShowsItsEmptyImage() {
        ShopMainActivity home = shop();
        click(R.id.btn_order);
        // Before any order exists, the history shows img_nothing instead of rows.
        runner.until(() -> runner.screen instanceof OrderListActivity && runner.screen.findViewById(R.id.img_nothing).getVisibility() == View.VISIBLE);

        saveAddress("홍길동", "03154", "서울특별시 종로구 세종대로 175");
        // Even a failed card payment leaves an order on the server, so the history has one row to
        // show.
        answer(Shadow.extract(pay("1002", R.id.btn_payment_card).findViewById(R.id.webcont)), "paymentResult");
        home.findViewById(R.id.btn_order).performClick();
        runner.until(() -> runner.screen instanceof OrderListActivity && list(R.id.list_order).getAdapter() != null);
        View row = row(list(R.id.list_order), 0);
        // The row shows the order id without its first eight characters.
        assertEquals(lastOrderId().substring(8), text(row, R.id.txv_order_num));
        assertEquals("48,000원", text(row, R.id.txv_tot_price));
        row.findViewById(R.id.btn_detail).performClick();
        runner.run(300);
        assertEquals(lastOrderId(), runner.screen.getIntent().getStringExtra("OdId"));
    }

    @Test
    public void orderDetailShowsTheOrderItsAccountReceiptAndNewAddress() {
        shop();
        saveAddress("홍길동", "03154", "서울특별시 종로구 세종대로 175");
        saveAddress("김영희", "13529", "경기도 성남시 분당구 판교역로 166");
        answer(Shadow.extract(pay("1002", R.id.btn_temp_account).findViewById(R.id.webcont)), "paymentVBank");
        String odId = lastOrderId();
        // The log is cleared so only lines written while the detail opens are checked; none of
        // them may contain the recipient's name or street.
        ShadowLog.clear();
        OrderDetailActivity detail = detail(odId);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(line -> line.msg.contains("홍길동") || line.msg.contains("세종대로")));
        // The method line shows the payment kind with the order state in parentheses.
        assertEquals("가상계좌 (입금 대기)", content(R.id.order_method));
        assertEquals("48,000원", content(R.id.order_amount));
        assertEquals("[03154]서울특별시 종로구 세종대로 175101호", content(R.id.shipping_addr));
        assertEquals("입금할 가상계좌보기", text(R.id.btn_bottom));
        // For an unpaid virtual-account order the bottom button opens the account, whose number
        // must match the one stored on the order.
        click(R.id.btn_bottom);
        assertEquals("입금 대기중인\n가상계좌 정보입니다.", text(R.id.txv_acc_title));
        assertEquals(order(odId).get("VirtualAcc"), content(R.id.virtual_acc));

        // The receipt and ship-modify buttons are pressed through the kept detail screen because
        // runner.screen has moved on.
        detail.findViewById(R.id.lay_recipe).performClick();
        runner.run(300);
        assertTrue(runner.screen instanceof ReceiptWebActivity);
        assertTrue(AppRunner.fetch(loadedUrl(), null).contains("결제되지 않은 주문입니다."));

        detail.findViewById(R.id.btn_ship_modify).performClick();
        runner.until(() -> runner.screen instanceof ShipmentActivity && list(R.id.list_transport).getAdapter() != null);
        // The address the order uses is preselected. Choosing the second saved address and
        // selecting it changes the order, and the reopened detail shows the new recipient.
        assertTrue(row(list(R.id.list_transport), 0).findViewById(R.id.txv_address).isSelected());
        row(list(R.id.list_transport), 1).performClick();
        click(R.id.btn_select);
        assertToast("배송지 선택을 적용하였습니다.");
        detail(odId);
        assertEquals("김영희", content(R.id.shipping_name));
    }

    @Test
    public void approvalCancelIsOfferedAndDoneOnlyForAPaidCardOrder() throws Exception {
        shop();
        saveAddress("홍길동", "03154", "서울특별시 종로구 세종대로 175");
        answer(Shadow.extract(pay("1002", R.id.btn_payment_card).findViewById(R.id.webcont)), "paymentResult");
        String odId = lastOrderId();
        detail(odId);
        assertEquals("신용카드 (입금 대기)", content(R.id.order_method));
        // A card order that is not yet paid offers no bottom button.
        assertEquals(View.GONE, runner.screen.findViewById(R.id.btn_bottom).getVisibility());

        // The order map is the server's own, so changing its status here changes what the next
        // detail load reads.
        order(odId).put("OrderStatCd", "Payment");
        detail(odId);
        assertEquals("승인취소", text(R.id.btn_bottom));
        click(R.id.btn_bottom);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_false).performClick();
        runner.run(300);
        assertToast("승인 취소 하지않았습니다.");
        click(R.id.btn_bottom);
        // The status is changed after the dialog opens but before it is confirmed. The cancel
        // request is then refused with the server's message, which shows that the status is
        // checked when the request is made.
        order(odId).put("OrderStatCd", "Shipment");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_true).performClick();
        assertToast("결제가 완료된 카드 주문만 승인취소할 수 있습니다.");

        order(odId).put("OrderStatCd", "Payment");
        detail(odId);
        click(R.id.btn_bottom);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_true).performClick();
        // A successful cancel reloads the detail, so this waits for the method line to show the
        // cancelled state before checking the toast and the stored status.
        runner.until(() -> content(R.id.order_method).equals("신용카드 (취소 완료)"));
        assertToast("정상적으로 승인취소 되었습니다.");
        assertEquals("Cancel", order(odId).get("OrderStatCd"));
    }

    @Test
    public void shipmentListSelectsDeletesAndOpensAnAddressToEdit() {
        shop();
        saveAddress("홍길동", "03154", "서울특별시 종로구 세종대로 175");
        saveAddress("김영희", "13529", "경기도 성남시 분당구 판교역로 166");
        // Waits until both saved addresses are listed; the first is preselected.
        addresses(2);
        assertTrue(row(list(R.id.list_transport), 0).findViewById(R.id.txv_address).isSelected());
        row(list(R.id.list_transport), 1).performClick();
        click(R.id.btn_select);
        assertToast("배송지 선택을 적용하였습니다.");
        // Applying a selection closes the address list.
        assertTrue(runner.screen.isFinishing());

        addresses(2);
        // The choice is stored on the server, so the second row comes back selected when the list
        // is reopened.
        assertTrue(row(list(R.id.list_transport), 1).findViewById(R.id.txv_address).isSelected());
        row(list(R.id.list_transport), 0).findViewById(R.id.btn_delete).performClick();
        runner.run(300);
        assertToast("배송지를 삭제하였습니다.");
        // Deleting reloads the list, so this waits for the count to drop to one before using row
        // 0.
        runner.until(() -> list(R.id.list_transport).getAdapter().getItemCount() == 1);
        row(list(R.id.list_transport), 0).findViewById(R.id.btn_modify).performClick();
        runner.run(300);
        assertEquals("배송지 수정", title());
        assertEquals("수정", text(R.id.btn_save));
        // The edit form opens filled from the remaining address, with its own title and save
        // label.
        assertEquals("김영희", text(runner.screen.findViewById(R.id.lay_name), R.id.edt_content));
    }

    @Test
    public void anAddressIsSearchedCheckedForDeliveryAndSaved() throws Exception {
        shop();
        addresses(0);
        click(R.id.lay_new_transport);
        ShipRegModiActivity form = (ShipRegModiActivity) runner.screen;
        assertEquals("배송지 등록", title());
        assertEquals("등록", text(R.id.btn_save));
        // The save checks name, contact, address and then detail address, one toast at a time.
        click(R.id.btn_save);
        assertToast("받는 분의 이름을 입력해 주세요.");
        type(form.findViewById(R.id.lay_name), "홍길동");
        click(R.id.btn_save);
        assertToast("받는 분의 연락처 입력해 주세요.");
        type(form.findViewById(R.id.lay_contact), "01012345678");
        click(R.id.btn_save);
        assertToast("받는 분의 주소를 입력해 주세요.");

        // The first query finds an area with no delivery: the save button turns into the
        // no-delivery label, and clicking it only toasts. The second query's road line is rejected
        // as unclear, and the third query's jibeon line (1) is accepted.
        search(form, "울릉", 0);
        assertEquals("배송 불가", text(R.id.btn_save));
        click(R.id.btn_save);
        assertToast("죄송합니다. 현재 배송이 불가능한 지역이며,\n향후 배송이 가능하도록 확장예정중입니다.");
        search(form, "제주", 0);
        click(R.id.btn_save);
        assertToast("선택하신 도로명 주소가 명확하지 않아,\n지번 주소로 등록을 진행해 주세요.");
        search(form, "연동 312-1", 1);
        assertEquals("등록", text(R.id.btn_save));
        click(R.id.btn_save);
        assertToast("받는 분의 상세주소를 입력해 주세요.");
        type(form.findViewById(R.id.lay_address2), "101호");
        click(R.id.btn_save);
        assertToast("배송지를 저장하였습니다.");
        assertTrue(form.isFinishing());

        addresses(1);
        // The row joins name, contact and "[zip] address", with the detail address appended with
        // no space.
        assertEquals("홍길동\n01012345678\n[63309] 제주특별자치도 제주시 연동 312-1101호",
                text(row(list(R.id.list_transport), 0), R.id.txv_address));
    }

    @Test
    public void anEndedShopSessionOpensANewOneAndAnEndedLoginLogsOut() {
        shop();
        // A broken ShopSession makes the order list's request fail. The app goes back to
        // ShopMainActivity, which opens a new session, so the stored value must differ from both
        // the old value and the broken one.
        String ended = shopData.getString("ShopSession", "");
        shopData.edit().putString("ShopSession", "ended").commit();
        runner.start(OrderListActivity.class);
        runner.runUntil(ShopMainActivity.class);
        runner.until(() -> list(R.id.list_product).getAdapter() != null);
        assertNotEquals(ended, shopData.getString("ShopSession", ""));
        assertNotEquals("ended", shopData.getString("ShopSession", ""));

        // An ended login SessionKey sends even the shop home to the login screen.
        app.getSharedPreferences("ref", 0).edit().putString("SessionKey", "ended").commit();
        runner.start(ShopMainActivity.class).runUntil(LoginActivity.class);
        assertTrue(runner.log.toString(), runner.screen instanceof LoginActivity);
    }

    @Test
    public void aRequestThatFailsWithNoMessageIsToldOnEachScreen() {
        shop();
        saveAddress("홍길동", "03154", "서울특별시 종로구 세종대로 175");
        saveAddress("김영희", "13529", "경기도 성남시 분당구 판교역로 166");
        answer(Shadow.extract(pay("1002", R.id.btn_payment_card).findViewById(R.id.webcont)), "paymentResult");
        order(lastOrderId()).put("OrderStatCd", "Payment");
        // The detail and address screens are opened before failures start, because once requests
        // fail their own loading would fail too; runner.screen is pointed back at each of them
        // below.
        Activity detail = detail(lastOrderId());
        addresses(2);
        Activity shipment = runner.screen;
        // Screens that load when they start are checked by starting them. Buttons are pressed on
        // the screens opened earlier, and each action that sends a request is wrapped in
        // toldAsFailed.
        AppRunner.whileRequestsFail(() -> {
            runner.toldAsFailed(() -> runner.start(OrderListActivity.class));
            runner.toldAsFailed(() -> runner.start(ShipmentActivity.class));
            runner.toldAsFailed(() -> runner.start(new Intent(app, PrdDetailActivity.class).putExtra("ItID", "1002")));
            runner.toldAsFailed(() -> runner.start(new Intent(app, OrderActivity.class).putExtra("ItID", "1002")));
            runner.toldAsFailed(() -> runner.start(new Intent(app, OrderDetailActivity.class).putExtra("OdId", "0")));

            runner.screen = detail;
            click(R.id.btn_bottom);
            runner.toldAsFailed(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_true).performClick());
            runner.screen = shipment;
            row(list(R.id.list_transport), 1).performClick();
            runner.toldAsFailed(() -> click(R.id.btn_select));
            runner.toldAsFailed(() -> row(list(R.id.list_transport), 0).findViewById(R.id.btn_delete).performClick());
            // Opening the edit form is not wrapped; only the save it leads to is.
            row(list(R.id.list_transport), 0).findViewById(R.id.btn_modify).performClick();
            runner.run(300);
            runner.toldAsFailed(() -> click(R.id.btn_save));
        });
    }

    /** Comes back to the payment page by its scheme, as a pay app does. */
    private static void returnTo(PaymentWebActivity pay, String url) {
        // The app's return scheme is put in front of the URL, as a pay app returning to the page
        // would send it.
        ReflectionHelpers.callInstanceMethod(pay, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("kinicare_payment://" + url))));
    }

    /** Opens the shop as the home's shop gate does, and waits for its products. */
    private ShopMainActivity shop() {
        // Opening the shop also opens the mall session that saveAddress and the order screens
        // need.
        runner.start(ShopMainActivity.class);
        runner.until(() -> list(R.id.list_product).getAdapter() != null);
        return (ShopMainActivity) runner.screen;
    }

    /** Opens the order form as the product page does, and waits for its data. */
    private void orderForm(String itId) {
        runner.start(new Intent(app, OrderActivity.class).putExtra("ItID", itId));
        // The coupon list gets its adapter once the form's request has answered, so the form's
        // data is in place.
        runner.until(() -> list(R.id.list_coupon).getAdapter() != null);
    }

    /**
     * Fills only the choices the form requires: agreement, no entrance number, door delivery and
     * the given payment method. The cast fails if a validation toast kept the form open.
     */
    private PaymentWebActivity pay(String itId, int method) {
        orderForm(itId);
        click(R.id.lay_btn_agree);
        click(R.id.btn_ent_num_false);
        click(R.id.btn_door);
        click(method);
        click(R.id.btn_order);
        return (PaymentWebActivity) runner.screen;
    }

    private OrderDetailActivity detail(String odId) {
        runner.start(new Intent(app, OrderDetailActivity.class).putExtra("OdId", odId));
        // Waits for order_num to show this id, so the views of a detail opened earlier cannot
        // pass.
        runner.until(() -> content(R.id.order_num).equals(odId));
        return (OrderDetailActivity) runner.screen;
    }

    /** Opens the address list as the order form does, and waits for the given number of addresses. */
    private void addresses(int count) {
        runner.start(ShipmentActivity.class);
        // The count is checked along with the adapter because the list can be set before it holds
        // the expected rows.
        runner.until(() -> list(R.id.list_transport).getAdapter() != null && list(R.id.list_transport).getAdapter().getItemCount() == count);
    }

    /** Searches on the address page, picks the found row's road (0) or jibeon (1) line and hands the answer back to the form, as the page and the system do. */
    private void search(ShipRegModiActivity form, String query, int line) throws Exception {
        // lay_address1 opens the search page, which becomes runner.screen.
        form.findViewById(R.id.lay_address1).performClick();
        runner.run(300);
        Activity page = runner.screen;
        // The search page's URL is fetched with the query, and the line-th Android.setAddress call
        // in it is the chosen row: 0 for the road line, 1 for the jibeon line.
        String[] found = bridgeCall(AppRunner.fetch(loadedUrl() + "?q=" + URLEncoder.encode(query, "UTF-8"), null), "setAddress", line);
        bridge(page).setAddress(found[0], found[1], found[2], found[3], found[4]);
        // The page's result is delivered to the form as the system would on return. runner.screen
        // is then set back to the form so later clicks reach it.
        shadowOf(form).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        runner.screen = form;
    }

    /** Saves an address through the shop service with the stored mall session. */
    private void saveAddress(String name, String zip, String addr1) {
        // The zip is split after its third digit, so 12345 becomes 123 and 45.
        AddressModel address = new AddressModel();
        address.setAdName(name);
        address.setAdHp("01012345678");
        address.setAdZip1(zip.substring(0, 3));
        address.setAdZip2(zip.substring(3));
        address.setAdAddr1(addr1);
        address.setAdAddr2("101호");
        address.setAdJibeon(addr1);
        address.setShopSession(shopData.getString("ShopSession", ""));
        address.setMbNo(shopData.getString("MbNo", ""));
        CipherModel request = new CipherModel();
        request.setCustIdx(shopData.getString("CustIdx", ""));
        // The address JSON is encrypted with the session's ShopKey, and only CustIdx travels in
        // clear.
        request.setParamData(AES256Cipher.INSTANCE.AES_Encode(gson.toJson(address), shopData.getString("ShopKey", "")));
        // blockingFirst waits for the response on the test thread, so the address exists before
        // the next step.
        assertEquals("statOK", ShopMallService.Factory.create().sendSaveAddr("kinimall", request).blockingFirst().getStatusCode());
    }

    /** Posts what the app posted to the checkout page, and reads the bridge call that page makes. */
    private static String[] answer(PostingWebView web, String method) {
        // Re-posts the same body to the same URL the app posted to, and reads the first call of
        // the method.
        return bridgeCall(AppRunner.fetch(web.url, web.data), method, 0);
    }

    /** The arguments of the page's n-th call of the bridge method. */
    private static String[] bridgeCall(String page, String method, int n) {
        // The arguments are matched lazily up to a ")" followed by a quote or </script>, then
        // parsed as a JSON array. For example, Android.paymentResult("fail","msg")' yields
        // {"fail", "msg"}.
        Matcher call = Pattern.compile("Android\\." + method + "\\((.*?)\\)('|</script>)").matcher(page);
        // find is called n+1 times to reach the n-th call; if there are fewer calls, the assertion
        // fails and prints the page.
        for (int i = 0; i <= n; i++) assertTrue(page, call.find());
        return gson.fromJson("[" + call.group(1) + "]", String[].class);
    }

    private static WebViewInterface bridge(Activity page) {
        // This is the object the app registered under the name "Android", which the page's script
        // calls.
        return (WebViewInterface) shadowOf((WebView) page.findViewById(R.id.webcont)).getJavascriptInterface("Android");
    }

    /** The stand-in's stored order, taken from the class loader that serves it; only tests change it. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> order(String odId) {
        // get throws if the server holds no order with that id.
        return orders().stream().filter(o -> odId.equals(o.get("OdId"))).findFirst().get();
    }

    private static String lastOrderId() {
        List<Map<String, Object>> orders = orders();
        // Takes the last order in the server's list.
        return (String) orders.get(orders.size() - 1).get("OdId");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> orders() {
        try {
            // The server runs on the thread named HTTP-Dispatcher, and its context class loader is
            // the one serving standin.Shop. Loading through it reaches the live INSTANCE rather
            // than a second copy of the class under the test's loader.
            Thread server = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("HTTP-Dispatcher")).findFirst().get();
            Class<?> shop = server.getContextClassLoader().loadClass("standin.Shop");
            return (List<Map<String, Object>>) shop.getMethod("getOrders").invoke(shop.getField("INSTANCE").get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }


    private void installed(String pkg, String scheme) {
        // The class name only needs to exist for resolution; ".Main" is appended to the package.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }



    /** Waits until the given toast is the latest one. */
    private void assertToast(String message) {
        runner.until(() -> {
            String last = "";
            // Keeps the last line that starts with "toast: ", so the check passes once the newest
            // toast equals the message.
            for (String line : runner.log) if (line.startsWith("toast: ")) last = line;
            return last.equals("toast: " + message);
        });
    }

    private RecyclerView list(int id) {
        return runner.screen.findViewById(id);
    }

    private String loadedUrl() {
        return shadowOf((WebView) runner.screen.findViewById(R.id.webcont)).getLastLoadedUrl();
    }

    private String title() {
        return text(R.id.txv_title);
    }

    private String text(int id) {
        return ((TextView) runner.screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Rows such as shipping_addr are compound views with their value in an inner txv_content.
     */
    private String content(int rowId) {
        return text(runner.screen.findViewById(rowId), R.id.txv_content);
    }

    private void type(int id, String text) {
        ((EditText) runner.screen.findViewById(id)).setText(text);
    }

    /**
     * Form fields such as lay_name are layouts with their input in an inner edt_content.
     */
    private void type(View field, String text) {
        ((EditText) field.findViewById(R.id.edt_content)).setText(text);
    }

    private void click(int id) {
        runner.screen.findViewById(id).performClick();
        // The 300 ms let a started screen become runner.screen before the next helper call reads
        // it.
        runner.run(300);
    }
}
