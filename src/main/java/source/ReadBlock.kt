package source

import android.content.res.AssetFileDescriptor
import app.core.CoreManager
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The body of CoreManager.read: all bytes of the owner's AssetFileDescriptor (third).
 */
class ReadBlock(private val owner: CoreManager, completion: Continuation<*>?) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return (owner.third as AssetFileDescriptor).createInputStream().use { it.readBytes() }
    }
}
