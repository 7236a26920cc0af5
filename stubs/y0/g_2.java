// Stand-in for the ad network SDK's unified native ad holder (obfuscated package y0); not the real SDK.
package y0;

public class g_2 {
    public B0.f a;
}
