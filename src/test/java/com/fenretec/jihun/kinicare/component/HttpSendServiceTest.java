/*
 * Tests the HTTP service against the StandIn server, started once for the class. join() rebuilds
 * the sign-up request: it looks up the institute by its code, takes the disease list, fills a
 * CustomerModel, and encrypts its JSON with a key derived from today's date and a salt. account()
 * is the one reply path: it asserts "dataOK" and decrypts the first paramData with the customer
 * key the client chose. The tests cover personal info decryption, account linking with old or
 * made-up session keys refused, and the maintenance and update gates set through system
 * properties.
 */
package com.fenretec.jihun.kinicare.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fenretec.jihun.kinicare.model.AllergyDiseaseModel;
import com.fenretec.jihun.kinicare.model.CipherModel;
import com.fenretec.jihun.kinicare.model.CustomerModel;
import com.fenretec.jihun.kinicare.model.InstituteModel;
import com.fenretec.jihun.kinicare.model.ServerCheckModel;
import com.fenretec.jihun.kinicare.utils.AES256Cipher;
import com.fenretec.jihun.kinicare.utils.Ututils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.Date;
import java.util.UUID;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandIn;

public class HttpSendServiceTest {
    /**
     * One Gson writes requests and parses decrypted replies.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private static final AES256Cipher cipher = AES256Cipher.INSTANCE;

    @BeforeClass
    public static void startStandIn() {
        // Runs once before the first test in the class.
        StandIn.start();
    }

    @Test
    public void joinThenPersonalInfoDecryptsWithTheKeyTheClientChose() {
        // The client chooses the key, and later replies for this account decrypt only with it.
        String custKey = cipher.newSharedkey();
        CustomerModel.list account = join(custKey, UUID.randomUUID().toString());
        assertEquals("키니대학교병원", account.getInstName());

        // The reply turns the codes sent at join into names: program "2", the disease at index 2
        // and the allergy codes.
        CustomerModel.list info = personalInfo(account, custKey);
        assertEquals("홍길동", info.getCustName());
        assertEquals("수술 후 회복", info.getPatProgName());
        assertEquals("유방암", info.getPatDiseaseName());
        assertEquals("달걀, 새우", info.getPersonAllergyNames());
        assertEquals("72.5", info.getCustWeight());
    }

    @Test
    public void accountLinkOpensANewSessionAndRefusesOldOrWrongKeys() {
        String di = UUID.randomUUID().toString();
        CustomerModel.list joined = join(cipher.newSharedkey(), di);

        // A new key for the link request, so the old account key and the new one differ.
        String custKey = cipher.newSharedkey();
        CustomerModel link = new CustomerModel();
        link.setDeviceTok("");
        link.setCustKey(custKey);
        link.setCustIdx(joined.getCustIdx());
        link.setCustName("홍길동");
        link.setInstCd(joined.getInstCd());
        link.setDI(di);
        link.setAppVerCode("55");
        link.setAppVerName("2.1.0");
        CipherModel request = new CipherModel();
        // The link request uses the salt KEY_SALT_PLACEHOLDER, not the join salt, and goes through
        // PortFactory's sendSync.
        request.setParamData(cipher.AES_Encode(gson.toJson(link), dailyKey("KEY_SALT_PLACEHOLDER")));
        // The link reply decrypts with the new key, not the one used at join.
        CustomerModel.list linked = account(HttpSendService.PortFactory.INSTANCE.create().sendSync(request).blockingFirst(), custKey);

        assertEquals(joined.getCustIdx(), linked.getCustIdx());
        assertNotEquals(joined.getSessionKey(), linked.getSessionKey());
        assertEquals("홍길동", personalInfo(linked, custKey).getCustName());
        // The session key from join is refused once the link has opened a new one.
        assertEquals("ERROR_SESSION_KEY", personalInfoReply(joined.getCustIdx(), joined.getSessionKey()).getStatusCode());
        assertEquals("ERROR_SESSION_KEY", personalInfoReply(linked.getCustIdx(), "0123456789abcdef0123456789abcdef").getStatusCode());
    }

    @Test
    public void maintenanceAndUpdateGatesAnswerBeforeTheMethod() {
        // A device with empty token, index and session key is enough to reach the gates.
        HttpSendService service = HttpSendService.PortFactory.INSTANCE.create();
        CustomerModel device = new CustomerModel();
        device.setDeviceTok("");
        device.setCustIdx("");
        device.setSessionKey("");
        try {
            // The property is set only inside try, and finally clears both, so a failed assertion
            // leaves later tests unaffected.
            System.setProperty("standin.maintenance", "true");
            CustomerModel maintenance = service.getDeviceTok(device).blockingFirst();
            assertEquals("UPDATE_SERVER", maintenance.getStatusCode());
            // During maintenance the status value is JSON for ServerCheckModel, which carries the
            // reason.
            assertEquals("서버 정기점검", gson.fromJson(maintenance.getStatusValue(), ServerCheckModel.class).getReason());

            // Maintenance is cleared before update is set so that only the update gate can answer.
            System.clearProperty("standin.maintenance");
            System.setProperty("standin.update", "true");
            assertEquals("ERROR_NEEDED_UPDATE", service.getDeviceTok(device).blockingFirst().getStatusCode());
        } finally {
            System.clearProperty("standin.maintenance");
            System.clearProperty("standin.update");
        }
        // With both properties cleared, the same call gets the ordinary "statOK".
        assertEquals("statOK", service.getDeviceTok(device).blockingFirst().getStatusCode());
    }

    /** Joins the way MemberDiseaseActivity.sendJoin does, after the institute code and the pickers. */
    public static CustomerModel.list join(String custKey, String di) {
        // Uses the lowercase code "kini2019" by default.
        return join(custKey, di, "kini2019");
    }

