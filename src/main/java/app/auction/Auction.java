package app.auction;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import bidding.api.BidProvider;
import bidding.api.Bidder;
import sdk.core.Sdk;
import app.ads.bidding.events.AdLoadEvent;
import app.ads.bidding.events.AdShowEvent;
import app.ads.bidding.executor.ExecutorHolder;
import app.ads.bidding.executor.IdGenerator;
import app.ads.bidding.log.Log;
import app.ads.bidding.remote.RemoteAuctionRequest;
import app.ads.bidding.remote.RemoteBid;
import app.ads.bidding.reporting.auction.AuctionReporter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The Auction class represents a single auction. It performs the auction and notifies the bidders
 *   and reporting endpoints afterwards.
 *
 * The auction can be performed locally (startAuction) or remotely (startRemoteAuction). A remote
 *   auction uses a request object built from the supplied base URL.
 */
public class Auction {
    public static final String TAG = "Auction";

    /**
     * Generated once per instance; passed to every bidder, reporter and remote request as the
     * correlation ID.
     */
    public final String auctionId;
    public final AuctionConfig config;
    public String context;
    public List<Bidder> bidders;
    /**
     * Set by either start method, so one instance runs at most one auction, local or remote.
     */
    public boolean started = false;

    /**
     * Set only by startRemoteAuction; while null, runAuction takes the local path.
     */
    @Nullable public RemoteAuctionRequest remoteRequest;

    /**
     * Collects bidders into a LinkedList and defaults the context to an empty string. The list is
     * handed to the Auction as is, and AuctionRunner later shuffles it in place.
     */
    public static class Builder {
        public List<Bidder> bidders;
        public String context;

        public Builder() {
            this.bidders = new LinkedList<>();
            this.context = "";
        }

        public Builder addBidder(@Nullable final Bidder bidder) {
            // Null bidders are dropped rather than stored.
            if (bidder != null) {
                this.bidders.add(bidder);
            }
            return this;
        }

        public Auction build() {
            return new Auction(this.bidders, this.context);
        }

        public Builder setContext(String context) {
            this.context = context;
            return this;
        }
    }

    /**
     * The list is kept by reference. collectBids reorders it with Collections.shuffle, so an
     * unmodifiable list throws UnsupportedOperationException when the auction runs.
     */
    public Auction(List<Bidder> bidders) {
        this(bidders, "");
    }

    public Auction(List<Bidder> bidders, String context) {
        this.bidders = bidders;
        this.auctionId = IdGenerator.generate();
        this.context = context;
        // The timeout is read from Sdk.getExtra() once per auction. An empty or unparsable config
        // falls back to 10 seconds.
        this.config = new AuctionConfig(Sdk.getExtra());
    }

    /**
     * Runs the auction locally.
     * @param event The event the auction is run for. A copy of it, with the received bids added,
     *              is passed to the callback when the auction is complete.
     * @param callback The callback that will be called when the auction is complete.
     */
    public void startAuction(AdShowEvent event, AuctionCallback callback) {

        // Blocks a second local start on the same instance.
        if (started) {
            IllegalStateException e = new IllegalStateException("You should not call startAuction more than once "
                    + "on a given instance. Create a new instance of Auction and run "
                    + "startAuction.");
            Log.error(TAG, "Failed to get AdvertisingIdClient: ", e);
            throw e;
        }
        Log.info(TAG, "Auction started. Auction ID: " + auctionId);
        ExecutorHolder.executor.execute(new AuctionTask(this, event, callback));
        // Set only after the task is queued, so if execute throws, the flag stays false.
        started = true;
    }

