/*
 * Bids with a single shared BidRequestBuilder. The caller fills the builder, and build() wraps
 * that same instance in a ChartboostBidder. Each buildPayload or createBid call first writes the
 * request id into the builder, then hands it to BidderPayloadBuilder. createBid posts the JSON
 * synchronously to the configured URL and turns the response into a bid through
 * ChartboostBidBuilder. The bid URL is read from the Sdk's extra configuration when the bidder is
 * constructed.
 */
package chartboost.bidding;

import androidx.annotation.Nullable;

import bidding.api.BidProvider;
import bidding.api.Bidder;
import sdk.core.Sdk;
import app.ads.bidding.events.AdLoadEvent;
import app.ads.bidding.events.AdShowEvent;
import ads.bidding.kit.http.client.HttpRequests;
import ads.bidding.kit.http.response.HttpResponse;
import ads.bidding.kit.model.AdPlacement;
import ads.bidding.kit.model.Bid;
import ads.bidding.kit.util.DeviceInfo;

import org.json.JSONObject;

public class ChartboostBidder implements BidProvider {
	public static final String TAG = "ChartboostBidder";

	public static String BIDDER_NAME = "CHARTBOOST_BIDDER";
	public final BidRequestBuilder requestBuilder;
	/**
	 * The configuration is read once, at construction. Sdk.initializeWithExtra must run first;
	 * otherwise the extra string is null and the default bid URL is used.
	 */
	public final ChartboostConfig configuration;

	public ChartboostBidder(BidRequestBuilder builder) {
		requestBuilder = builder;
		configuration = new ChartboostConfig(Sdk.getExtra());
	}

	@Override
	public String getName() {
		return BIDDER_NAME;
	}

	@Override
	public JSONObject buildPayload(String requestId) {
		return buildRequestJson(requestId, System.currentTimeMillis());
	}

	@Override
	public Bid createBid(String requestId) {
		final long startTime = System.currentTimeMillis();
		JSONObject requestJson = buildRequestJson(requestId, startTime);
		// The post blocks the calling thread for up to getTimeout() milliseconds.
		final HttpResponse response = HttpRequests.post(configuration.getBidUrl(),
				requestBuilder.getTimeout(), requestJson.toString());
		// This may return null when there is no response or the body is empty.
		return ChartboostBidBuilder.buildBid(response, startTime);
	}

	private JSONObject buildRequestJson(String requestId, long startTime) {
		// The request id lives in the shared builder, so interleaved calls on one bidder send
		// whichever id was set last.
		requestBuilder.setRequestId(requestId);
		return BidderPayloadBuilder.buildRequest(requestBuilder, startTime);
	}

	@Override
	public void loadAd(String winningAdData, @Nullable AdShowEvent adShowEvent, String auctionId) {

	}

	@Override
	public void showAd(String winningAdData, @Nullable AdLoadEvent adLoadEvent, String auctionId) {

	}

	/**
	 * Holds every request setting read by BidderPayloadBuilder. The bidder keeps a reference to
	 * this instance rather than a copy, so setter calls made after build() change later requests.
	 */
	public static class BidRequestBuilder {

		public AdPlacement placement;
		public String[] categories;
		public String appId;
		public String publisherId;
		public String publisherName;
		public String tagId;
		public String requestId;
		public boolean testMode;
		public String storeUrl;
		/**
		 * Consent defaults to given and GDPR to not applicable; both are sent as 1 or 0.
		 */
		public boolean consent = true;
		public boolean coppa;
		public final String sdkVersion;
		public boolean gdpr = false;
		public int maxDuration = 30;
		public static final String AD_IMPRESSION_NAME = "FB Ad Impression";
		public int minDuration = 5;
		public boolean skippable = true;

		public BidRequestBuilder(String appId, String tagId,
				String publisherId, String publisherName, AdPlacement placement,
				String storeUrl, String[] categories, String sdkVersion) {
			this.appId = appId;
			this.tagId = tagId;
			this.placement = placement;
			this.storeUrl = storeUrl;
			this.publisherId = publisherId;
			this.categories = categories;
			this.publisherName = publisherName;
			this.sdkVersion = sdkVersion;
		}

		public BidRequestBuilder setSkippable(boolean skippable) {
			this.skippable = skippable;
			return this;
		}

		public BidRequestBuilder setTestMode(boolean testMode) {
			this.testMode = testMode;
			return this;
		}

		/**
		 * The result shares this builder, so it is not a snapshot of the current settings.
		 */
		public Bidder build() {
			return new ChartboostBidder(this);
		}

		@Nullable
		public AdPlacement getPlacement() {
			return placement;
		}

		public String getAppId() {
			return appId;
		}

		public String getRequestId() {
			return requestId;
		}

		public String[] getCategories() {
			return categories;
		}

		public boolean getConsent() {
			return consent;
		}

		public boolean getCoppa() {
			return coppa;
		}

		public String getSdkVersion() {
			return sdkVersion;
		}

		public boolean getGdpr() {
			return gdpr;
		}

		public String getImpressionName() {
			return AD_IMPRESSION_NAME;
		}

		/**
		 * This queries the device on every call instead of caching the value.
		 */
		public boolean isLimitAdTracking() {
			return DeviceInfo.isLimitAdTrackingEnabled(Sdk.getAppContext());
		}

		public int getMaxDuration() {
			return maxDuration;
		}

		public int getMinDuration() {
			return minDuration;
		}

		public String getTagId() {
			return tagId;
		}

		public String getPublisherId() {
			return publisherId;
		}

		public String getPublisherName() {
			return publisherName;
		}

		public boolean isSkippable() {
			return skippable;
		}

		public String getStoreUrl() {
			return storeUrl;
		}

		public boolean isTestMode() {
			return testMode;
		}

		/**
		 * The timeout is fixed at 10000 ms, serving both as the request's tmax and the HTTP
		 * timeout.
		 */
		public int getTimeout() {
			return 10000;
		}

		public BidRequestBuilder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public BidRequestBuilder setConsent(boolean consent) {
			this.consent = consent;
			return this;
		}

		public BidRequestBuilder setCoppa(boolean coppa) {
			this.coppa = coppa;
			return this;
		}

		public BidRequestBuilder setGdpr(boolean gdpr) {
			this.gdpr = gdpr;
			return this;
		}

		public BidRequestBuilder setMaxDuration(int maxDuration) {
			this.maxDuration = maxDuration;
			return this;
		}

		public BidRequestBuilder setMinDuration(int minDuration) {
			this.minDuration = minDuration;
			return this;
		}
	}
}
