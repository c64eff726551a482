/*
 * A bidder that can build a request payload for a request id and fetch a bid for it. It also loads
 * or shows an ad string within a given auction id.
 */
package bidding.api;

import androidx.annotation.Nullable;

import app.ads.bidding.events.AdLoadEvent;
import app.ads.bidding.events.AdShowEvent;
import ads.bidding.kit.model.Bid;

import org.json.JSONObject;

public interface BidProvider extends Bidder {

	JSONObject buildPayload(String requestId);

	Bid createBid(String requestId);

	void loadAd(String ad, @Nullable AdShowEvent adShowEvent,
			String auctionId);

	void showAd(String ad, @Nullable AdLoadEvent adLoadEvent,
			String auctionId);
}
