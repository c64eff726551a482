/*
 * Auction outcomes, each carrying a fixed numeric code that getCodeString renders as decimal text.
 */
package bidding.api;

public enum BidStatus {
	WIN(0),
	TIMEOUT(2),
	NO_BID(9),
	OUTBID(102),
	DID_NOT_PARTICIPATE(2003);

	public final int mCode;

	BidStatus(int mCode) {
		this.mCode = mCode;
	}

	public String getCodeString() {
		return Integer.toString(mCode);
	}
}
