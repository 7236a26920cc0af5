package xyz.calretra.amps.adapter.bz;

import java.util.HashMap;
import java.util.Map;

import xyz.calretra.amps.base.AMPSBidResult;

/**
 * Initialises the network SDK once per process and builds the bidding notice parameters.
 */
public class BZInitMediation {

    private static final BZInitMediation INSTANCE = new BZInitMediation();

    private Map<String, String> mConfig;
    private boolean mInitialized;

    public static BZInitMediation getInstance() {
        return INSTANCE;
    }

    /**
     * The first call keeps the config and marks the network initialised; later calls keep it.
     * A non-null callback is told the success.
     */
    public synchronized void initSDK(Map<String, String> config, Runnable callback) {
        if (!mInitialized) {
            mConfig = config;
            mInitialized = true;
        }
        if (callback != null) {
            callback.run();
        }
    }

    public synchronized Map<String, String> getConfig() {
        return mConfig;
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
