/*
 * Tells each bidder that is a BidProvider to load its ad, using the auction's context, the
 * original show event and the auction ID. A show report goes through AuctionReporter only when no
 * bidder is itself an AuctionReporter.
 */
package app.auction;

import bidding.api.BidProvider;
import bidding.api.Bidder;
import app.ads.bidding.reporting.auction.AuctionReporter;

import java.util.Iterator;

/**
 * This task notifies all bidders about the finished auction and reports it when none of the
 * bidders is a reporter.
 */
public class NotifyTask implements Runnable {
    public final AuctionTask auctionTask;

    public NotifyTask(AuctionTask auctionTask) {
        this.auctionTask = auctionTask;
    }

    @Override
    public void run() {
        boolean hasReporter = false;
        Iterator<Bidder> notifyIterator = this.auctionTask.auction.bidders.iterator();
        while (notifyIterator.hasNext()) {
            Bidder bidder = notifyIterator.next();
            if (bidder instanceof BidProvider) {
                ((BidProvider) bidder).loadAd(this.auctionTask.auction.context, this.auctionTask.event,
                        auctionTask.auction.auctionId);
            }
            // A bidder can be both a BidProvider and an AuctionReporter; it is then asked to load
            // and also suppresses the default report.
            if (bidder instanceof AuctionReporter) {
                hasReporter = true;
            }
        }
        // Exactly one default report is made per run when no reporter is present, and an empty
        // bidder list also takes this path.
        if (!hasReporter) {
            AuctionReporter.forAuction(this.auctionTask.auction.auctionId)
                    .reportShow(this.auctionTask.auction.context, this.auctionTask.event);
        }
    }
}
