// Stand-in for the ad network SDK's native ad data base (obfuscated package W0); not the real SDK.
package W0;

public class a_2 {
    /** App info of the ad; this stand-in carries none. */
    public Object a() {
        return null;
    }
}
