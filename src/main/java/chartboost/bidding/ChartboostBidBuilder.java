/*
 * Turns the HTTP response from a bid request into a ChartboostBid, logging the status and elapsed
 * time. It returns null when there is no response or no body.
 */
package chartboost.bidding;

import android.text.TextUtils;

import ads.bidding.kit.http.client.HttpErrorMapper;
import ads.bidding.kit.http.response.HttpResponse;
import app.ads.bidding.log.Log;

public class ChartboostBidBuilder {
	public static final String TAG = "ChartboostBidBuilder";

	public static ChartboostBid buildBid(HttpResponse response, long startTime) {
		if (response == null) {
			Log.debug(TAG, "Got empty http response");
			return null;
		}

		Log.debug(TAG, buildLogMessage(response.getStatusCode(), startTime));
		ChartboostBid bid = null;
		final String body = response.getBody();
		// An empty body produces no bid. In that case only a warning derived from the HTTP status
		// code is logged.
		if (TextUtils.isEmpty(body)) {
			Log.warn(TAG, HttpErrorMapper.forStatusCode(response.getStatusCode()).getMessage());
		} else {
			Log.debug(TAG, "Bid response from Chartboost: " + body);
			bid = new ChartboostBid(response);
		}

		return bid;
	}

	public static String buildLogMessage(int httpStatus, long startTime) {
		final StringBuilder msg = new StringBuilder();
		msg.append("Bid request for Chartboost finished. ");
		msg.append("HTTP status: " + httpStatus + ". ");
		// Elapsed time is measured from the startTime that createBid captured just before building
		// the request.
		msg.append("Time taken: " + (System.currentTimeMillis() - startTime) + "ms");
		return msg.toString();
	}
}
