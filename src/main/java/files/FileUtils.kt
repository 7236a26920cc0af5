package files

import android.content.Context
import java.io.File

object FileUtils {
    /** The image disk cache under the cache dir, created when missing. */
    fun getImageCacheDir(context: Context?): File {
        val dir = File(context?.cacheDir, "image_cache")
        dir.mkdirs()
        return dir
    }
}
