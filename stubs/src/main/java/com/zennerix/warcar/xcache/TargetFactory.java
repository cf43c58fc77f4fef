// Stand-in for the warcar framework's TargetFactory: only the members this project calls.
package com.zennerix.warcar.xcache;

import com.zennerix.warcar.cache.KeyGenerator;

import java.util.function.Supplier;

/**
 * Describes one cached value for Fetcher: its key, type, database (0 unless set), expiry and the
 * supplier that makes it on a miss.
 */
public class TargetFactory {

    public <T> Target<T> keyGenerator(KeyGenerator keyGenerator) {
        Target<T> target = new Target<>();
        target.keyGenerator = keyGenerator;
        return target;
    }

    public static class Target<T> {

        KeyGenerator keyGenerator;

        Class<T> cls;

        boolean skipNativeCache;

        int selector;

        int expireTimeInSecond;

        Supplier<T> dataExtractor;

        @SuppressWarnings("unchecked")
        public <R> Target<R> cls(Class<R> cls) {
            Target<R> target = (Target<R>) this;
            target.cls = cls;
            return target;
        }

        public Target<T> skipNativeCache(boolean skipNativeCache) {
            this.skipNativeCache = skipNativeCache;
            return this;
        }

        public Target<T> selector(int selector) {
            this.selector = selector;
            return this;
        }

        public Target<T> expireTimeInSecond(int expireTimeInSecond) {
            this.expireTimeInSecond = expireTimeInSecond;
            return this;
        }

        public Target<T> dataExtractor(Supplier<T> dataExtractor) {
            this.dataExtractor = dataExtractor;
            return this;
        }

        public Target<T> build() {
            return this;
        }
    }
}
