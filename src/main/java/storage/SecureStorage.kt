package storage

import android.content.SharedPreferences
import android.util.Base64
import java.security.GeneralSecurityException
import javax.crypto.Cipher

/**
 * Secure preferences store: the opened preferences, the options and the cipher that encrypts
 * stored values.
 */
class SecureStorage(val options: StorageOptions) {

    var preferences: SharedPreferences? = null

    var storageCipher: Cipher? = null

    val cipherFactory = CipherFactory()

    /**
     * Makes the storage cipher from the cipher that an authentication unlocked.
     */
    class CipherFactory {

        @Throws(GeneralSecurityException::class)
        fun create(options: StorageOptions, cipher: Cipher?): Cipher {
            return cipher ?: throw GeneralSecurityException("No cipher for storage " + options.getAliasSuffix())
        }
    }

    companion object {

        /**
         * Encrypts every entry of source with cipher into data, as Base64 text under the same key.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun encryptAll(source: HashMap<*, *>?, data: MutableMap<String, String>, cipher: Cipher) {
            if (source == null) {
                return
            }
            for ((key, value) in source) {
                data[key.toString()] = Base64.encodeToString(cipher.doFinal(value.toString().toByteArray()), Base64.NO_WRAP)
            }
        }
    }
}
