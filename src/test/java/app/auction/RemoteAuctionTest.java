/*
 * Robolectric tests of Auction.startRemoteAuction, reusing AuctionTest's bidder and run helpers
 * against StandInAdServer. They check that the server's bids come back ranked with the same cents
 * scaling as a local run. They check that the load notification carries the auction id, context
 * and price. An empty base URL must throw without using up the auction. An unreachable server must
 * still call back, with an empty waterfall.
 */
package app.auction;

import static app.auction.AuctionTest.bidder;
import static app.auction.AuctionTest.run;
import static chartboost.bidding.ChartboostBidderTest.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import adserver.StandInAdServer;
import app.ads.bidding.events.AdLoadEvent;
import app.ads.bidding.events.AdShowEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteAuctionTest {
    private StandInAdServer server;

    @Before
    public void start() {
        server = new StandInAdServer(Map.of("tag-a", 1.25, "tag-b", 2.5));
        startSdk(server, "2000");
    }

    @After
    public void stop() {
        server.stop();
    }

    private Auction auction() {
        // setContext("home") sets the value the notification must echo back.
        return new Auction.Builder().addBidder(bidder("tag-a")).addBidder(bidder("tag-none"))
                .addBidder(bidder("tag-b")).setContext("home").build();
    }

    @Test
    public void remoteAuctionRanksBidsAndNotifiesTheServer() throws Exception {
        Auction auction = auction();
        AdShowEvent result = run(auction, new AdShowEvent(), server.getBaseUrl());
        assertEquals(2, result.getWaterfall().size());
        assertEquals(250.0, result.getWaterfall().get(0).getPrice(), 0.001);
        assertEquals(125.0, result.getWaterfall().get(1).getPrice(), 0.001);

        auction.runAuction(new AdLoadEvent(result.getWaterfall().get(0)));
        // The notify post is expected in the background, so this polls for up to about one second.
        for (int i = 0; i < 50 && server.getLastNotification() == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(server.getLastNotification());
        JSONObject notification = new JSONObject(server.getLastNotification());
        assertEquals(auction.auctionId, notification.getString("auction_id"));
        assertEquals("home", notification.getString("context"));
        assertEquals(250.0, notification.getDouble("cpm"), 0.001);
    }

    @Test
    public void emptyBaseUrlThrowsAndLeavesTheAuctionUsable() throws Exception {
        Auction auction = auction();
        try {
            auction.startRemoteAuction("", new AdShowEvent(), event -> { });
            fail("an empty base URL must throw");
        } catch (IllegalArgumentException expected) {
        }
        // The rejected start did not count as the one allowed start, so a real remote run still
        // succeeds.
        assertEquals(2, run(auction, new AdShowEvent(), server.getBaseUrl()).getWaterfall().size());
    }

    @Test
    public void unreachableServerCallsBackWithNoBids() throws Exception {
        int port;
        // Binding and then closing a socket leaves a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // The failed post makes requestBids return null, and the test expects the callback still
        // to come, with no bids.
        assertTrue(run(auction(), new AdShowEvent(), "http://127.0.0.1:" + port).getWaterfall().isEmpty());
    }
}
