/*
 * Builds one JSON request that holds the payload of every bidder that is a BidProvider. It posts
 * this to the bidding server and turns the bids array in the answer into RemoteBid objects, along
 * with the round-trip latency. After a bid loads, notifyRemote posts the auction id, context,
 * bidder name and price, and ignores the answer. Both posts go through HttpRequests on the calling
 * thread, which they can block for up to the timeout.
 */
package app.ads.bidding.remote;

import bidding.api.BidProvider;
import bidding.api.Bidder;
import app.ads.bidding.events.AdLoadEvent;
import app.ads.bidding.log.Log;
import ads.bidding.kit.http.client.HttpRequests;
import ads.bidding.kit.http.response.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an auction on a bidding server: posts every bidder's payload to baseUrl + "/auction" and
 * tells baseUrl + "/notify" which bid loaded.
 */
public class RemoteAuctionRequest {
    public static final String TAG = "RemoteAuctionRequest";
    public static final String NAME = "REMOTE_AUCTION";
    /**
     * Ten seconds, applied to both connecting and reading by HttpRequests.post.
     */
    public static final int TIMEOUT_MS = 10 * 1000;

    public final String baseUrl;
    public final List<Bidder> bidders;

    public static class RemoteAuctionRequestBuilder {
        public String baseUrl;
        public List<Bidder> bidders;

        public RemoteAuctionRequestBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public RemoteAuctionRequestBuilder setBidders(List<Bidder> bidders) {
            this.bidders = bidders;
            return this;
        }

        /**
         * build checks nothing and uses the values as given.
         */
        public RemoteAuctionRequest build() {
            return new RemoteAuctionRequest(baseUrl, bidders);
        }
    }

    public RemoteAuctionRequest(String baseUrl, List<Bidder> bidders) {
        this.baseUrl = baseUrl;
        this.bidders = bidders;
    }

    public String getName() {
        return NAME;
    }

    /**
     * Returns null when the request fails or the answer doesn't parse.
     */
    public RemoteBidResponse requestBids(String auctionId) {
        long startTime = System.currentTimeMillis();
        try {
            JSONArray payloads = new JSONArray();
            for (Bidder bidder : bidders) {
                // Bidders that are not BidProviders add no payload, so the server never hears of
                // them.
                if (bidder instanceof BidProvider) {
                    payloads.put(new JSONObject()
                            .put("name", bidder.getName())
                            .put("payload", ((BidProvider) bidder).buildPayload(auctionId)));
                }
            }
            JSONObject request = new JSONObject()
                    .put("auction_id", auctionId)
                    .put("bidders", payloads);
            HttpResponse response = HttpRequests.post(baseUrl + "/auction", TIMEOUT_MS,
                    request.toString());
            // Covers building the payloads and the whole POST, measured before parsing. Example: a
            // start at 1000 ms and a return at 1240 ms gives 240.
            long latencyMs = System.currentTimeMillis() - startTime;
            // Only a transport failure is null here. An error status that has a body still reaches
            // the parser below.
            if (response == null) {
                return null;
            }
            // A body that is not a JSON object, or one without a bids array, throws JSONException,
            // which is caught below. An empty array gives a response with no bids.
            JSONArray bidsJson = new JSONObject(response.getBody()).getJSONArray("bids");
            List<RemoteBid> bids = new ArrayList<>();
            for (int i = 0; i < bidsJson.length(); i++) {
                bids.add(new RemoteBid(bidsJson.getJSONObject(i)));
            }
            return new RemoteBidResponse(bids, latencyMs);
        } catch (JSONException e) {
            Log.error(TAG, "Remote auction " + auctionId + " got no usable answer", e);
            return null;
        }
    }

    public void notifyRemote(String context, AdLoadEvent event, String auctionId) {
        try {
            JSONObject notification = new JSONObject()
                    .put("auction_id", auctionId)
                    .put("context", context)
                    .put("name", event.getBid().getBidderName())
                    .put("cpm", event.getBid().getPrice());
            // The answer is discarded, and so is null on failure, so a failed notify is seen only
            // in the HttpRequests log.
            HttpRequests.post(baseUrl + "/notify", TIMEOUT_MS, notification.toString());
        } catch (JSONException e) {
            Log.error(TAG, "Failed to notify remote auction " + auctionId, e);
        }
    }
}
