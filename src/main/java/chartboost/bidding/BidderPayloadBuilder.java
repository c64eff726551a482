/*
 * Assembles the JSON bid request that ChartboostBidder posts, reading every request setting from
 * one BidRequestBuilder. buildRequest is the entry point: it calls the section builders in turn
 * and nests their objects under fixed keys. Device, app name and package data come from
 * Sdk.getAppContext(), so the Sdk must be initialized before any builder here runs. Booleans are
 * written as 1 or 0 rather than JSON true or false.
 */
package chartboost.bidding;

import android.os.Build;
import android.util.DisplayMetrics;

import sdk.core.Sdk;
import app.ads.bidding.log.Log;
import ads.bidding.kit.model.AdPlacement;
import ads.bidding.kit.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidderPayloadBuilder {

	public static final String TAG = "ChartboostBidderPayloadBuilder";

	public static JSONObject buildApp(
			ChartboostBidder.BidRequestBuilder builder) throws JSONException {

		// The categories array must be non-null; iterating a null array throws
		// NullPointerException, which buildRequest does not catch.
		final String[] categoriesArr = builder.getCategories();
		final JSONArray categories = new JSONArray();
		for (String category : categoriesArr) {
			categories.put(category);
		}

		final JSONObject publisher = new JSONObject()
				.put("id", builder.getPublisherId())
				.put("name", builder.getPublisherName());

		return new JSONObject()
				.put("id", builder.getAppId())
				.put("name", DeviceInfo.getAppName(Sdk.getAppContext()))
				.put("bundle", DeviceInfo.getPackageName(Sdk.getAppContext()))
				.put("storeurl", builder.getStoreUrl())
				.put("cat", categories)
				.put("publisher", publisher);
	}

	public static JSONObject buildBanner(
			ChartboostBidder.BidRequestBuilder builder) throws JSONException {
		// Although getPlacement is marked nullable, this method and buildVideo dereference the
		// placement directly, so a placement is required.
		final AdPlacement placement = builder.getPlacement();
		final JSONArray api = new JSONArray().put(3);

		final JSONObject ext = new JSONObject()
				.put("placementtype", placement.getPlacementType());

		return new JSONObject()
				.put("w", placement.getWidth())
				.put("h", placement.getHeight())
				.put("pos", placement.getPosition())
				.put("topframe", 1)
				.put("api", api)
				.put("ext", ext);
	}

	public static JSONObject buildDevice() throws JSONException {
		// Screen size is reported in raw pixels from the application resources, not the
		// density-independent size.
		final DisplayMetrics metrics = Sdk.getAppContext().getResources().
				getDisplayMetrics();

		return new JSONObject()
				.put("ua", System.getProperty("http.agent"))
				.put("lmt", DeviceInfo.isLimitAdTrackingEnabled(Sdk.getAppContext()) ? 1 : 0)
				.put("devicetype", 1)
				.put("make", Build.MANUFACTURER)
				.put("model", Build.MODEL)
				.put("os", "Android")
				.put("osv", Build.VERSION.RELEASE)
				.put("h", metrics.heightPixels)
				.put("w", metrics.widthPixels)
				.put("language", Sdk.getAppContext().getResources()
						.getConfiguration().locale)
				.put("carrier", DeviceInfo.getCarrier(Sdk.getAppContext()))
				.put("connectiontype", DeviceInfo.getConnectionType(Sdk.getAppContext()))
				.put("ifa", DeviceInfo.getAdvertisingId(Sdk.getAppContext()));
	}

	public static JSONArray buildImpressions(
			ChartboostBidder.BidRequestBuilder builder) throws JSONException {
		// putOpt skips null values, so the "video" key is left out when buildVideo returns null
		// for a non-video placement. "displaymanagerver" is likewise left out when the SDK version
		// is null.
		final JSONObject impression = new JSONObject()
				.put("id", "Fb Ad Impression")
				.putOpt("banner", buildBanner(builder))
				.putOpt("video", buildVideo(builder))
				.put("displaymanager", "Chartboost-Android-SDK")
				.putOpt("displaymanagerver", builder.getSdkVersion())
				.put("instl", builder.getPlacement().getInterstitial())
				.put("tagid", builder.getTagId())
				.put("bidfloor", 0.1f)
				.put("bidfloorcur", "USD")
				.put("secure", 1);
		// The request always carries exactly one impression.
		return new JSONArray()
				.put(impression);
	}

	/**
	 * Any JSONException aborts the remaining puts, so the returned payload may lack later keys.
	 * For example, a failure in buildApp leaves only "id" and "imp" set. The payload is still
	 * logged and returned, never null.
	 */
	public static JSONObject buildRequest(ChartboostBidder.BidRequestBuilder builder, long now) {
		final JSONObject payload = new JSONObject();
		try {
			// General
			payload.put("id", builder.getRequestId());
			payload.put("imp", buildImpressions(builder));
			payload.put("app", buildApp(builder));
			payload.put("device", buildDevice());
			payload.put("user", buildUser(builder));
			payload.put("test", builder.isTestMode() ? 1 : 0);
			payload.put("at", 1);
			// tmax uses the same fixed timeout that ChartboostBidder passes to the HTTP post.
			payload.put("tmax", builder.getTimeout());
			payload.put("regs", buildRegs(builder));
		} catch (JSONException e) {
			Log.error(TAG, "Creating Chartboost Bidder Payload failed", e);
		}
		Log.debug(TAG, "Bid request for Chartboost: " + payload.toString());
		return payload;
	}

	public static JSONObject buildRegs(ChartboostBidder.BidRequestBuilder builder)
			throws JSONException {
		return new JSONObject()
				.put("coppa", builder.getCoppa() ? 1 : 0)
				.put("ext", new JSONObject().put("gdpr", builder.getGdpr() ? 1 : 0));
	}

	public static JSONObject buildUser(ChartboostBidder.BidRequestBuilder builder)
			throws JSONException {
		final JSONObject ext = new JSONObject()
				.put("consent", builder.getConsent() ? 1 : 0);
		return new JSONObject().put("ext", ext);
	}

	public static JSONObject buildVideo(ChartboostBidder.BidRequestBuilder builder) throws JSONException {
		final AdPlacement placement = builder.getPlacement();

		// No video object for placements without video
		if (!placement.isVideoSupported()) {
			// Returning null rather than an empty object lets the putOpt call in buildImpressions
			// omit the key entirely.
			return null;
		}

		final JSONArray mimes = new JSONArray()
				.put("video/mp4");
		final JSONArray protocols = new JSONArray()
				.put(1).put(2).put(3).put(5).put(6);
		final JSONObject ext = new JSONObject()
				.put("placementtype", placement.getPlacementType());
		final JSONArray delivery = new JSONArray()
				.put(1).put(2);
		final JSONArray companionType = new JSONArray()
				.put(1).put(2);

		// The durations default to 5 and 30 in BidRequestBuilder, and the size matches the banner
		// object's placement width and height.
		return new JSONObject()
				.put("mimes", mimes)
				.put("minduration", builder.getMinDuration())
				.put("maxduration", builder.getMaxDuration())
				.put("protocols", protocols)
				.put("w", placement.getWidth())
				.put("h", placement.getHeight())
				.put("placement", 5)
				.put("linearity", 1)
				.put("skip", builder.isSkippable() ? 1 : 0)
				.put("delivery", delivery)
				.put("pos", 7)
				.put("companiontype", companionType)
				.put("ext", ext);

	}
}
