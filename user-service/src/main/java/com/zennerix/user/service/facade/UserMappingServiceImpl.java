/*
 * Keeps uid and cuid mappings in both directions through the Updater and Fetcher cache layer. It
 * also maps each cuid to an asset id and keeps, per asset id, a sorted set of cuids scored by
 * write time. setInherit lets a new cuid take over the asset id of a previous cuid, and the asset
 * data always lives in Redis database 8. The two batch readers bypass the cache layer and pipeline
 * raw Jedis commands when the underlying client is a JedisPool.
 */
package com.zennerix.user.service.facade;

import com.zennerix.user.facade.service.UserMappingService;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.id.IdGenerator;
import com.zennerix.warcar.utils.KeyBuilder;
import com.zennerix.warcar.utils.TypeHelper;
import com.zennerix.warcar.xcache.Fetcher;
import com.zennerix.warcar.xcache.TargetFactory;

import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.bind.annotation.RestController;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;

@RestController
public class UserMappingServiceImpl implements UserMappingService {

    /**
     * Seven days is 604800 seconds. This is passed as the expiry for both uid/cuid mapping
     * entries, while asset entries are written without an expiry.
     */
    private static final int EXPIRE = TypeHelper.castToInt(Duration.ofDays(7).getSeconds());

    /**
     * Redis logical database index passed as the selector for every asset key; the uid/cuid
     * mappings are written without a selector.
     */
    private final int ASSET_DB = 8;

    private final Updater updater;

    private final Fetcher fetcher;

    private final IdGenerator id;

    public UserMappingServiceImpl(Updater updater, Fetcher fetcher, IdGenerator id) {
        this.updater = updater;
        this.fetcher = fetcher;
        this.id = id;
    }

    @Override
    public void set(String appId, String uid, String cuid) {
        // Each direction is written only when the value being stored is non-blank, so a blank
        // value never overwrites an existing mapping.
        if (StringUtils.isNotBlank(cuid)) {
            updater.update(stringMappingForUid(appId, uid), cuid, EXPIRE);
        }
        if (StringUtils.isNotBlank(uid)) {
            updater.update(stringMappingForCuid(appId, cuid), uid, EXPIRE);
        }
    }

    @Override
    public void setInherit(String appId, String uid, String cuid, String pcuid) {
        set(appId, uid, cuid);

        // If the cuid already has an asset id, the method returns here. The sorted set and any
        // pcuid are then left untouched.
        KeyGenerator key = assetMappingForCuid(appId, cuid);
        String assetId = fetcher.fetch(new TargetFactory()
                .keyGenerator(key).cls(String.class).skipNativeCache(true).selector(ASSET_DB).build());
        if (null != assetId) {
            return;
        }
        // This flag records that the asset id came from pcuid, so pcuid is removed from the
        // asset's set once cuid has been added.
        boolean isInherit = false;

        if (StringUtils.isNotBlank(pcuid)) {
            KeyGenerator keyPcuid = assetMappingForCuid(appId, pcuid);
            assetId = fetcher.fetch(new TargetFactory()
                    .keyGenerator(keyPcuid).cls(String.class).skipNativeCache(true).selector(ASSET_DB).build());
            // The inherited id moves to cuid and pcuid's asset key is deleted, so only the new
            // cuid key points at that asset id.
            if (null != assetId) {
                isInherit = true;
                //生成映射后，即刻删除之前id
                updater.updateWithSelector(key, assetId, ASSET_DB);
                updater.removeWithSelector(keyPcuid, ASSET_DB);
            } else {
                // pcuid has no asset either, so a fresh id is allocated just as when no pcuid is
                // given.
                assetId = id.next();
                updater.updateWithSelector(key, assetId, ASSET_DB);
            }
        } else {
            assetId = id.next();
            updater.updateWithSelector(key, assetId, ASSET_DB);
        }

        KeyGenerator keyAsset = assetMappingForId(appId, assetId);
        // The cuid is added with the current epoch millis as its score; adding it again only
        // raises its score.
        updater.zupdateWithSelector(keyAsset, System.currentTimeMillis(), cuid, ASSET_DB);

        // Example: with pcuid p1 holding asset A and a new cuid c2, the steps leave c2 pointing to
        // A, remove p1's key, add c2 to set A, then remove p1 from A.
        if (isInherit) {
            //继承后，清除老数据
            updater.zremoveWithSelector(keyAsset, ASSET_DB, pcuid);
        }
    }

    @Override
    public String getByUid(String appId, String uid, Boolean skipCache) {
        // A null skipCache counts as false, so the native cache is used unless TRUE is passed
        // explicitly.
        return fetcher.fetch(new TargetFactory().keyGenerator(stringMappingForUid(appId, uid))
                .cls(String.class).skipNativeCache(Boolean.TRUE.equals(skipCache)).build());
    }

