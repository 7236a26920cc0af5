package cipher

import android.content.Context
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Key-wrapping cipher of the secure storage: wraps and unwraps the AES storage key with a device
 * key pair, and removes that pair.
 */
interface KeyCipher {

    @Throws(Exception::class)
    fun deleteKey()

    fun getCipher(context: Context): Cipher?

    @Throws(Exception::class)
    fun unwrapKey(wrapped: ByteArray): Key

    @Throws(Exception::class)
    fun wrapKey(spec: SecretKeySpec): ByteArray
}
