package tombstone;

import java.io.File;

/**
 * A native crash dir and the tombstone regenerated for it, null until one is recorded.
 */
public class CrashDirectory {
    private File tombstone;

    public CrashDirectory(File dir) {
    }

    public File getTombstone() {
        return tombstone;
    }

    public void setTombstone(File tombstone) {
        this.tombstone = tombstone;
    }
}
