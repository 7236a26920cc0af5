// Stand-in for the mediation SDK (xyz.calretra.amps); not the real SDK.
package xyz.calretra.amps.ad.unified.view;

public class AMPSUnifiedRootContainer {
}