    public static CustomerModel.list join(String custKey, String di, String instAuthCd) {
        HttpSendService service = HttpSendService.PortFactory.INSTANCE.create();
        InstituteModel code = new InstituteModel();
        code.setInstAuthCd(instAuthCd);
        // Takes the first institute the code matches; its code and name go into the join.
        InstituteModel.Lists institute = HttpSendService.Factory.create().getInstituteAuthCheck(code).blockingFirst().getJsonValue().get(0);
        AllergyDiseaseModel pickers = service.getAllergyDiseaseInfo(new AllergyDiseaseModel()).blockingFirst();

        CustomerModel join = new CustomerModel();
        join.setDeviceTok("");
        join.setCustName("홍길동");
        join.setCustPhone("01012345678");
        join.setInstCd(institute.getInstCd());
        join.setInstName(institute.getInstName());
        join.setPersonHeight("170");
        join.setKgWeight("72.5");
        join.setCustGender("M");
        join.setCustBirth("1970-01-01");
        join.setDI(di);
        join.setPersonAllergyCds("_1_l_5_");
        join.setPatProgram("2");
        // Index 2 of the disease list, the same entry SignUpTest picks in its dialog.
        join.setPatDiseaseCd(pickers.getJsonValue().getDiseaseInfo().get(2).getCode());
        join.setCustKey(custKey);
        join.setAppVerCode("55");
        join.setAppVerName("2.1.0");
        CipherModel request = new CipherModel();
        // The join request uses the salt CIPHER_KEY_SALT, while the reply uses custKey.
        request.setParamData(cipher.AES_Encode(gson.toJson(join), dailyKey("CIPHER_KEY_SALT")));
        return account(service.getCustomerJoin(request).blockingFirst(), custKey);
    }

    private static String dailyKey(String salt) {
        // Formats today in the default time zone as yyyy-MM-dd, appends the salt and hashes it
        // with SHA-256, then keeps the first 32 hex characters. The key changes with the date.
        return cipher.Sha256(Ututils.INSTANCE.DateToStringFormat("yyyy-MM-dd", new Date()) + salt).substring(0, 32);
    }

    /**
     * Returns the raw reply without decrypting it, so refusals can be checked by status code.
     */
    private CipherModel personalInfoReply(String custIdx, String sessionKey) {
        CipherModel request = new CipherModel();
        request.setCustIdx(custIdx);
        request.setSessionKey(sessionKey);
        return HttpSendService.Factory.create().getPersonalInfo(request).blockingFirst();
    }

    private CustomerModel.list personalInfo(CustomerModel.list account, String sharedKey) {
        return account(personalInfoReply(account.getCustIdx(), account.getSessionKey()), sharedKey);
    }

    private static CustomerModel.list account(CipherModel reply, String key) {
        // The status value is the failure message, so a refusal shows its reason.
        assertEquals(reply.getStatusValue(), "dataOK", reply.getStatusCode());
        String plain = cipher.AES_Decode(reply.getJsonValue().get(0).getParamData(), key);
        // The decrypted text is itself a CustomerModel whose first jsonValue entry is the account.
        return gson.fromJson(plain, CustomerModel.class).getJsonValue().get(0);
    }
}
