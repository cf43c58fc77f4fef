/*
 * Drives the /userMapping endpoints through MockMvc with GET requests, then checks what they did
 * directly in Redis: uid and cuid pointers in database 0, asset pointers and asset member sets in
 * database 8. Every request goes through get, which always adds this instance's appId, so one
 * test's keys never meet another's. Asset ids are read back with skipCache set, and an empty body
 * stands for a cuid without one.
 */
package com.zennerix.user.service.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.zennerix.warcar.cache.Updater;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * The /userMapping jobs against the Redis at 127.0.0.1:6379; each run uses its own appId.
 */
@SpringBootTest
@AutoConfigureMockMvc
class UserMappingServiceImplTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private Updater updater;

    @Autowired
    private JedisPool jedisPool;

    /**
     * A field initializer, and JUnit 5 creates a new instance for each test method by default, so
     * each test gets a fresh appId.
     */
    private final String appId = "test" + UUID.randomUUID();

    /**
     * Params are name, value pairs; an odd count makes params[i + 1] throw
     * ArrayIndexOutOfBoundsException. Repeating a name, as in "uids", "u1", "uids", "u2", sends a
     * list. Fails the test unless the status is 200, and returns the body text.
     */
    private String get(String path, String... params) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get("/userMapping/" + path).param("appId", appId);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /**
     * Borrows a pooled connection and switches it to db; callers close it with try-with-resources,
     * which hands it back to the pool.
     */
    private Jedis jedis(int db) {
        Jedis jedis = jedisPool.getResource();
        jedis.select(db);
        return jedis;
    }

    /**
     * Used before and after changes in the same test, so it always sets skipCache; the tests
     * expect it to give the current value.
     */
    private String asset(String cuid) throws Exception {
        return get("getAssetByCuid", "cuid", cuid, "skipCache", "true");
    }

    /**
     * One set call writes both pointers in database 0; the second call has a blank cuid and must
     * write neither.
     */
    @Test
    void setWritesBothDirectionsForSevenDaysAndSkipsBlankSide() throws Exception {
        get("set", "uid", "u1", "cuid", "c1");
        get("set", "uid", "u2", "cuid", "");
        try (Jedis jedis = jedis(0)) {
            assertEquals("c1", jedis.get("user:mapping:uid:" + appId + ":u1"));
            assertEquals("u1", jedis.get("user:mapping:cuid:" + appId + ":c1"));
            // The TTL must lie within a minute of seven days (604800 s), which leaves room for the
            // time since the write.
            assertTrue(jedis.ttl("user:mapping:uid:" + appId + ":u1") > 7 * 24 * 3600 - 60);
            assertNull(jedis.get("user:mapping:uid:" + appId + ":u2"));
        }
    }

    /**
     * setInherit without pcuid must also write the uid mapping, give c1 an asset id and make c1
     * the only member of that id's set in database 8.
     */
    @Test
    void setInheritGivesCuidANewAssetIdAndAddsItToTheSet() throws Exception {
        get("setInherit", "uid", "u1", "cuid", "c1");
        String assetId = asset("c1");
        assertEquals("u1", get("getByCuid", "cuid", "c1"));
        try (Jedis jedis = jedis(8)) {
            // zrange 0 to -1 returns every member; comparing with Set.of ignores order.
            assertEquals(Set.of("c1"), jedis.zrange("user:mapping:asset:id:" + appId + ":" + assetId, 0, -1));
        }
    }

    /**
     * The three cases share one appId and run in order, so each sees the keys written before it:
     * c1 and p1 both already have asset ids when the first inherit runs.
     */
    @Test
    void setInheritPaths() throws Exception {
        // An existing asset id wins over a parent's.
        get("setInherit", "uid", "u1", "cuid", "c1");
        get("setInherit", "uid", "p", "cuid", "p1");
        String own = asset("c1");
        get("setInherit", "uid", "u1", "cuid", "c1", "pcuid", "p1");
        assertEquals(own, asset("c1"));

        // The parent's id is inherited; the parent's pointer and set member are removed.
        String parents = asset("p1");
        get("setInherit", "uid", "u2", "cuid", "c2", "pcuid", "p1");
        assertEquals(parents, asset("c2"));
        assertEquals("", asset("p1"));
        try (Jedis jedis = jedis(8)) {
            assertEquals(Set.of("c2"), jedis.zrange("user:mapping:asset:id:" + appId + ":" + parents, 0, -1));
        }

        // A parent without an asset id gives a fresh one.
        get("setInherit", "uid", "u3", "cuid", "c3", "pcuid", "unknown");
        String fresh = asset("c3");
        // The fresh id must be non-empty and differ from both ids made earlier in this test.
        assertNotEquals("", fresh);
        assertNotEquals(own, fresh);
        assertNotEquals(parents, fresh);
    }

    /**
     * The first read goes without skipCache; after the mapping moves to c2, the skipCache read
     * must return c2.
     */
    @Test
    void getByUidReadsTheCuidAndSkipCacheSeesANewOne() throws Exception {
        get("set", "uid", "u1", "cuid", "c1");
        assertEquals("c1", get("getByUid", "uid", "u1"));
        get("set", "uid", "u1", "cuid", "c2");
        assertEquals("c2", get("getByUid", "uid", "u1", "skipCache", "true"));
    }

    @Test
    void getMappingByUidLeavesUnknownUidsOut() throws Exception {
        get("set", "uid", "u1", "cuid", "c1");
        get("set", "uid", "u2", "cuid", "c2");
        // u3 has no mapping, so the map holds two entries and u3 is absent, not mapped to null;
        // comparing parsed maps ignores key order.
        assertEquals(Map.of("u1", "c1", "u2", "c2"),
                JSON.parseObject(get("getMappingByUid", "uids", "u1", "uids", "u2", "uids", "u3"), Map.class));
    }

    @Test
    void getByCuidReadsTheUid() throws Exception {
        get("set", "uid", "u1", "cuid", "c1");
        assertEquals("u1", get("getByCuid", "cuid", "c1", "skipCache", "true"));
    }

    @Test
    void getAssetByCuidReadsDatabaseEight() throws Exception {
        // Writes the asset pointer straight into database 8 with no expiry (this overload passes
        // 0), bypassing setInherit, so only the read path is tested.
        updater.updateWithSelector(() -> "user:mapping:asset:cuid:" + appId + ":c1", "asset1", 8);
        assertEquals("asset1", get("getAssetByCuid", "cuid", "c1"));
    }

    @Test
    void getAssetLastByIdsGivesTheNewestCuidOfEachId() throws Exception {
        get("setInherit", "uid", "u1", "cuid", "c1");
        String assetId = asset("c1");
        // Members go in out of score order (3, 1, 2), so the result must follow the highest score,
        // not the last insert.
        updater.zupdateWithSelector(() -> "user:mapping:asset:id:" + appId + ":a2", 3, "newest", 8);
        updater.zupdateWithSelector(() -> "user:mapping:asset:id:" + appId + ":a2", 1, "oldest", 8);
        updater.zupdateWithSelector(() -> "user:mapping:asset:id:" + appId + ":a2", 2, "middle", 8);
        // The unknown id none is left out; assetId's set holds only c1.
        assertEquals(Map.of(assetId, "c1", "a2", "newest"),
                JSON.parseObject(get("getAssetLastByIds", "ids", assetId, "ids", "a2", "ids", "none"), Map.class));
    }
}
