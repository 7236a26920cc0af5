// Stand-in for the ad network SDK's loader contract (obfuscated package B0); not the real SDK.
package B0;

import java.util.Map;

public class f {
    /** Media custom-extra JSON of the loaded ad, may be null or empty. */
    public String a() {
        return null;
    }

    /** Starts the load. */
    public void g(Object param) {
    }

    /** Takes a loss notice. */
    public void k(Map<String, String> lossInfo) {
    }

    /** Destroys the loader. */
    public void n() {
    }
}
