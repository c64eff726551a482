/*
 * Tests the Chartboost bidder against a local HTTP server that bids 1.25 for tag-a and nothing for
 * any other tag. buildPayload is checked for how the placement and the test, COPPA, GDPR and
 * consent flags land in the JSON. createBid is checked for the price, currency and raw body it
 * returns, and for its result when no bid comes back. ChartboostConfig is checked for its fallback
 * URL. Each test gets a new server, restarts the SDK with that server's bid URL, and stops the
 * server afterwards.
 */
package chartboost.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import adserver.StandInAdServer;
import ads.bidding.kit.model.AdPlacement;
import ads.bidding.kit.model.Bid;
import sdk.core.Sdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChartboostBidderTest {
	public static final AdPlacement BANNER = new AdPlacement("banner", 320, 50, 1, 0, false);
	/**
	 * With this placement, buildPayload gives a video object with maxduration 30 and instl 1,
	 * while BANNER gives a banner object of width 320 and no video object.
	 */
	public static final AdPlacement VIDEO = new AdPlacement("rewarded", 1280, 720, 7, 1, true);

	private StandInAdServer server;

	/**
	 * Starts the SDK with its bid URL pointed at the stand-in server.
	 */
	public static void startSdk(StandInAdServer server, String auctionTimeoutMs) {
		// Clearing the flag lets initializeWithExtra run again. SdkTest shows that a second start
		// keeps the first extra, so without this every later test would keep an earlier server's
		// bid URL.
		Sdk.initialized = false;
		// The extra carries chartboost.bid_url, which is the server's /bid address, and
		// auction.timeout_ms. The timeout is spliced in unquoted, so the caller must pass digits.
		Sdk.initializeWithExtra(RuntimeEnvironment.getApplication(),
				"{\"chartboost\":{\"bid_url\":\"" + server.getBidUrl() + "\"},"
						+ "\"auction\":{\"timeout_ms\":" + auctionTimeoutMs + "}}");
	}

	/**
	 * Only the tag id and placement vary, and the tag id goes into the payload the server reads to
	 * pick its price.
	 */
	public static ChartboostBidder.BidRequestBuilder request(String tagId, AdPlacement placement) {
		return new ChartboostBidder.BidRequestBuilder("app-1", tagId, "pub-1", "Publisher",
				placement, "https://store.example/app", new String[] {"IAB1"}, "1.0");
	}

	@Before
	public void start() {
		// Only tag-a has a price, so any other tag id, such as tag-none, gets HTTP 204 and no bid.
		server = new StandInAdServer(Map.of("tag-a", 1.25));
		startSdk(server, "1000");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void payloadFollowsPlacementAndFlags() throws Exception {
		// All four flags are set, with consent false, so every field differs from the VIDEO
		// request below, which sets none. The unset defaults come out as test 0, coppa 0, gdpr 0
		// and consent 1.
		JSONObject banner = new ChartboostBidder(request("tag-a", BANNER).setTestMode(true)
				.setCoppa(true).setGdpr(true).setConsent(false)).buildPayload("req-1");
		JSONObject impression = banner.getJSONArray("imp").getJSONObject(0);
		assertEquals("req-1", banner.getString("id"));
		assertEquals(320, impression.getJSONObject("banner").getInt("w"));
		assertFalse(impression.has("video"));
		assertEquals(1, banner.getInt("test"));
		assertEquals(1, banner.getJSONObject("regs").getInt("coppa"));
		assertEquals(1, banner.getJSONObject("regs").getJSONObject("ext").getInt("gdpr"));
		assertEquals(0, banner.getJSONObject("user").getJSONObject("ext").getInt("consent"));

		JSONObject video = new ChartboostBidder(request("tag-a", VIDEO)).buildPayload("req-2");
		impression = video.getJSONArray("imp").getJSONObject(0);
		assertEquals(30, impression.getJSONObject("video").getInt("maxduration"));
		assertEquals(1, impression.getInt("instl"));
		assertEquals(0, video.getInt("test"));
		assertEquals(0, video.getJSONObject("regs").getInt("coppa"));
		assertEquals(0, video.getJSONObject("regs").getJSONObject("ext").getInt("gdpr"));
		assertEquals(1, video.getJSONObject("user").getJSONObject("ext").getInt("consent"));
	}

	@Test
	public void createBidPostsToTheConfiguredUrl() {
		// The server bids 1.25 for tag-a and the bid reads 125.0, so the price comes back
		// multiplied by 100. build() does not return ChartboostBidder as its static type, hence
		// the cast.
		Bid bid = ((ChartboostBidder) request("tag-a", BANNER).build()).createBid("req-1");
		assertEquals(125.0, bid.getPrice(), 0.001);
		assertEquals("USD", bid.getCurrency());
		assertTrue(bid.getRawResponse().contains("seatbid"));

		// tag-none has no price, so the server answers 204 and createBid gives null.
		assertNull(((ChartboostBidder) request("tag-none", BANNER).build()).createBid("req-2"));
	}

	@Test
	public void badConfigurationKeepsTheDefaultUrl() {
		// An unterminated JSON object must not throw and must leave the bid URL at
		// DEFAULT_BID_URL.
		assertEquals(ChartboostConfig.DEFAULT_BID_URL, new ChartboostConfig("{bad").getBidUrl());
	}
}
