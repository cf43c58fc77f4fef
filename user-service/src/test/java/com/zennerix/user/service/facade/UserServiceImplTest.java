package com.zennerix.user.service.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.zennerix.stubs.BigDataLogStub;
import com.zennerix.stubs.GetuiDmpStub;
import com.zennerix.user.facade.GeTuiTagsEntity;
import com.zennerix.user.facade.SdkInitCache;
import com.zennerix.warcar.cache.Updater;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * The /userService jobs against the Redis at 127.0.0.1:6379 and the stubs/ stand-ins started on
 * free ports; each test uses its own devices.
 */
@SpringBootTest
@AutoConfigureMockMvc
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UserServiceImplTest {

    private static final String KNOWN_IPV6 = "2001:db8::1";

    /**
     * Static because the static property method starts it before any test instance exists; the
     * last test swaps it for a new instance.
     */
    private static GetuiDmpStub dmp;

    private static BigDataLogStub logs;

    @Autowired
    private MockMvc mvc;

    @Autowired
    private Updater updater;

    @Autowired
    private JedisPool jedisPool;

    /**
     * Runs once before the context is built, so the servers are up and their ports known when the
     * properties are resolved. Port 0 lets the OS pick free ports. The user and auth codes must
     * match the ones the DMP checks signatures against.
     */
    @DynamicPropertySource
    static void stubs(DynamicPropertyRegistry registry) throws IOException {
        dmp = GetuiDmpStub.start(0, "test-user", "test-auth");
        logs = BigDataLogStub.start(0);
        String dmpUrl = "http://127.0.0.1:" + dmp.getPort();
        registry.add("getui.user-code", () -> "test-user");
        registry.add("getui.auth-code", () -> "test-auth");
        registry.add("getui.auth-url", () -> dmpUrl + "/accesser/auth");
        registry.add("getui.fetch-tag-url", () -> dmpUrl + "/tags/user");
        registry.add("user.logs.big-data-tags-url", () -> "http://127.0.0.1:" + logs.getPort() + "/tags");
        dropToken();
    }

    /**
     * A cached token is known only to the DMP that issued it, so none is left before or after.
     */
    static void dropToken() {
        // A plain Jedis on the fixed address, since this runs from static code before the pool
        // bean exists.
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            jedis.select(5);
            jedis.del("tmp:getui:access_token");
        }
    }

    /**
     * Runs once after every test in the class; stop(0) frees both ports at once.
     */
    @AfterAll
    static void stopStubs() {
        dmp.stop();
        logs.stop();
        dropToken();
    }

    /**
     * Fails unless the status is 200; returns the body text, which is empty when the endpoint
     * writes nothing.
     */
    private String perform(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /**
     * The object is serialized with fastjson and posted as a JSON body.
     */
    private String post(String path, Object body) throws Exception {
        return perform(MockMvcRequestBuilders.post("/userService/" + path)
                .contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }

    private String get(String path, String uid) throws Exception {
        return perform(MockMvcRequestBuilders.get("/userService/" + path).param("uid", uid));
    }

    /**
     * A random UUID string, used as a raw identifier or uid so each test's keys are its own.
     */
    private static String newId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Sends request parameters instead of a JSON body; the address is always KNOWN_IPV6, so the
     * DMP has tags for it.
     */
    private void saveTagsForGetui(String uid, String ua) throws Exception {
        perform(MockMvcRequestBuilders.post("/userService/saveTagsForGetui")
                .param("uid", uid).param("ipv6", KNOWN_IPV6).param("ua", ua));
    }

    /**
     * Reads the saved entity straight from database 5; an absent key gives null, as the tests
     * below expect.
     */
    private GeTuiTagsEntity stored(String uid) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.select(5);
            return JSON.parseObject(jedis.get("tmp:getui:ipv6:tags:" + uid), GeTuiTagsEntity.class);
        }
    }

    /**
     * Seeds an entity whose lastDate is daysOld days back, with a 600 s expiry in database 5, so
     * the save path can be tested on fresh and stale entries.
     */
    private void storeEntity(String uid, int daysOld, String tag) {
        GeTuiTagsEntity entity = new GeTuiTagsEntity();
        entity.setUid(uid);
        entity.setIpV6(KNOWN_IPV6);
        entity.setTags(List.of(tag));
        entity.setLastDate(Date.from(Instant.now().minus(Duration.ofDays(daysOld))));
        updater.updateWithSelector(() -> "tmp:getui:ipv6:tags:" + uid, entity, 600, 5);
    }

    @Test
    void getUserGivesTheSameUidForARawIdentifierAndItsMd5() throws Exception {
        String imei = newId();
        String uid = DigestUtils.md5Hex(imei);
        // os 1 is Android, so the imei is read; the raw imei and its md5 must both give
        // md5Hex(imei).
        assertEquals("{\"uid\":\"" + uid + "\"}", post("getUser", JSON.parseObject("{\"os\":1,\"imei\":\"" + imei + "\"}")));
        assertEquals("{\"uid\":\"" + uid + "\"}", post("getUser", JSON.parseObject("{\"os\":1,\"imeiMd5\":\"" + uid + "\"}")));
        // No identifier, and the test expects uid written as an explicit null, not left out.
        assertEquals("{\"uid\":null}", post("getUser", JSON.parseObject("{}")));
    }

    @Test
    void getSdkInitReadsTheStoredCacheByDeviceAndByUid() throws Exception {
        String imei = newId();
        String uid = DigestUtils.md5Hex(imei);
        SdkInitCache cache = new SdkInitCache();
        cache.setUid(uid);
        cache.setTags(List.of("t1", "t2"));
        // update writes database 0 with a 600 s expiry; the key ends with the uid, so both the
        // device lookup and the uid lookup must find it.
        updater.update(() -> "ADX:SDK:INIT:devNo:" + uid, cache, 600);
        assertEquals(cache, JSON.parseObject(post("getSdkInit", JSON.parseObject("{\"os\":1,\"imei\":\"" + imei + "\"}")), SdkInitCache.class));
        assertEquals(cache, JSON.parseObject(get("getSdkInitByUid", uid), SdkInitCache.class));
    }

    @Test
    void getInstalledListServesAndroidOnly() throws Exception {
        String id = newId();
        String uid = DigestUtils.md5Hex(id);
        // The installed list sits at the SDK init key of the uid plus :APPS.
        updater.update(() -> "ADX:SDK:INIT:devNo:" + uid + ":APPS", List.of("app.one", "app.two"), 600);
        assertEquals("[\"app.one\",\"app.two\"]", post("getInstalledList", JSON.parseObject("{\"os\":1,\"imei\":\"" + id + "\"}")));
        assertEquals("[\"app.one\",\"app.two\"]", get("getInstalledListByUid", uid));
        // As an iOS idfa the same id has the same md5, so the key exists for that uid, yet the
        // test expects an empty body for iOS.
        assertEquals("", post("getInstalledList", JSON.parseObject("{\"os\":2,\"idfa\":\"" + id + "\"}")));
    }

    @Test
    void getTagsForGetuiReadsDatabaseFive() throws Exception {
        String imei = newId();
        String uid = DigestUtils.md5Hex(imei);
        // Database 5 under tmp:getui:tags, apart from the ipv6 tags key the later tests use.
        updater.updateWithSelector(() -> "tmp:getui:tags:" + uid, List.of("g1", "g2"), 600, 5);
        assertEquals("[\"g1\",\"g2\"]", post("getTagsForGetui", JSON.parseObject("{\"os\":1,\"imei\":\"" + imei + "\"}")));
        assertEquals("[\"g1\",\"g2\"]", get("getTagsForGetuiByUid", uid));
    }

    @Test
    void saveTagsForGetuiStoresTheDmpTagsAndSendsThemToTheLogServer() throws Exception {
        String uid = newId();
        saveTagsForGetui(uid, "agent-1");
        assertEquals("[\"sports\",\"travel\"]", get("getTagsForGetuiIPV6ByUid", uid));
        // The log server records the requestBody query parameter; a record must hold this uid and
        // the user agent as a JSON field.
        assertTrue(logs.getRecords().stream().anyMatch(r -> r.contains(uid) && r.contains("\"ua\":\"agent-1\"")));

        String byParams = newId();
        post("saveTagsForGetuiByParams", JSON.parseObject("{\"uid\":\"" + byParams + "\",\"ipv6\":\"2001:db8::99\",\"ua\":\"a\"}"));
        // An address with no tags in the DMP still saves an entity, with an empty tag list.
        assertEquals(List.of(), stored(byParams).getTags());

        String byParams2 = newId();
        post("saveTagsForGetuiByParams2", JSON.parseObject("{\"uid\":\"" + byParams2 + "\",\"ipv6\":\"240e:3a1:4c2:1::8\"}"));
        assertEquals(List.of("games"), stored(byParams2).getTags());
    }

    @Test
    void getTagsForGetuiIPV6ByUidGivesTheStoredTagsOrAnEmptyList() throws Exception {
        String uid = newId();
        storeEntity(uid, 0, "stored");
        assertEquals("[\"stored\"]", get("getTagsForGetuiIPV6ByUid", uid));
        // An unknown uid gives an empty JSON array, not an empty body.
        assertEquals("[]", get("getTagsForGetuiIPV6ByUid", newId()));
    }

    @Test
    void saveDoesNothingWithoutUidOrIpv6() throws Exception {
        String uid = newId();
        // Counts records first, since every test in the class sends to the same log server.
        int sent = logs.getRecords().size();
        post("saveTagsForGetuiByParams2", JSON.parseObject("{\"uid\":\"" + uid + "\"}"));
        post("saveTagsForGetuiByParams2", JSON.parseObject("{\"ipv6\":\"" + KNOWN_IPV6 + "\"}"));
        // Neither call may save under uid or send a log record; the second call has no uid, so
        // only the unchanged count covers it.
        assertNull(stored(uid));
        assertEquals(sent, logs.getRecords().size());
    }

    @Test
    void saveKeepsAnEntryUpToSevenDaysOldAndRefetchesAnOlderOne() throws Exception {
        String recent = newId();
        storeEntity(recent, 7, "kept");
        saveTagsForGetui(recent, "agent");
        // An entry 7 days old is kept as it was, while one 8 days old is replaced by the DMP's
        // tags, so the cut lies between 7 and 8 days.
        assertEquals(List.of("kept"), stored(recent).getTags());

        String old = newId();
        storeEntity(old, 8, "stale");
        saveTagsForGetui(old, "agent");
        assertEquals(List.of("sports", "travel"), stored(old).getTags());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void saveStoresAnEmptyTagListWhenTheDmpRefuses() throws Exception {
        // A new DMP on the same port did not issue the service's cached token.
        int port = dmp.getPort();
        // Reusing the port keeps the URLs registered at startup valid, while the new instance
        // knows no tokens.
        dmp.stop();
        dmp = GetuiDmpStub.start(port, "test-user", "test-auth");
        String uid = newId();
        saveTagsForGetui(uid, "agent");
        // The DMP answers bad token, and the test expects an entity with an empty tag list to be
        // stored, not nothing.
        assertEquals(List.of(), stored(uid).getTags());
    }
}
