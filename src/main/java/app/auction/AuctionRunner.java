package app.auction;

import android.util.Pair;

import androidx.annotation.WorkerThread;

import bidding.api.BidProvider;
import bidding.api.Bidder;
import app.ads.bidding.executor.ExecutorHolder;
import app.ads.bidding.log.EventTracker;
import app.ads.bidding.log.Log;
import ads.bidding.kit.model.Bid;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class AuctionRunner {
    public static final String TAG = "AuctionRunner";

    public static void recordFailure(EventTracker tracker, String auctionId, String name,
                                        String message) {

        tracker.setError(name, message);
        recordStatus(tracker, auctionId, name, "error");
        Log.info(TAG, name + " failed to get bid.");
    }

    public static void recordException(EventTracker tracker, String auctionId, String name,
                                          Exception e) {
        tracker.setError(name, e.getMessage());
        recordStatus(tracker, auctionId, name, "error");
        Log.error(TAG, name + " failed to get bid. Got exception", e);
    }

    /**
     * Every record helper ends here, so each tracker entry carries the auction ID.
     */
    public static void recordStatus(EventTracker tracker, String auctionId, String name,
                                     String status) {
        tracker.setAuctionId(auctionId);
        tracker.setStatus(name, status);
    }

    public static void recordSuccess(EventTracker tracker, String auctionId, String name,
                                         double cpm, long responseTimeMs) {
        tracker.setCpm(name, cpm);
        tracker.setLatency(name, responseTimeMs);
        recordStatus(tracker, auctionId, name, "success");
        Log.info(TAG, name + " succeeded to get a bid. CPM cents: " + cpm);
    }

    public static void recordTimeout(EventTracker tracker, String auctionId, String name) {
        recordStatus(tracker, auctionId, name, "timeout");
        Log.info(TAG, name + " timed out while getting a bid.");
    }

    /**
     * Shuffles the caller's list in place, so the auction's own bidder order changes too. The list
     * must be mutable.
     */
    public static List<Bid> collectBids(String auctionId, List<Bidder> bidders, AuctionConfig config) {
        // Randomize the order in which the bidders are queried
        Collections.shuffle(bidders);
        // Returns only after every bidder has counted down or the timeout has elapsed.
        HashMap<Bidder, Future<Pair<Bid, Long>>> futures = submitBids(bidders, auctionId, config);
        return collectResults(futures, auctionId);
    }

    /**
     * Gathers results from futures
     *
     * @param futures A map of bidders and their futures.
     * @param auctionId The auction ID, which acts as a correlation ID.
     * @return A list of bids.
     */
    @WorkerThread
    public static List<Bid> collectResults(HashMap<Bidder, Future<Pair<Bid, Long>>> futures, String auctionId) {
        List<Bid> bids = new LinkedList<>();

        EventTracker tracker = new EventTracker();

        // Iteration follows HashMap order, so the returned bids are not in the shuffled order.
        Iterator<Map.Entry<Bidder, Future<Pair<Bid, Long>>>> iterator = futures.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Bidder, Future<Pair<Bid, Long>>> entry = iterator.next();
            Bidder bidder = entry.getKey();
            Future<Pair<Bid, Long>> future = entry.getValue();
            // A future that is not done here counts as a timeout and is cancelled with interrupt.
            // Any bid it produces later is dropped.
            if (future.isDone()) {
                try {
                    // A done future that threw or was cancelled lands in the catch below and is
                    // recorded as an exception.
                    Bid bid = future.get().first;
                    if (bid != null) {
                        bids.add(bid);
                        recordSuccess(tracker, auctionId, bidder.getName(), bid.getPrice(),
                                future.get().second);
                    } else {
                        recordFailure(tracker, auctionId, bidder.getName(), "No bid");
                    }
                } catch (Exception e) {
                    recordException(tracker, auctionId, bidder.getName(), e);
                }
            } else {
                recordTimeout(tracker, auctionId, bidder.getName());
                future.cancel(true);
            }
        }
        // Sent once per auction, after every bidder has a status.
        tracker.send();
        return bids;
    }

    /**
     * Submits to the executor for collecting bids from all bidders
     *
     * @param bidders A list of bidders.
     * @param auctionId The auction ID, which acts as a correlation ID.
     * @param config The auction config, which contains the timeout for the auction.
     * @return A map of bidders and their futures.
     */
    public static HashMap<Bidder, Future<Pair<Bid, Long>>> submitBids(final List<Bidder> bidders, final String auctionId,
                                                                             final AuctionConfig config) {
        HashMap<Bidder, Future<Pair<Bid, Long>>> futures = new HashMap<>();
        // Counts one per bidder. With no bidders, await returns at once.
        final CountDownLatch latch = new CountDownLatch(bidders.size());

        for (final Bidder bidder : bidders) {
            FutureTask<Pair<Bid, Long>> future = new FutureTask<Pair<Bid, Long>>(new Callable<Pair<Bid, Long>>() {
                @Override
                public Pair<Bid, Long> call() {
                    Long responseTime = System.currentTimeMillis();
                    if (bidder instanceof BidProvider) {
                        Bid bid = ((BidProvider) bidder).createBid(auctionId);
                        // The measured time covers the createBid call itself.
                        responseTime = System.currentTimeMillis() - responseTime;
                        return new Pair<>(bid, responseTime);
                    } else {
                        return new Pair<>(null, 0L);
                    }
                }
            }) {
                @Override
                protected void done() {
                    // Counted once the future is done, so collectResults does not take a bid
                    // that came in time for a timeout.
                    latch.countDown();
                }
            };
            ExecutorHolder.pool.execute(future);
            // Keyed by bidder, so a bidder equal to one already in the map replaces its future.
            // Only the last one is collected.
            futures.put(bidder, future);
        }

        try {
            // Waits at most the timeout. The return value is ignored, and whatever is done by then
            // gets collected.
            latch.await(config.getTimeoutMs(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and stays set on the thread; the auction goes on with
            // the bids done so far.
            Thread.currentThread().interrupt();
            Log.info(TAG, "Auction ID: " + auctionId + " timed out after " + config.getTimeoutMs() + "ms");
        }

        return futures;
    }

}
