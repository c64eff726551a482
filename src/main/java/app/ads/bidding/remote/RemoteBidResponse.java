/*
 * An immutable holder that RemoteAuctionRequest.requestBids returns. The list is stored as given.
 * latencyMs runs from building the request to receiving the answer, before parsing.
 */
package app.ads.bidding.remote;

import java.util.List;

/**
 * The bids of one remote auction and how long the request took.
 */
public class RemoteBidResponse {
    public static final String TAG = "RemoteBidResponse";

    public final List<RemoteBid> bids;
    public final long latencyMs;

    public RemoteBidResponse(List<RemoteBid> bids, long latencyMs) {
        this.bids = bids;
        this.latencyMs = latencyMs;
    }

    public List<RemoteBid> getBids() {
        return bids;
    }

    public long getLatencyMs() {
        return latencyMs;
    }
}
