/*
 * Collects each bidder's outcome for one auction in insertion-ordered maps. It writes them as a
 * single JSON log line, together with the auction id and the SdkSettings identifiers. Each setter
 * creates the bidder's entry on first use, so the calls can come in any order. A later value for
 * the same key replaces the earlier one, and send can be called more than once.
 */
package app.ads.bidding.log;

import ads.bidding.kit.logging.SdkSettings;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gathers what one auction got from each bidder and logs it as one JSON line.
 */
public class EventTracker {
    public static final String TAG = "EventTracker";

    public String auctionId;
    /**
     * Per bidder name: its status, cpm, latency_ms and error.
     */
    public final Map<String, Map<String, Object>> bidders = new LinkedHashMap<>();

    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId;
    }

    public void setStatus(String name, String status) {
        bidder(name).put("status", status);
    }

    public void setCpm(String name, double cpm) {
        bidder(name).put("cpm", cpm);
    }

    public void setLatency(String name, long latencyMs) {
        bidder(name).put("latency_ms", latencyMs);
    }

    public void setError(String name, String error) {
        bidder(name).put("error", error);
    }

    /**
     * Writes nothing while the SDK is disabled.
     */
    public void send() {
        if (!SdkSettings.isEnabled()) {
            return;
        }
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("auction_id", auctionId);
        event.put("sdk_version", SdkSettings.sdkVersion);
        event.put("advertising_id", SdkSettings.advertisingId);
        event.put("bidders", bidders);
        // The nested maps become JSON objects, for example
        // {"auction_id":…,"bidders":{"tag-a":{"status":…}}}. A null id or SDK field is left out.
        Log.info(TAG, new JSONObject(event).toString());
    }

    private Map<String, Object> bidder(String name) {
        // computeIfAbsent adds an empty map the first time a name is seen and returns the existing
        // map after that.
        return bidders.computeIfAbsent(name, key -> new LinkedHashMap<>());
    }
}
