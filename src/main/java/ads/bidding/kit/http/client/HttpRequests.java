/*
 * Sends one JSON POST over HttpURLConnection and turns the answer into an HttpResponse. post opens
 * the connection, writes the body, reads the status and picks the body stream by that status, then
 * disconnects in every case. read drains and closes that stream as UTF-8 text.
 */
package ads.bidding.kit.http.client;

import ads.bidding.kit.http.response.HttpResponse;
import app.ads.bidding.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpRequests {
	public static final String TAG = "HttpRequests";

	/**
	 * Posts the JSON body and returns the status with the body, also for an error status; null
	 * when the connection fails.
	 */
	public static HttpResponse post(String url, int timeoutMs, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(timeoutMs);
			// The same timeout bounds connecting and each read. A server that never answers makes
			// post end with an IOException instead of waiting forever.
			connection.setReadTimeout(timeoutMs);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			final int status = connection.getResponseCode();
			// For statuses of 400 and above, the body is on the error stream, and getInputStream
			// would throw. So a 500 still returns its body instead of null.
			final InputStream in = status < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			return new HttpResponse(status, read(in));
		} catch (IOException e) {
			Log.error(TAG, "POST to " + url + " failed", e);
			return null;
		} finally {
			// Runs on success and failure alike. connection is null only when the URL or
			// openConnection threw.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		// getErrorStream gives null when there is no body to read, and that becomes the empty
		// string.
		if (in == null) {
			return "";
		}
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
