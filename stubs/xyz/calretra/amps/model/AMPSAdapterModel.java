// Stand-in for the mediation SDK (xyz.calretra.amps); not the real SDK.
package xyz.calretra.amps.model;

import java.util.Map;

/** What the mediation SDK hands an adapter for one request. */
public class AMPSAdapterModel {
    public final String spaceId;
    public final int ecpm;
    public final Map<String, String> initConfig;

    public AMPSAdapterModel(String spaceId, int ecpm, Map<String, String> initConfig) {
        this.spaceId = spaceId;
        this.ecpm = ecpm;
        this.initConfig = initConfig;
    }
}
