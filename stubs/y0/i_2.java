// Stand-in for the ad network SDK's unified native ad data (obfuscated package y0); not the real SDK.
package y0;

public class i_2 extends W0.a_2 {
}
