// Stand-in for the warcar framework's TypeHelper: only the member this project calls.
package com.zennerix.warcar.utils;

public final class TypeHelper {

    /**
     * Refuses a value that does not fit in an int.
     */
    public static int castToInt(long value) {
        return Math.toIntExact(value);
    }
}
