// Stand-in for the ad servers that can't be reached here, the Chartboost bid endpoint and a bidding
// server: a plain HTTP server on 127.0.0.1 at a free port that bids the prices it is given per tag id.
package adserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.InetSocketAddress

class StandInAdServer(private val prices: Map<String, Double>) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /**
     * The last body posted to /notify, or null before the first.
     */
    @Volatile
    var lastNotification: String? = null
        private set

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    val bidUrl: String
        get() = "$baseUrl/bid"

    init {
        server.createContext("/bid") { answer(it, bid(read(it))) }
        server.createContext("/auction") { answer(it, auction(read(it))) }
        server.createContext("/notify") {
            lastNotification = read(it)
            answer(it, 200 to "")
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /**
     * An OpenRTB request gets a bid at its tag's price, 204 for a tag with no price, 400 otherwise.
     */
    private fun bid(body: String): Pair<Int, String> {
        val request = parse(body)?.takeIf { it.has("id") && it.has("imp") } ?: return 400 to ""
        val price = priceOf(request) ?: return 204 to ""
        val bid = JSONObject().put("price", price)
        val seatbid = JSONObject().put("bid", JSONArray().put(bid))
        return 200 to JSONObject().put("cur", "USD").put("seatbid", JSONArray().put(seatbid)).toString()
    }

    /**
     * Bids, in cents, for each listed bidder whose payload's tag has a price.
     */
    private fun auction(body: String): Pair<Int, String> {
        val bidders = parse(body)?.optJSONArray("bidders") ?: return 400 to ""
        val bids = JSONArray()
        for (i in 0 until bidders.length()) {
            val bidder = bidders.getJSONObject(i)
            val price = bidder.optJSONObject("payload")?.let { priceOf(it) } ?: continue
            bids.put(JSONObject().put("name", bidder.getString("name")).put("cpm", price * 100)
                .put("currency", "USD").put("type", "price"))
        }
        return 200 to JSONObject().put("bids", bids).toString()
    }

    private fun priceOf(request: JSONObject): Double? =
        request.optJSONArray("imp")?.optJSONObject(0)?.optString("tagid")?.let { prices[it] }

    private fun parse(body: String): JSONObject? =
        try {
            JSONObject(body)
        } catch (e: JSONException) {
            null
        }

    private fun read(exchange: HttpExchange): String =
        exchange.requestBody.use { String(it.readBytes(), Charsets.UTF_8) }

    private fun answer(exchange: HttpExchange, answer: Pair<Int, String>) {
        val bytes = answer.second.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(answer.first, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
