package app.holder;

import android.content.Context;
import app.core.CoreManager;
import com.ss.android.socialbase.downloader.downloader.e;
import com.ss.android.socialbase.downloader.e.dl;

/**
 * A tagged holder of a value and the next one. Tag 11 is a list node (CoreManager type 16 and
 * TaskRunner's toString); tag 21 is an Ed25519 completed point, value = X, Y, Z (a CoreManager of
 * type 25) and next = T. As TaskRunner's retry holder, value is the list of download ids to resume.
 */
public class DataHolder {
    public Object value;
    public Object next;

    public DataHolder(int type, boolean flag) {
    }

    public DataHolder(Object value, Object next, int type, boolean flag) {
        this.value = value;
        this.next = next;
    }

    /** Tag 21 gives the neutral point: X = 0, Y = 1, Z = 1, T = 1. */
    public DataHolder(int type) {
        if (type == 21) {
            CoreManager xyz = new CoreManager(25);
            ((long[]) xyz.second)[0] = 1;
            ((long[]) xyz.third)[0] = 1;
            long[] t = new long[10];
            t[0] = 1;
            value = xyz;
            next = t;
        }
    }

    /** Hands a paused download back to the downloader to resume. */
    public void resumeDownload(Context context, dl info, boolean autoResume, int reason) {
        e.g(context).resume(info, autoResume, reason);
    }
}
