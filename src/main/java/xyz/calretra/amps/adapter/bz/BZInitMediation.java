package xyz.calretra.amps.adapter.bz;

import java.util.HashMap;
import java.util.Map;

import xyz.calretra.amps.base.AMPSBidResult;

/**
 * The network SDK's init step, and the bidding notice parameters.
 */
public class BZInitMediation {

    private static final BZInitMediation INSTANCE = new BZInitMediation();

    public static BZInitMediation getInstance() {
        return INSTANCE;
    }

    /** The network's SDK (a stand-in here) needs no setup before its loaders run. */
    public void initSDK(Map<String, String> config, Runnable callback) {
    }

    public Map<String, String> getWinInfo(AMPSBidResult result) {
        if (result == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("winPrice", String.valueOf(result.getWinPrice()));
        return map;
    }

    public Map<String, String> getLossInfo(AMPSBidResult result) {
        Map<String, String> map = getWinInfo(result);
        if (map != null) {
            map.put("lossReason", String.valueOf(result.getLossReason()));
        }
        return map;
    }
}
