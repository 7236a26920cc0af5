// Stand-in for the APM crash SDK's native library bridge (com.apm.insight.nativecrash), not
// served here: plain Java in place of the native code.
package com.apm.insight.nativecrash;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class NativeImpl {
    /** The file's text, or null when it can't be read. */
    public static String a(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Regenerates tombstone.txt in the crash dir; the stand-in has no dump to render, so it is empty. */
    public static void d(File dir) {
        try {
            new File(dir, "tombstone.txt").createNewFile();
        } catch (IOException e) {
        }
    }
}
