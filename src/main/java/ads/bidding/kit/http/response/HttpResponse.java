/*
 * Holds the status and body that HttpRequests.post builds. post never passes a null body, because
 * read turns a missing stream into an empty string.
 */
package ads.bidding.kit.http.response;

/**
 * The status and body of an HTTP answer; the body is empty when the answer has none.
 */
public class HttpResponse {
	public final int statusCode;
	public final String body;

	public HttpResponse(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}
}
