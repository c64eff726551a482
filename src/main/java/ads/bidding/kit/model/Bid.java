/*
 * A read-only view of a bid. AdShowEvent orders its waterfall by getPrice.
 */
package ads.bidding.kit.model;

/**
 * A bid received from a bidder; the price is the CPM in cents.
 */
public interface Bid {
	String getBidderName();

	double getPrice();

	String getRawResponse();

	String getCurrency();

	String getPlacementId();
}