    /**
     * Notifies bidding and reporting endpoints about the ad load.
     *   If the auction was started remotely, the remote request object is used to notify the
     *   bidding and reporting endpoints. Otherwise, the endpoints are notified locally.
     * @param event the ad load event.
     */
    public void runAuction(AdLoadEvent event) {
        // Notification runs off the caller's thread. The local or remote branch is chosen when the
        // task runs, not when it is queued.
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (remoteRequest == null) {
                    runLocal(event);
                } else {
                    runRemote(event);
                }
            }
        });
    }

    /**
     * Runs the auction remotely.
     * @param baseUrl The base URL of the bidding server that will run the auction.
     * @param event The event the auction is run for. A copy of it, with the received bids added,
     *              is passed to the callback when the auction is complete.
     * @param callback The callback that will be called when the auction is complete.
     */
    public void startRemoteAuction(final String baseUrl, final AdShowEvent event,
                                   final AuctionCallback callback) {
        // Checked before the started flag, so an empty URL throws without using up the instance.
        if (TextUtils.isEmpty(baseUrl)) {
            IllegalArgumentException e = new IllegalArgumentException("For running auction remotely, you have to "
                    + "supply the base URL of your bidding server that runs the auction");
            Log.error(TAG, "Failed to start remote auction: ", e);
            throw e;
        }

        if (started) {
            IllegalStateException e = new IllegalStateException("You should not call startAuction or "
                    + "startRemoteAuction more than once on a given instance. Create a "
                    + "new instance of Auction and run startRemoteAuction.");
            Log.error(TAG, "Multiple attempts to starting auction: ", e);
            throw e;
        }

        // Marked before the request is built, so any failure from here on still leaves this
        // instance unusable.
        started = true;

        Log.info(TAG, "Remote auction started. Auction ID: " + auctionId);

        // Assigned before the task is queued, so both the task and later runAuction calls see it.
        this.remoteRequest = new RemoteAuctionRequest.RemoteAuctionRequestBuilder()
                                    .setBaseUrl(baseUrl)
                                    .setBidders(bidders)
                                    .build();

        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                List<RemoteBid> bids = RemoteAuctionRunner.requestRemoteBids(auctionId,
                        remoteRequest, config);
                // Bids go onto a copy, and the caller's event is left without them.
                AdShowEvent bidEvent = event.copy();

                // Only the first bid's type is checked, and only against the original event's
                // waterfall. The warning does not stop the bids from being added.
                if (!bids.isEmpty() && bids.get(0).getType().equals("priorityInList")
                        && event.getWaterfall().iterator().hasNext()) {
                    Log.warn(TAG, "Got non-empty waterfall and bids with priorityInList instead " +
                            "of a monetary value. Inserting them into the waterfall might cause issues.");
                }

                final Iterator<RemoteBid> iterator = bids.iterator();
                while (iterator.hasNext()) {
                    bidEvent.addBid(iterator.next());
                }

                Log.info(TAG, "Auction finished after " +
                        (System.currentTimeMillis() - startTime) + "ms");
                // Runs on the executor thread. A failed or timed-out request still calls back,
                // with a copy holding no bids.
                callback.onAuctionComplete(bidEvent);
            }
        });
    }

    /**
     * Notifies all bidders locally.
     * @param event The ad load event.
     */
    private void runLocal(AdLoadEvent event) {
        boolean hasReporter = false;
        Iterator<Bidder> iterator = this.bidders.iterator();
        while (iterator.hasNext()) {
            Bidder bidder = iterator.next();
            if (bidder instanceof  BidProvider) {
                ((BidProvider) bidder).showAd(this.context, event, this.auctionId);
            }
            if (bidder instanceof AuctionReporter) {
                hasReporter = true;
            }
        }
        // The auction-wide load report goes out only when no bidder is an AuctionReporter.
        if (!hasReporter) {
            AuctionReporter.forAuction(this.auctionId).reportLoad(this.context, event);
        }
    }

    /**
     * Notifies bidding and reporting endpoints remotely.
     * @param event The ad load event.
     */
    private void runRemote(AdLoadEvent event) {
        this.remoteRequest.notifyRemote(this.context, event, this.auctionId);
    }
}
