// Stand-in for the mediation SDK (xyz.calretra.amps); not the real SDK.
package xyz.calretra.amps.ad.unified.inter;

public interface AMPSAppDetail {
    String getAppName();

    String getAppDeveloper();

    String getAppVersion();

    String getAppDescription();

    String getAppPermissionInfo();

    String getAppPrivacyPolicy();
}
