/*
 * Reports a bid outcome: the loaded ad, or an error message.
 */
package bidding.api;

import ads.bidding.kit.model.LoadedAd;

public interface BidCallback {
	void onBidLoaded(LoadedAd loadedAd);

	void onBidFailed(String error);
}
