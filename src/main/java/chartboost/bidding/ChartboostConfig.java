/*
 * Reads the bid URL from the "chartboost" section of a JSON configuration string, keeping the
 * default URL unless that section provides one.
 */
package chartboost.bidding;

import android.text.TextUtils;

import app.ads.bidding.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostConfig {
	public static final String TAG = "ChartboostConfig";
	public static final String SECTION_KEY = "chartboost";
	public static final String BID_URL_KEY = "bid_url";
	public static final String DEFAULT_BID_URL = "https://da.chartboost.com/auction/facebookbiddingkit";

	public String bidUrl = DEFAULT_BID_URL;

	public ChartboostConfig(String jsonStr) {
		// A null or empty string skips parsing and keeps the default.
		if (TextUtils.isEmpty(jsonStr)) {
			Log.debug(TAG, "Empty configuration");
			return;
		}
		try {
			final JSONObject json = new JSONObject(jsonStr);
			// A missing section or a missing key also leaves the default in place.
			final JSONObject configJson = json.optJSONObject(SECTION_KEY);
			if (configJson != null) {
				if (configJson.has(BID_URL_KEY)) {
					bidUrl = configJson.getString(BID_URL_KEY);
				}
			}
		} catch (JSONException e) {
			// On malformed JSON the default URL is kept.
			Log.error(TAG, "Failed to parse configuration.", e);
		}
	}

	public String getBidUrl() {
		return bidUrl;
	}
}
