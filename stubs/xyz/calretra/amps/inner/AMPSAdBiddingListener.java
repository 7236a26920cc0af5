// Stand-in for the mediation SDK (xyz.calretra.amps); not the real SDK.
package xyz.calretra.amps.inner;

/** What an adapter reports a client-side bid to. */
public interface AMPSAdBiddingListener {
    void onBidSuccess(int price);

    void onBidFail(String code, String message);
}
