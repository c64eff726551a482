package ads.bidding.kit.model;

/**
 * An ad that a bidder loaded; BidCallback hands it on.
 */
public class LoadedAd {
}
