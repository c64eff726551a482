package bidding.api;

/**
 * Base abstraction of a Bidder.
 */
public interface Bidder {
	/**
	 * Name identifying this bidder; ChartboostBidder returns BIDDER_NAME here.
	 */
	String getName();
}
