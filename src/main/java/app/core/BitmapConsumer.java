package app.core;

import android.graphics.Bitmap;

/**
 * Receives a loaded bitmap; CoreManager.loadImage calls it as onLoaded, TaskRunner as consume.
 */
public interface BitmapConsumer {
    void consume(Bitmap bitmap);

    default void onLoaded(Bitmap bitmap) {
        consume(bitmap);
    }
}
