// Stand-in for the mediation SDK (com.spirit.ads), which no registry serves: only what ad.bidding.chain calls.
package com.spirit.ads.protocol

import com.spirit.ads.ad.controller.AdController

interface BiddingCallback {
    fun onBiddingSuccess(controller: AdController)

    fun onBiddingFailure(controller: AdController)
}
