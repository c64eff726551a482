package app.auction;

import app.ads.bidding.events.AdShowEvent;

/**
 * An interface to get back a decorated AdShowEvent.
 */
public interface AuctionCallback {
    /**
     * Receives a copy of the shown event with the collected bids added.
     */
    void onAuctionComplete(AdShowEvent event);
}
