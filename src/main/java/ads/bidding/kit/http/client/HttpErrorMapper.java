/*
 * Maps an HTTP status code to a fixed message by searching the constants in order. Any code that
 * no constant lists falls back to UNKNOWN.
 */
package ads.bidding.kit.http.client;

/**
 * Messages for the statuses a bid endpoint answers with an empty body.
 */
public enum HttpErrorMapper {
	NO_BID(204, "No bid: the bidder did not bid"),
	BAD_REQUEST(400, "Bad request: the bidder refused the request"),
	SERVER_ERROR(500, "Server error: the bidder failed"),
	UNKNOWN(-1, "Unexpected empty answer from the bidder");

	public final int statusCode;
	public final String message;

	HttpErrorMapper(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	/**
	 * Example: 204 returns NO_BID. 404 matches no constant, so it returns UNKNOWN.
	 */
	public static HttpErrorMapper forStatusCode(int statusCode) {
		for (HttpErrorMapper mapper : values()) {
			if (mapper.statusCode == statusCode) {
				return mapper;
			}
		}
		return UNKNOWN;
	}

	public String getMessage() {
		return message;
	}
}
