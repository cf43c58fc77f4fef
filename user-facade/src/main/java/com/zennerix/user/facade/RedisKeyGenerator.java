/*
 * Static factories return KeyGenerator lambdas whose keys KeyBuilder assembles from fixed
 * segments.
 */
package com.zennerix.user.facade;

import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.utils.KeyBuilder;

public interface RedisKeyGenerator {

    /**
     * The uid is captured by the lambda and becomes the last key segment.
     */
    static KeyGenerator getTagsForGetuiIpV6(String uid) {
        return () -> KeyBuilder.build("tmp", "getui", "ipv6", "tags", uid);
    }

    static KeyGenerator getGetuiIpV6Token() {
        return () -> KeyBuilder.build("tmp", "getui", "access_token");
    }
}
