// Stand-in for the mediation SDK (xyz.calretra.amps); not the real SDK.
package xyz.calretra.amps.base;

/** Outcome of a bid as the mediation SDK tells it to the adapter. */
public class AMPSBidResult {
    private final int winPrice;
    private final String lossReason;

    public AMPSBidResult(int winPrice, String lossReason) {
        this.winPrice = winPrice;
        this.lossReason = lossReason;
    }

    public int getWinPrice() {
        return winPrice;
    }

    public String getLossReason() {
        return lossReason;
    }
}
