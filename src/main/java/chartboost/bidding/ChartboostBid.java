/*
 * Parses an HTTP bid response into a Bid, reading the first bid of the first seat and the
 * top-level currency.
 */
package chartboost.bidding;

import android.annotation.SuppressLint;

import ads.bidding.kit.http.response.HttpResponse;
import app.ads.bidding.log.Log;
import ads.bidding.kit.model.Bid;

import org.json.JSONObject;

public class ChartboostBid implements Bid {
	public static final String TAG = "ChartboostBid";

	public String rawResponse = "";
	public double price;
	public String placementId = "";
	public String currency = "";

	@SuppressLint("CatchGeneralException")
	public ChartboostBid(HttpResponse response) {
		try {
			final JSONObject json = new JSONObject(response.getBody());
			// Only the first seat and the first bid are read; any other bids in the response are
			// ignored.
			final JSONObject bid = json.getJSONArray("seatbid")
					.getJSONObject(0)
					.getJSONArray("bid")
					.getJSONObject(0);
			this.rawResponse = response.getBody();
			// The price is scaled by 100, so a response price of 1.25 becomes 125.0.
			this.price = bid.getDouble("price") * 100;
			this.placementId = "";
			this.currency = json.getString("cur");

		} catch (Exception e) {
			// When parsing fails, the fields keep their defaults: empty strings and a price of 0.
			// rawResponse also stays empty, because it is assigned only after the bid is found.
			Log.error(TAG, "Failed to parse response body", e);
		}
	}

	@Override
	public String getBidderName() {
		return ChartboostBidder.BIDDER_NAME;
	}

	@Override
	public double getPrice() {
		return price;
	}

	@Override
	public String getRawResponse() {
		return rawResponse;
	}

	@Override
	public String getCurrency() {
		return currency;
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}
}
