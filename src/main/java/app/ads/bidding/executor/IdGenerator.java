/*
 * Makes identifiers as random version 4 UUID strings in the standard 36-character form.
 */
package app.ads.bidding.executor;

import java.util.UUID;

public class IdGenerator {
    public static final String TAG = "IdGenerator";

    /**
     * A new random UUID each call.
     */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
