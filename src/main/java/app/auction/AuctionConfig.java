/*
 * Turns an optional JSON configuration string into the auction timeout in milliseconds. The
 * timeout falls back to the default when the string is empty, cannot be parsed, has no "auction"
 * object or has no "timeout_ms" entry inside it.
 */
package app.auction;

import android.text.TextUtils;

import app.ads.bidding.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AuctionConfig contains the configuration for the auction.
 * Currently it only contains the timeout for the auction.
 */
public class AuctionConfig {
    public static final String TAG = "AuctionConfig";
    public static final String AUCTION_KEY = "auction";
    public static final String TIMEOUT_KEY = "timeout_ms";

    /**
     * 10*1000 gives 10000 ms, so the auction waits ten seconds.
     */
    public static final int DEFAULT_TIMEOUT_MS = 10*1000;

    public int timeoutMs = DEFAULT_TIMEOUT_MS;

    public AuctionConfig(String configString) {
        if (TextUtils.isEmpty(configString)) {
            Log.info(TAG, "Empty configuration");
            return;
        }
        try {
            JSONObject json = new JSONObject(configString);
            final JSONObject auction = json.optJSONObject(AUCTION_KEY);
            if (auction != null && auction.has(TIMEOUT_KEY)) {
                // For example, {"auction":{"timeout_ms":2500}} sets 2500. A value that cannot be
                // read as an int throws JSONException, which is caught below, so timeoutMs keeps
                // 10000.
                timeoutMs = auction.getInt(TIMEOUT_KEY);
            }
        } catch (JSONException e) {
            Log.error(TAG, "Failed to parse configuration.", e);
        }
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

}
