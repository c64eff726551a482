/*
 * Robolectric end-to-end tests of Auction against StandInAdServer, with prices 1.25 for tag-a and
 * 2.5 for tag-b. The tests expect tag-none to bring no bid. run starts a local or remote auction
 * and blocks on a latch until the callback delivers the filled AdShowEvent. logged polls
 * ShadowLog, because tracker and reporter lines can appear after the callback fires. The tests
 * cover ranking, prices coming back in cents (2.5 as 250.0), the wait for a silent bidder, the
 * quick no-bid for a non-provider, the single-start rule and a disabled SDK writing nothing.
 */
package app.auction;

import static chartboost.bidding.ChartboostBidderTest.BANNER;
import static chartboost.bidding.ChartboostBidderTest.request;
import static chartboost.bidding.ChartboostBidderTest.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import adserver.StandInAdServer;
import app.ads.bidding.events.AdLoadEvent;
import app.ads.bidding.events.AdShowEvent;
import bidding.api.Bidder;
import chartboost.bidding.ChartboostBidder;
import sdk.core.Sdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AuctionTest {
    private StandInAdServer server;

    @Before
    public void start() {
        server = new StandInAdServer(Map.of("tag-a", 1.25, "tag-b", 2.5));
        startSdk(server, "1000");
        // Each test starts enabled and with an empty shadow log, so log checks see only their own
        // lines.
        Sdk.setEnabled(true);
        ShadowLog.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    public static Bidder bidder(String tagId) {
        return request(tagId, BANNER).build();
    }

    /**
     * Starts the auction for the event, locally for a null base URL, and waits for its callback.
     */
    public static AdShowEvent run(Auction auction, AdShowEvent event, String baseUrl)
            throws InterruptedException {
        // A one-element array lets the lambda store the result. The latch's await makes that write
        // visible to this thread.
        final AdShowEvent[] result = new AdShowEvent[1];
        final CountDownLatch done = new CountDownLatch(1);
        AuctionCallback callback = bids -> {
            result[0] = bids;
            done.countDown();
        };
        if (baseUrl == null) {
            auction.startAuction(event, callback);
        } else {
            auction.startRemoteAuction(baseUrl, event, callback);
        }
        // Ten seconds bounds the wait, so a missing callback fails the test instead of hanging it.
        assertTrue("the auction calls back", done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    private static boolean logged(String tag, String start) throws InterruptedException {
        // Up to 50 checks 20 ms apart, about one second in total.
        for (int i = 0; i < 50; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(start)) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void localAuctionRanksBidsAndReportsTheLoad() throws Exception {
        Auction auction = new Auction.Builder().addBidder(bidder("tag-a"))
                .addBidder(bidder("tag-none")).addBidder(bidder("tag-b")).build();
        AdShowEvent event = new AdShowEvent();
        AdShowEvent result = run(auction, event, null);

        // tag-none brings no bid, so only two of the three bidders enter the waterfall, with 2.5
        // first as 250.0.
        assertEquals(2, result.getWaterfall().size());
        assertEquals(250.0, result.getWaterfall().get(0).getPrice(), 0.001);
        assertEquals(125.0, result.getWaterfall().get(1).getPrice(), 0.001);
        // The event passed in stays empty, so the callback receives a filled copy.
        assertTrue(event.getWaterfall().isEmpty());
        // The tracker line must begin with the auction id as its first key.
        assertTrue(logged("EventTracker", "{\"auction_id\":\"" + auction.auctionId));

        auction.runAuction(new AdLoadEvent(result.getWaterfall().get(0)));
        assertTrue(logged("AuctionReporter", "load {\"auction_id\":\"" + auction.auctionId));
        // A second start on the same Auction must throw IllegalStateException, even after the
        // first has completed.
        try {
            auction.startAuction(new AdShowEvent(), bids -> { });
            fail("a second start must throw");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void silentBidderIsLeftOutAfterTheTimeout() throws Exception {
        // A bound socket that never accepts lets the bidder connect through the backlog of 1, but
        // no answer ever comes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ChartboostBidder slow = (ChartboostBidder) bidder("tag-a");
            slow.configuration.bidUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/bid";
            long start = System.currentTimeMillis();
            AdShowEvent result = run(new Auction.Builder().addBidder(slow)
                    .addBidder(bidder("tag-b")).build(), new AdShowEvent(), null);

            // The auction waited at least one second for the silent bidder, then called back
            // without it.
            assertTrue(System.currentTimeMillis() - start >= 1000);
            assertEquals(1, result.getWaterfall().size());
            assertEquals(250.0, result.getWaterfall().get(0).getPrice(), 0.001);
        }
    }

    @Test
    public void bidderThatIsNoProviderCountsAsNoBidWithoutTheWait() throws Exception {
        long start = System.currentTimeMillis();
        // The lambda is a Bidder whose single method returns the name "reporter". It is not a
        // BidProvider, so it must count as no bid at once.
        Auction auction = new Auction.Builder().addBidder(() -> "reporter").addBidder(bidder("tag-b")).build();
        assertEquals(1, run(auction, new AdShowEvent(), null).getWaterfall().size());

        // Under one second shows the auction did not wait out a timeout for the non-provider.
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertTrue(ShadowLog.getLogsForTag("EventTracker").get(0).msg
                .contains("\"reporter\":{\"error\":\"No bid\""));
    }

    @Test
    public void disabledSdkWritesNoTrackerLineOrReport() throws Exception {
        // Disabled before the auction, so the tracker and reporter must stay silent while the ad
        // is still shown.
        Sdk.setEnabled(false);
        final CountDownLatch shown = new CountDownLatch(1);
        // Overriding showAd counts down a latch, which proves the load path ran with logging off.
        ChartboostBidder bidder = new ChartboostBidder(request("tag-a", BANNER)) {
            @Override
            public void showAd(String ad, AdLoadEvent adLoadEvent, String auctionId) {
                shown.countDown();
            }
        };
        Auction auction = new Auction.Builder().addBidder(bidder).build();
        AdShowEvent result = run(auction, new AdShowEvent(), null);
        auction.runAuction(new AdLoadEvent(result.getWaterfall().get(0)));

        assertTrue(shown.await(5, TimeUnit.SECONDS));
        // The pause gives any background logging time to happen before the test checks that none
        // did.
        Thread.sleep(200);
        assertTrue(ShadowLog.getLogsForTag("EventTracker").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AuctionReporter").isEmpty());
    }
}
