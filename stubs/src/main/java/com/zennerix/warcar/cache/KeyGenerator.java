// Stand-in for the warcar framework's KeyGenerator: only the member this project calls.
package com.zennerix.warcar.cache;

/**
 * Builds a Redis key when it is called.
 */
@FunctionalInterface
public interface KeyGenerator {

    String generateKey();
}
