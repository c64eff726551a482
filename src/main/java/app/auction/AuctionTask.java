/*
 * Runs one local auction as a Runnable. It copies the show event and adds every bid that
 * AuctionRunner.collectBids gathers within the configured timeout. It then queues a NotifyTask for
 * the bidders and passes the decorated copy to the callback.
 */
package app.auction;

import app.ads.bidding.events.AdShowEvent;
import app.ads.bidding.executor.ExecutorHolder;
import app.ads.bidding.log.Log;
import ads.bidding.kit.model.Bid;

import java.util.Iterator;

/**
 * This task runs the auction, schedules the notification of all bidders and passes the result
 * to the callback.
 */
public class AuctionTask implements Runnable {
    public final Auction auction;
    public final AuctionCallback callback;
    public final AdShowEvent event;

    public AuctionTask(Auction auction, AdShowEvent event, AuctionCallback callback) {
        this.auction = auction;
        this.event = event;
        this.callback = callback;
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        // Bids are added only to this copy, so the event passed in keeps its original content.
        // NotifyTask later reads that original event.
        AdShowEvent bidEvent = event.copy();

        // collectBids blocks this thread for up to the configured timeout while the bidders
        // answer.
        Iterator<Bid> iterator = AuctionRunner.collectBids(auction.auctionId, auction.bidders,
                auction.config).iterator();
        while (iterator.hasNext()) {
            bidEvent.addBid(iterator.next());
        }

        Log.info(Auction.TAG, "Auction finished after " +
                (System.currentTimeMillis() - startTime) + "ms");

        // The notification is queued before the callback runs, and the callback is then called on
        // this worker thread.
        ExecutorHolder.executor.execute(new NotifyTask(this));

        this.callback.onAuctionComplete(bidEvent);

    }
}
