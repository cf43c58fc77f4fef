// Stand-in for the warcar framework's cache Fetcher over a Jedis 3 pool: only the members this
// project calls.
package com.zennerix.warcar.cache;

import com.alibaba.fastjson.JSON;

import java.util.List;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Reads what Updater wrote: a String as the plain string, any other type from JSON. A missing key
 * gives null.
 */
public class Fetcher {

    private final JedisPool pool;

    public Fetcher(JedisPool pool) {
        this.pool = pool;
    }

    public <T> T fetch(KeyGenerator key, Class<T> cls) {
        return fetchWithSelector(key, cls, 0);
    }

    public <T> T fetchWithSelector(KeyGenerator key, Class<T> cls, int db) {
        String text = read(key, db);
        if (text == null || cls == String.class) {
            return cls.cast(text);
        }
        return JSON.parseObject(text, cls);
    }

    public <T> List<T> fetchListWithSelector(KeyGenerator key, Class<T> cls, int db) {
        String text = read(key, db);
        return text == null ? null : JSON.parseArray(text, cls);
    }

    private String read(KeyGenerator key, int db) {
        try (Jedis jedis = pool.getResource()) {
            jedis.select(db);
            return jedis.get(key.generateKey());
        }
    }
}
