// Stand-in for the warcar framework's KeyBuilder: only the member this project calls.
package com.zennerix.warcar.utils;

public final class KeyBuilder {

    /**
     * Joins the parts with ':'.
     */
    public static String build(String... parts) {
        return String.join(":", parts);
    }
}
