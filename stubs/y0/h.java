// Stand-in for the ad network SDK's unified native ad callback (obfuscated package y0); not the real SDK.
package y0;

public interface h {
    void onAdLoaded(i_2 data);

    void onAdFailed(int code);

    void onAdShown();

    void onAdClick();
}
