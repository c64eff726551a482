/*
 * Parses one entry of the server's bids array. name and cpm are required and throw JSONException
 * when absent. currency and type default to the empty string. The whole entry is kept as
 * rawResponse in re-serialised form. The placement id is always empty, because the entry carries
 * none.
 */
package app.ads.bidding.remote;

import ads.bidding.kit.model.Bid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bid that the bidding server returned for one bidder; the cpm is in cents.
 */
public class RemoteBid implements Bid {
    public static final String TAG = "RemoteBid";

    public final String name;
    public final double cpm;
    public final String currency;
    public final String type;
    public final String rawResponse;

    public RemoteBid(JSONObject json) throws JSONException {
        this.name = json.getString("name");
        // getDouble also accepts a numeric string, so "125" gives 125.0.
        this.cpm = json.getDouble("cpm");
        this.currency = json.optString("currency");
        this.type = json.optString("type");
        this.rawResponse = json.toString();
    }

    @Override
    public String getBidderName() {
        return name;
    }

    @Override
    public double getPrice() {
        return cpm;
    }

    @Override
    public String getRawResponse() {
        return rawResponse;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public String getPlacementId() {
        return "";
    }

    public String getType() {
        return type;
    }
}
