/*
 * Printer implements the adapter, bidding and event listener interfaces, so one object per run
 * prints every callback under its name and keeps the first loaded item. run drives two fresh
 * adapters in turn with the same model and reads values back from B0.g_2.last after the show,
 * click, bid and notice steps.
 */
package example

import android.content.Context
import xyz.calretra.amps.ad.unified.adapter.AMPSUnifiedNativeAdAdapterListener
import xyz.calretra.amps.ad.unified.adapter.AMPSUnifiedNativeAdapter
import xyz.calretra.amps.ad.unified.inter.AMPSBaseTransformEntry
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedAdEventListener
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem
import xyz.calretra.amps.base.AMPSBidResult
import xyz.calretra.amps.inner.AMPSAdBiddingListener
import xyz.calretra.amps.model.AMPSAdapterModel

/**
 * Plays the mediation SDK for the BZ adapter: loads the adapter class by name, drives a load, a bid
 * followed by a load, a win and a loss notice, a show and a click, and a destroy, and prints what
 * the adapter reported. The network's loader is the stand-in B0.g_2.
 */
object MediationHost {
    private class Printer(val name: String) : AMPSUnifiedNativeAdAdapterListener, AMPSAdBiddingListener,
        AMPSUnifiedAdEventListener {
        /**
         * Stays null until onAdLoaded runs, and also when the loaded list is empty; the cast
         * throws if the first item is not an AMPSBaseTransformEntry.
         */
        var item: AMPSBaseTransformEntry? = null
        override fun onAdLoaded(items: List<AMPSUnifiedNativeItem>) {
            item = items.firstOrNull() as AMPSBaseTransformEntry?
            println("$name: loaded ${items.size} item(s), ecpm ${item?.ecpm}")
        }
        override fun onAdFailed(code: String, message: String) = println("$name: failed $code $message")
        override fun onAdShow(item: AMPSUnifiedNativeItem?) = println("$name: shown ${item?.javaClass?.simpleName}")
        override fun onAdClicked(item: AMPSUnifiedNativeItem?) = println("$name: clicked ${item?.javaClass?.simpleName}")
        override fun onBidSuccess(price: Int) = println("$name: bid success $price")
        override fun onBidFail(code: String, message: String) = println("$name: bid failed $code $message")
        override fun onADExposed() = println("$name: entry listener exposed")
        override fun onADClicked() = println("$name: entry listener clicked")
    }

    /**
     * Because the class is loaded by name, a missing class or no-argument constructor fails only
     * at run time; the result is cast unchecked to a generic adapter.
     */
    @Suppress("UNCHECKED_CAST")
    private fun newAdapter() = Class.forName("xyz.calretra.amps.adapter.bz.BZUnifiedNativeAdapter")
        .getDeclaredConstructor().newInstance() as AMPSUnifiedNativeAdapter<Any>

    fun run(context: Context) {
        val model = AMPSAdapterModel("S1", 120, mapOf("appId" to "demo"))
        val plain = newAdapter()
        val load = Printer("load")
        plain.loadNetworkAd(context, model, load)
        println("load: adapter ${plain.adapterVersion}, valid ${plain.isValid}, extra info ${plain.mediaCustomExtraJsonInfo}")
        // Registers the Printer on the item before the show and click are fired, so its
        // onADExposed and onADClicked can print; with no item nothing is registered.
        load.item?.setAdEventListener(load)
        B0.g_2.last.fireShown()
        B0.g_2.last.fireClick()
        plain.destroy()
        println("load: destroyed, valid ${plain.isValid}")

        val bidding = newAdapter()
        val bid = Printer("bid")
        // startBid comes first, then loadNetworkAd on the same adapter and Printer, so bid and
        // load callbacks both print under bid.
        bidding.startBid(context, model, bid)
        bidding.loadNetworkAd(context, model, bid)
        println("bid: network requests ${B0.g_2.last.gCalls}")
        bidding.sendWinNotice(AMPSBidResult(150, null))
        println("bid: win notice 150, ecpm now ${bid.item?.ecpm}")
        bidding.sendLossNotice(AMPSBidResult(200, "1"))
        println("bid: loss notice, loader got ${B0.g_2.last.lossInfo}")
        bidding.destroy()
        println("bid: destroyed, valid ${bidding.isValid}")
    }
}
