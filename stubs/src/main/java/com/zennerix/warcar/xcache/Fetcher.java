// Stand-in for the warcar framework's two-level cache Fetcher: only the member this project calls.
package com.zennerix.warcar.xcache;

import com.zennerix.warcar.cache.Updater;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads a target from an in-process cache (unless skipNativeCache), then from Redis; on a miss it
 * calls the target's dataExtractor and stores a non-null result in Redis, with the target's expiry,
 * and in the in-process cache. Null is never cached.
 */
public class Fetcher {

    private final com.zennerix.warcar.cache.Fetcher redis;

    private final Updater updater;

    private final Map<String, Entry> nativeCache = new ConcurrentHashMap<>();

    public Fetcher(com.zennerix.warcar.cache.Fetcher redis, Updater updater) {
        this.redis = redis;
        this.updater = updater;
    }

    public <T> T fetch(TargetFactory.Target<T> target) {
        String nativeKey = target.selector + ":" + target.keyGenerator.generateKey();
        Entry entry = nativeCache.get(nativeKey);
        if (!target.skipNativeCache && entry != null && entry.deadline > System.currentTimeMillis()) {
            return target.cls.cast(entry.value);
        }
        T value = redis.fetchWithSelector(target.keyGenerator, target.cls, target.selector);
        if (value == null && target.dataExtractor != null) {
            value = target.dataExtractor.get();
            if (value != null) {
                updater.updateWithSelector(target.keyGenerator, value, target.expireTimeInSecond, target.selector);
            }
        }
        if (value != null) {
            long deadline = target.expireTimeInSecond > 0
                    ? System.currentTimeMillis() + target.expireTimeInSecond * 1000L : Long.MAX_VALUE;
            nativeCache.put(nativeKey, new Entry(value, deadline));
        }
        return value;
    }

    private record Entry(Object value, long deadline) {
    }
}
