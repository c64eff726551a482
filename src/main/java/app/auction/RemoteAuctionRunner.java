/*
 * Fetches bids for one auction from a remote server on the shared pool and waits at most the
 * configured timeout. Each outcome is recorded in an EventTracker that is sent before returning.
 * An execution error, an interrupt or a timeout returns an empty list. A response returns its own
 * bid list, and each bid is recorded as a success.
 */
package app.auction;

import app.ads.bidding.executor.ExecutorHolder;
import app.ads.bidding.log.EventTracker;
import app.ads.bidding.log.Log;
import app.ads.bidding.remote.RemoteAuctionRequest;
import app.ads.bidding.remote.RemoteBid;
import app.ads.bidding.remote.RemoteBidResponse;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RemoteAuctionRunner extends AuctionRunner {
    public static final String TAG = "RemoteAuctionRunner";

    public static List<RemoteBid> requestRemoteBids(final String auctionId, final RemoteAuctionRequest remoteAuctionRequest, final AuctionConfig config) {

        // The request runs on the pool so this thread can bound its wait with future.get.
        Future<RemoteBidResponse> future = ExecutorHolder.pool.submit(new Callable<RemoteBidResponse>() {
            @Override
            public RemoteBidResponse call() {
                return remoteAuctionRequest.requestBids(auctionId);
            }
        });

        EventTracker tracker = new EventTracker();
        RemoteBidResponse bidResponse = null;
        try {
            bidResponse = future.get(config.getTimeoutMs(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException e) {
            if (e instanceof InterruptedException) {
                // Restoring the interrupt flag keeps the interrupt visible to this thread's caller
                // after it is handled here.
                Thread.currentThread().interrupt();
            }
            Log.error(TAG, "An exception occurred when requesting remote bids for auction " + auctionId, e);
            recordException(tracker, auctionId, remoteAuctionRequest.getName(), e);
        } catch (TimeoutException e) {
            // Cancelling with true interrupts the pool thread if the request is still running, and
            // any later result is dropped.
            future.cancel(true);
            recordTimeout(tracker, auctionId, remoteAuctionRequest.getName());
            Log.info(TAG, "Auction ID: " + auctionId + " timed out after " + config.getTimeoutMs() + "ms");
        }

        // bidResponse stays null after any caught exception or timeout, and also when requestBids
        // returns null. The tracker is sent in every such case.
        if (bidResponse == null) {
            tracker.send();
            return new LinkedList<>();
        }

        Iterator<RemoteBid> iterator = bidResponse.getBids().iterator();
        while (iterator.hasNext()) {
            RemoteBid bid = iterator.next();
            // Every bid gets the response's single latency. For example, three bids in a response
            // with 120 ms latency each record 120 ms.
            recordSuccess(tracker, auctionId, bid.getBidderName(), bid.getPrice(),
                    bidResponse.getLatencyMs());
        }

        tracker.send();
        return bidResponse.getBids();
    }
}
