/*
 * Runs one walk through the whole flow as a single test that prints what it sees instead of
 * asserting. The server bids 2.5 for tag-gold and 1.25 for tag-silver. A local auction and one
 * through the server's /auction route each run over three bidders and hand their top bid to
 * runAuction, and the remote run is followed by a poll for the server's /notify body. A bidding
 * chain over three controllers is then fed a bid, a load success and a load failure. Finally a
 * step listener receives step results out of order.
 */
package example;

import ad.bidding.chain.BiddingAdMatcher;
import ad.bidding.chain.StepAdListener;
import adserver.StandInAdServer;
import ads.bidding.kit.model.AdPlacement;
import ads.bidding.kit.model.Bid;
import app.ads.bidding.events.AdLoadEvent;
import app.ads.bidding.events.AdShowEvent;
import app.auction.Auction;
import app.auction.AuctionCallback;
import chartboost.bidding.ChartboostBidder;
import com.spirit.ads.ad.controller.NetworkAdController;
import com.spirit.ads.ad.load.strategy.AdLoadStrategy;
import com.spirit.ads.ad.request.AdRequest;
import sdk.core.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Does the host app's part: starts the SDK against the stand-in ad server, runs a local and a
 * remote auction, then drives the bidding chain with the mediation SDK's stand-in controllers.
 * Run it alone: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final AdPlacement BANNER = new AdPlacement("banner", 320, 50, 1, 0, false);

    private static ChartboostBidder.BidRequestBuilder request(String tagId) {
        return new ChartboostBidder.BidRequestBuilder("example-app", tagId, "example-publisher",
                "Example Publisher", BANNER, "https://store.example/app", new String[] {"IAB1"},
                "1.0");
    }

    /**
     * The three bidders differ only by tag: tag-gold and tag-silver are priced by the server in
     * run, while tag-empty is not and bids nothing. A new Auction is built for each run.
     */
    private static Auction auction() {
        return new Auction.Builder().addBidder(request("tag-gold").build())
                .addBidder(request("tag-silver").build()).addBidder(request("tag-empty").build())
                .setContext("example").build();
    }

    /**
     * Turns the callback API into a blocking call: the one-slot array carries the event out of the
     * lambda, and the latch releases once the callback fires.
     */
    private static AdShowEvent await(Consumer<AuctionCallback> start) throws InterruptedException {
        final AdShowEvent[] result = new AdShowEvent[1];
        final CountDownLatch done = new CountDownLatch(1);
        start.accept(event -> {
            result[0] = event;
            done.countDown();
        });
        // The wait's result is ignored, so if no callback arrives within 10 seconds this returns
        // null and run throws a NullPointerException at getWaterfall.
        done.await(10, TimeUnit.SECONDS);
        return result[0];
    }

    private static void print(String what, AdShowEvent event) {
        // On the remote path the server sends price times 100 as cpm, so tag-gold's 2.5 prints as
        // 250.0.
        System.out.println(what + " (bidder: CPM in cents, highest first):");
        for (Bid bid : event.getWaterfall()) {
            System.out.println("  " + bid.getBidderName() + ": " + bid.getPrice() + " " + bid.getCurrency());
        }
    }

    @Test
    public void run() throws Exception {
        // Sends Robolectric's android.util.Log output to stdout so SDK log lines appear among the
        // prints.
        ShadowLog.stream = System.out;
        StandInAdServer server = new StandInAdServer(Map.of("tag-gold", 2.5, "tag-silver", 1.25));
        // Sdk.initialized is not cleared here, and SdkTest shows that an already started SDK keeps
        // its first extra; this server's bid URL is only used if this is the first start.
        Sdk.initializeWithExtra(RuntimeEnvironment.getApplication(), "{\"chartboost\":{\"bid_url\":\""
                + server.getBidUrl() + "\"},\"auction\":{\"timeout_ms\":2000}}");

        Auction local = auction();
        // The first waterfall entry is taken as the winner, tag-gold when sorted highest first; a
        // waterfall with no bids would make get(0) throw.
        AdShowEvent localResult = await(callback -> local.startAuction(new AdShowEvent(), callback));
        print("Local auction waterfall", localResult);
        local.runAuction(new AdLoadEvent(localResult.getWaterfall().get(0)));

        Auction remote = auction();
        AdShowEvent remoteResult = await(callback ->
                remote.startRemoteAuction(server.getBaseUrl(), new AdShowEvent(), callback));
        print("Remote auction waterfall", remoteResult);
        remote.runAuction(new AdLoadEvent(remoteResult.getWaterfall().get(0)));
        // Polls up to 100 times at 20 ms, about two seconds, for a POST to /notify; it stops early
        // once one arrives and prints null if none came.
        for (int i = 0; i < 100 && server.getLastNotification() == null; i++) {
            Thread.sleep(20);
        }
        System.out.println("Notification the bidding server received: " + server.getLastNotification());
        server.stop();

        // The arguments are platform id, step, placement id and configured eCPM, and until bid is
        // called a controller's eCPM is the configured one.
        NetworkAdController admobHigh = new NetworkAdController(50002, 0, "admob-high", 4.0);
        NetworkAdController admobLow = new NetworkAdController(50002, 1, "admob-low", 2.0);
        NetworkAdController fb = new NetworkAdController(50001, 2, "fb-bidding", 3.0);
        BiddingAdMatcher matcher = new BiddingAdMatcher(new AdLoadStrategy<AdRequest>(1),
                Arrays.asList(admobHigh, admobLow, fb));
        // The bid of 3.5 replaces fb's configured 3.0, gives it a creative and calls any
        // registered BiddingCallback. That puts fb between admob-high at 4.0 and admob-low at 2.0.
        fb.bid(3.5);
        // The lower step loads before the higher one fails, so the chain sees results out of step
        // order.
        matcher.onAdLoadSuccess(admobLow);
        matcher.onAdLoadFailure(admobHigh);
        System.out.println("Chain after FB bid 3.5, admob-low loaded, admob-high failed: isFirstInChain="
                + matcher.isFirstInChain() + ", isAvailable=" + matcher.isAvailable());
        // Prints whatever the matcher last passed to setNeighbourPrices, or an empty list if it
        // never called it.
        System.out.println("FB neighbour prices (prev placement, prev eCPM, next placement, next eCPM): "
                + fb.getNeighbourPrices());
        // Each flag only records that the call happened at least once.
        System.out.println("FB creative requested=" + fb.getCreativeRequested()
                + ", skipped=" + fb.getCreativeSkipped());

        StepAdListener steps = new StepAdListener();
        // All three share the price 1.0; failures at steps 1 and 0 arrive before the success at
        // step 2.
        steps.onAdLoadFailure(new NetworkAdController(50002, 1, "step-1", 1.0));
        steps.onAdLoadFailure(new NetworkAdController(50002, 0, "step-0", 1.0));
        steps.onAdLoadSuccess(new NetworkAdController(50002, 2, "step-2", 1.0));
        System.out.println("Step chain after failures at steps 1 and 0, success at step 2: isFirstInChain="
                + steps.isFirstInChain());
    }
}
