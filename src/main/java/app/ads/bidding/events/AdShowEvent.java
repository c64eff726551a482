/*
 * A mutable waterfall of bids that addBid keeps sorted by price, highest first. copy makes an
 * independent list, so a caller can fill the copy while the original stays unchanged.
 */
package app.ads.bidding.events;

import ads.bidding.kit.model.Bid;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad about to be shown, with its waterfall of bids, highest price first.
 */
public class AdShowEvent {
    public static final String TAG = "AdShowEvent";

    public final List<Bid> waterfall;

    public AdShowEvent() {
        this(new ArrayList<Bid>());
    }

    private AdShowEvent(List<Bid> waterfall) {
        this.waterfall = waterfall;
    }

    /**
     * Inserts the bid after every bid of the same or a higher price.
     */
    public void addBid(Bid bid) {
        int index = 0;
        // Example: with prices [4, 2, 2], a new 2 stops at index 3, so equal prices keep their
        // arrival order. A new 3 stops at index 1.
        while (index < waterfall.size() && waterfall.get(index).getPrice() >= bid.getPrice()) {
            index++;
        }
        waterfall.add(index, bid);
    }

    public List<Bid> getWaterfall() {
        return waterfall;
    }

    public AdShowEvent copy() {
        // Copies the list but shares the Bid objects it holds.
        return new AdShowEvent(new ArrayList<>(waterfall));
    }
}
