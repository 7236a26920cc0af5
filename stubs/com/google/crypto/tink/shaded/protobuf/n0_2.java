// Stand-in for an obfuscated helper class (com.google.crypto.tink.shaded.protobuf.n0_2) that no
// served library holds: the members written from their callers.
package com.google.crypto.tink.shaded.protobuf;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class n0_2 {
    /** Cached BuildConfig.VERSION_NAME and VERSION_CODE fields. */
    public static Field g;
    public static Field h;

    /** The five query parameter names that upload URLs keep. */
    public static String[] m = {"tt_data", "device_id", "device_platform", "channel", "version_code"};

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

    /** Deletes the file, or the directory with everything in it. */
    public static void B(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** A copy of the JSON object; empty for null. */
    public static JSONObject q(JSONObject source) {
        try {
            return source == null ? new JSONObject() : new JSONObject(source.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
