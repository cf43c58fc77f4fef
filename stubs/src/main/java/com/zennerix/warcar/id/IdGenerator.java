// Stand-in for the warcar framework's IdGenerator: only the member this project calls.
package com.zennerix.warcar.id;

import java.util.UUID;

public class IdGenerator {

    /**
     * A new unique id on every call.
     */
    public String next() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
