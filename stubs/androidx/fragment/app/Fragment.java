/* Stand-in for androidx.fragment.app.Fragment (androidx fragment library, not served here): a plain base class. */
package androidx.fragment.app;

public class Fragment {
    public Fragment() {
    }
}
