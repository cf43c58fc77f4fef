/*
 * Puts one JedisPool under every cache bean. The Updater and the Jedis-backed Fetcher share that
 * pool. The two-level xcache Fetcher reads through that Fetcher and writes misses back through the
 * Updater, so all three see the same Redis. An IdGenerator bean is also provided.
 */
package com.zennerix.user.service.config;

import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.id.IdGenerator;
import com.zennerix.warcar.xcache.Fetcher;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.JedisPool;

/**
 * Creates the Redis pool from redis.host and redis.port, and the cache beans over it.
 */
@Configuration
public class RedisConfig {

    /**
     * Spring calls close on the pool when the context shuts down, which releases its connections.
     */
    @Bean(destroyMethod = "close")
    public JedisPool jedisPool(@Value("${redis.host}") String host, @Value("${redis.port}") int port) {
        return new JedisPool(host, port);
    }

    @Bean
    public Updater updater(JedisPool jedisPool) {
        return new Updater(jedisPool);
    }

    /**
     * Two classes are both named Fetcher, so this one is written fully qualified, and its method
     * name gives it the bean name jedisFetcher, distinct from fetcher below.
     */
    @Bean
    public com.zennerix.warcar.cache.Fetcher jedisFetcher(JedisPool jedisPool) {
        return new com.zennerix.warcar.cache.Fetcher(jedisPool);
    }

    @Bean
    public Fetcher fetcher(com.zennerix.warcar.cache.Fetcher jedisFetcher, Updater updater) {
        return new Fetcher(jedisFetcher, updater);
    }

    @Bean
    public IdGenerator idGenerator() {
        return new IdGenerator();
    }
}
