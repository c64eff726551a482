package ad.bidding.chain

import com.spirit.ads.ad.controller.AdController
import com.spirit.ads.ad.load.strategy.AdLoadStrategy
import com.spirit.ads.ad.request.AdRequest
import com.spirit.ads.platform.AdTypeFilter

/**
 * Uses the alternative eligibility rule and keeps controllers in their given order.
 */
class AltBiddingAdMatcher(
    loadStrategy: AdLoadStrategy<AdRequest>,
    controllers: List<AdController>
) : BiddingAdMatcher(loadStrategy, controllers) {
    override fun isEligibleType(adType: Int): Boolean {
        return AdTypeFilter.isAltEligible(adType)
    }

    /**
     * Runs during superclass construction. Drops eligible types without sorting the rest; they are
     * inserted later, as their bids succeed.
     */
    override fun filterAndSort(adChains: List<AdController>): MutableList<AdController> {
        return adChains.filterNot { isEligibleType(it.getPlatformId()) }.toMutableList()
    }
}
