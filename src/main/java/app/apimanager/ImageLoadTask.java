package app.apimanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import androidx.collection.LruCache;
import app.core.BitmapConsumer;
import app.core.CoreManager;
import app.task.TaskRunner;
import files.FileUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import npth.NpthHelper;

/**
 * The download half of CoreManager.loadImage, run on its pool: downloads and decodes the url,
 * writes the bytes to the disk cache under the name loadImage looks up, caches the bitmap in
 * memory and hands it to the consumer on the main thread (TaskRunner kind 27). A failed download
 * or an undecodable body calls nothing.
 */
public class ImageLoadTask implements Runnable {
    private final CoreManager manager;
    private final String url;
    public BitmapConsumer consumer;

    public ImageLoadTask(CoreManager manager, String url, BitmapConsumer consumer) {
        this.manager = manager;
        this.url = url;
        this.consumer = consumer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            byte[] data = bytes.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return;
            }
            String name = url.substring(url.lastIndexOf("/") + 1);
            File file = new File(FileUtils.INSTANCE.getImageCacheDir(CoreManager.appContext), NpthHelper.INSTANCE.hashName(name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            ((LruCache<String, Bitmap>) manager.second).put(url, bitmap);
            ((Handler) manager.third).post(new TaskRunner(27, bitmap, this));
        } catch (Exception e) {
            Log.w("ImageLoadTask", "load failed: " + url, e);
        }
    }
}
