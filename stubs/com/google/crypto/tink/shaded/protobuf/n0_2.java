// Stand-in for an obfuscated helper class (com.google.crypto.tink.shaded.protobuf.n0_2) that no
// served library holds: the members written from their callers.
package com.google.crypto.tink.shaded.protobuf;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import org.json.JSONArray;
import org.json.JSONObject;

public class n0_2 {
    /** Cached BuildConfig.VERSION_NAME and VERSION_CODE fields. */
    public static Field g;
    public static Field h;

    /** The app's BuildConfig class, or null. */
    public static Class<?> i0(Context context) {
        try {
            return Class.forName(context.getPackageName() + ".BuildConfig");
        } catch (Throwable e) {
            return null;
        }
    }

    public static void x(File file, JSONArray array) throws IOException {
        write(file, array.toString());
    }

    public static void y(File file, JSONObject object) throws IOException {
        write(file, object.toString());
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
