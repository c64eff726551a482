/*
 * Writes show and load reports for one auction id as info lines: the kind, then JSON. Example:
 * load {"auction_id":…,"context":…,"bid":{"name":…,"price":…}}. Both public methods reduce bids to
 * name and price through entry. They share report, which alone checks SdkSettings, so the disabled
 * switch lives in one place. One instance can report any number of events.
 */
package app.ads.bidding.reporting.auction;

import app.ads.bidding.events.AdLoadEvent;
import app.ads.bidding.events.AdShowEvent;
import app.ads.bidding.log.Log;
import ads.bidding.kit.logging.SdkSettings;
import ads.bidding.kit.model.Bid;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports an auction's show and load. A bidder that extends this class reports for itself.
 */
public class AuctionReporter {
    public static final String TAG = "AuctionReporter";

    public final String auctionId;

    public AuctionReporter(String auctionId) {
        this.auctionId = auctionId;
    }

    public static AuctionReporter forAuction(String auctionId) {
        return new AuctionReporter(auctionId);
    }

    /**
     * Writes each waterfall entry's bidder name and price; nothing while the SDK is disabled.
     */
    public void reportShow(String context, AdShowEvent event) {
        // The waterfall is converted even while the SDK is disabled, and report then discards it.
        List<Map<String, Object>> waterfall = new ArrayList<>();
        for (Bid bid : event.getWaterfall()) {
            waterfall.add(entry(bid));
        }
        // Keeps the event's order, which is highest price first when the waterfall was filled
        // through addBid.
        report("show", context, "waterfall", waterfall);
    }

    /**
     * Writes the loaded bid's name and price; nothing while the SDK is disabled.
     */
    public void reportLoad(String context, AdLoadEvent event) {
        report("load", context, "bid", entry(event.getBid()));
    }

    private void report(String kind, String context, String key, Object value) {
        if (!SdkSettings.isEnabled()) {
            return;
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("auction_id", auctionId);
        report.put("context", context);
        report.put(key, value);
        // The tests match the start of this line, so the kind prefix and the key order matter.
        Log.info(TAG, kind + " " + new JSONObject(report));
    }

    private static Map<String, Object> entry(Bid bid) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("name", bid.getBidderName());
        entry.put("price", bid.getPrice());
        return entry;
    }
}
