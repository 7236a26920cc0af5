package subtle

import bytes.Bytes
import java.nio.ByteBuffer

/**
 * Output prefixes of keyed primitives: none, the legacy form (0x00 and the 4-byte big-endian key
 * id) and the tink form (0x01 and the id).
 */
object OutputPrefix {

    @JvmField
    val EMPTY = Bytes(ByteArray(0))

    fun legacyPrefix(id: Int?): Bytes {
        return Bytes(ByteBuffer.allocate(5).put(0.toByte()).putInt(id!!).array())
    }

    fun tinkPrefix(id: Int?): Bytes {
        return Bytes(ByteBuffer.allocate(5).put(1.toByte()).putInt(id!!).array())
    }
}
