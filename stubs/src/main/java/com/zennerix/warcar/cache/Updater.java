// Stand-in for the warcar framework's cache Updater over a Jedis 3 pool: only the members this
// project calls.
package com.zennerix.warcar.cache;

import com.alibaba.fastjson.JSON;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Writes values to Redis: a String as the plain string, any other object as JSON, so the Fetchers
 * and raw Jedis reads get back what was written.
 */
public class Updater {

    private final JedisPool pool;

    public Updater(JedisPool pool) {
        this.pool = pool;
    }

    public void update(KeyGenerator key, Object value, int expireSeconds) {
        updateWithSelector(key, value, expireSeconds, 0);
    }

    public void updateWithSelector(KeyGenerator key, Object value, int db) {
        updateWithSelector(key, value, 0, db);
    }

    /**
     * An expiry of 0 or less keeps the value without one.
     */
    public void updateWithSelector(KeyGenerator key, Object value, int expireSeconds, int db) {
        String text = value instanceof String ? (String) value : JSON.toJSONString(value);
        try (Jedis jedis = open(db)) {
            if (expireSeconds > 0) {
                jedis.setex(key.generateKey(), expireSeconds, text);
            } else {
                jedis.set(key.generateKey(), text);
            }
        }
    }

    public void removeWithSelector(KeyGenerator key, int db) {
        try (Jedis jedis = open(db)) {
            jedis.del(key.generateKey());
        }
    }

    public void zupdateWithSelector(KeyGenerator key, double score, String member, int db) {
        try (Jedis jedis = open(db)) {
            jedis.zadd(key.generateKey(), score, member);
        }
    }

    public void zremoveWithSelector(KeyGenerator key, int db, String... members) {
        try (Jedis jedis = open(db)) {
            jedis.zrem(key.generateKey(), members);
        }
    }

    public Object getClientOriginal() {
        return pool;
    }

    private Jedis open(int db) {
        Jedis jedis = pool.getResource();
        jedis.select(db);
        return jedis;
    }
}
