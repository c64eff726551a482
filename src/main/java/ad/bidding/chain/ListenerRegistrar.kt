/*
 * Single hook for handing over a BiddingListener.
 */
package ad.bidding.chain

interface ListenerRegistrar {
    fun registerListener(listener: BiddingListener)
}