    @Override
    public Map<String, String> getMappingByUid(String appId, String[] uids) {
        Map<String, String> res;

        // Returns null when the client is not a JedisPool, whereas getAssetLastByIds returns an
        // empty map in that case.
        Object original = updater.getClientOriginal();
        if (original instanceof JedisPool) {
            JedisPool jedisPool = (JedisPool) original;
            try (Jedis jedis = jedisPool.getResource()) {
                Pipeline pipelined = jedis.pipelined();
                // Keyed by uid, so a duplicated uid issues two GETs but keeps one response.
                Map<String, Response<String>> mp = new HashMap<>(uids.length);
                for (String uid : uids) {
                    String key = stringMappingForUid(appId, uid).generateKey();
                    Response<String> response = pipelined.get(key);
                    mp.put(uid, response);
                }
                // Each Response can be read only after this sync, which sends all queued GETs in
                // one round trip.
                pipelined.sync();

                res = new HashMap<>(uids.length);
                for (Map.Entry<String, Response<String>> entry : mp.entrySet()) {
                    String value = entry.getValue().get();
                    // Missing and blank values are left out, so callers see only uids that have a
                    // mapping.
                    if (StringUtils.isNotBlank(value)) {
                        res.put(entry.getKey(), value);
                    }
                }

                return res;
            }
        }

        return null;
    }

    @Override
    public String getByCuid(String appId, String cuid, Boolean skipCache) {
        return fetcher.fetch(new TargetFactory().keyGenerator(stringMappingForCuid(appId, cuid))
                .cls(String.class).skipNativeCache(Boolean.TRUE.equals(skipCache)).build());
    }

    @Override
    public String getAssetByCuid(String appId, String cuid, Boolean skipCache) {

        // Same key as the one setInherit writes, read from the asset database.
        return fetcher.fetch(new TargetFactory().keyGenerator(assetMappingForCuid(appId, cuid))
                .cls(String.class).skipNativeCache(Boolean.TRUE.equals(skipCache)).selector(ASSET_DB).build());
    }

    @Override
    public Map<String, String> getAssetLastByIds(String appId, String[] ids) {
        // Created up front so the non-Jedis path returns an empty map instead of null.
        Map<String, String> res = new HashMap<>();

        Object original = updater.getClientOriginal();
        if (original instanceof JedisPool) {
            JedisPool jedisPool = (JedisPool) original;
            try (Jedis jedis = jedisPool.getResource()) {
                Map<String, Response<Set<String>>> mp = new HashMap<>(ids.length);
                // The select must run before pipelining so that every zrange targets the asset
                // database.
                jedis.select(ASSET_DB);

                Pipeline pipelined = jedis.pipelined();
                for (String id : ids) {
                    String key = assetMappingForId(appId, id).generateKey();
                    // The range 0 to -1 returns the whole set, ordered by ascending score.
                    Response<Set<String>> response = pipelined.zrange(key, 0, -1);
                    mp.put(id, response);
                }
                // The returned list is ignored; the per-id Responses in mp are read instead.
                pipelined.syncAndReturnAll();

                for (Map.Entry<String, Response<Set<String>>> entry : mp.entrySet()) {
                    String id = entry.getKey();
                    Set<String> value = entry.getValue().get();

                    // Ids with no set, or an empty one, get no entry in the result.
                    if (CollectionUtils.isEmpty(value)) {
                        continue;
                    }
                    if (1 == value.size()) {
                        res.put(id, value.iterator().next());
                        continue;
                    }
                    // zrange is ordered by score ascending, so the last member is the newest
                    String s1 = null;
                    // The loop walks to the last element. For example, members c1 with score 100
                    // and c2 with score 200 yield c2.
                    for (Iterator<String> it = value.iterator(); it.hasNext(); ) {
                        s1 = it.next();
                    }

                    if (null != s1) {
                        res.put(id, s1);
                    }
                }

                return res;
            }
        }
        return res;
    }


    /**
     * Each helper returns a lambda, so the key string is only built when generateKey is called.
     * The four prefixes keep the uid, cuid, asset-by-cuid and asset-by-id namespaces apart.
     */
    private static KeyGenerator stringMappingForUid(String appId, String uid) {
        return () -> KeyBuilder.build("user", "mapping", "uid", appId, uid);
    }

    private static KeyGenerator stringMappingForCuid(String appId, String cuid) {
        return () -> KeyBuilder.build("user", "mapping", "cuid", appId, cuid);
    }

    private static KeyGenerator assetMappingForCuid(String appId, String cuid) {
        return () -> KeyBuilder.build("user", "mapping", "asset", "cuid", appId, cuid);
    }

    private static KeyGenerator assetMappingForId(String appId, String id) {
        return () -> KeyBuilder.build("user", "mapping", "asset", "id", appId, id);
    }

}
