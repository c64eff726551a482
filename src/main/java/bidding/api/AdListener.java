/*
 * Declares callbacks that receive an ad string together with its load or show event.
 */
package bidding.api;

import app.ads.bidding.events.AdLoadEvent;
import app.ads.bidding.events.AdShowEvent;

public interface AdListener {
	void onAdLoaded(String ad, AdLoadEvent adLoadEvent);
	void onAdShown(String ad, AdShowEvent adShowEvent);
}
