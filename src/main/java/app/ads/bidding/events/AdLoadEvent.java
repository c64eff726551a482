/*
 * An immutable wrapper for the one bid that loaded. AuctionReporter and the remote notify read its
 * bidder name and price.
 */
package app.ads.bidding.events;

import ads.bidding.kit.model.Bid;

/**
 * The ad that loaded.
 */
public class AdLoadEvent {
    public static final String TAG = "AdLoadEvent";

    public final Bid bid;

    public AdLoadEvent(Bid bid) {
        this.bid = bid;
    }

    public Bid getBid() {
        return bid;
    }
}
