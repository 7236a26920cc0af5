package bytes

/**
 * Immutable byte string: the bytes are copied in and every read of data gets a fresh copy.
 */
class Bytes(data: ByteArray) {

    private val bytes: ByteArray = data.clone()

    val data: ByteArray
        get() = bytes.clone()
}
