/*
 * A bidder that reports its results through a supplied BidCallback.
 */
package bidding.api;

public interface CallbackBidder extends Bidder {
	void setCallback(BidCallback callback);
}
