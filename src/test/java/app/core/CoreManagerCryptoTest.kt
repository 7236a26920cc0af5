/*
 * Drives CoreManager through constructors that each give it a different job. The jobs are Ed25519
 * verification, building keyed AEAD, deterministic-AEAD and MAC keys with output prefixes, an
 * AES-CMAC parameters builder, and wrapping AES keys under a device key pair. It also forwards
 * storage and biometric-migration callbacks and encrypts space-padded AES text. Failures are
 * checked by exact message through fails(); DeviceKeyStore.install() provides the key store the
 * wrapping test uses.
 */
package app.core

import aead.AeadVariant
import aead.AesEaxParameters
import aead.AesGcmParameters
import aead.AesGcmSivParameters
import android.content.Context
import android.util.Base64
import bytes.Bytes
import common.KeyMaterial
import daead.AesSivParameters
import daead.AesSivVariant
import devicekeystore.DeviceKeyStore
import java.security.GeneralSecurityException
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import mac.AesCmacParameters
import mac.AesCmacVariant
import mac.HmacParameters
import mac.HmacVariant
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.BiometricMigration
import storage.SecureStorage
import storage.StorageCallback
import storage.StorageOptions
import subtle.Ed25519Math

@RunWith(RobolectricTestRunner::class)
class CoreManagerCryptoTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Decodes hex two digits per byte; "0101020304" gives five bytes.
     */
    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    /**
     * Passes only when block throws with exactly this message; if block returns normally, error is
     * null and the assertion fails.
     */
    private fun fails(expected: String, block: () -> Unit) {
        val error = runCatching(block).exceptionOrNull()
        assertEquals(expected, error?.message)
    }

    /**
     * Records successes as "ok:" plus the result and failures as the exception itself, in arrival
     * order.
     */
    private class Results : StorageCallback {
        val seen = ArrayList<Any?>()
        override fun onSuccess(result: Any?) { seen.add("ok:$result") }
        override fun onFailure(e: Exception) { seen.add(e) }
    }

    // RFC 8032, section 7.1, tests 1 to 3: public key, message, signature
    private val vectors = listOf(
        Triple("d75a980182b10ab7d54bfed3c964073a0ee172f3daa62325af021a68f707511a", "",
            "e5564300c360ac729086e2cc806e828a84877f1eb8e5d974d873e065224901555fb8821590a33bacc61e39701cf9b46bd25bf5f0595bbe24655141438e7a100b"),
        Triple("3d4017c3e843895a92b70aa74d1b7ebc9c982ccf2ec4968cc0cd55f12af4660c", "72",
            "92a009a9f0d4cab8720e820b5f642540a2b27b5416503f8fb3762223ebdb69da085ac1e43e15996e458f3613d0f11d8c387b2eaeb4302aeeb00d291612bb0c00"),
        Triple("fc51cd8e6218a1a38da47ed00230f0580816ed13ba3303ac5deb911548908025", "af82",
            "6291d657deec24024827e69c3abe01a30ce548a284743a445e3680d7db5ac3ac18ff9b538d16f290ae67f760984dc6594a7c15e9716ed28dc027beceea1ec40a"))

    @Test
    fun ed25519VerifiesRfcVectorsAndRefusesForgeries() {
        // Each vector must verify without throwing. Appending byte 0x78 to the message, or
        // changing byte 3 of the signature (in its first 32-byte half), must each be refused with
        // the same message.
        for ((key, message, signature) in vectors) {
            CoreManager(hex(key), null, null).verify(hex(signature), hex(message))
            fails("Signature check failed.") { CoreManager(hex(key), null, null).verify(hex(signature), hex(message + "78")) }
            val otherR = hex(signature).also { it[3] = (it[3] + 1).toByte() }
            fails("Signature check failed.") { CoreManager(hex(key), null, null).verify(otherR, hex(message)) }
        }
    }

    @Test
    fun ed25519RefusesBadLengthsAndLargeS() {
        val (key, _, signature) = vectors[0]
        // A 63-byte signature is refused with its own message, and a 31-byte public key already
        // fails in the constructor.
        fails("The length of the signature is not 64.") { CoreManager(hex(key), null, null).verify(ByteArray(63), ByteArray(0)) }
        assertTrue(runCatching { CoreManager(ByteArray(31), null, null) }.exceptionOrNull() is IllegalArgumentException)
        // Byte 63 is the top byte of the little-endian S half, so 0xff makes S far larger than the
        // group order. Copying ORDER into bytes 32 to 63 makes S equal to it. Both are refused, so
        // S must be below the order.
        val highS = hex(signature).also { it[63] = 0xff.toByte() }
        fails("Signature check failed.") { CoreManager(hex(key), null, null).verify(highS, ByteArray(0)) }
        val sIsOrder = hex(signature).also { Ed25519Math.ORDER.copyInto(it, 32) }
        fails("Signature check failed.") { CoreManager(hex(key), null, null).verify(sIsOrder, ByteArray(0)) }
    }

    /**
     * With id 0x01020304 the expected prefix bytes read directly as the id; material gives bytes
     * 0, 1, 2 and so on up to the requested size.
     */
    private val id = 0x01020304
    private fun material(size: Int) = KeyMaterial(Bytes(ByteArray(size) { it.toByte() }))

    // Each builder with parameters that need an id and parameters that don't, and its build call.
    private val builders: List<Triple<Any, Any, (CoreManager) -> Any>> = listOf(
        Triple(AesEaxParameters(16, AeadVariant.EAX_TINK), AesEaxParameters(16, AeadVariant.EAX_NO_PREFIX), { it.buildAesEaxKey() }),
        Triple(AesGcmParameters(16, AeadVariant.GCM_TINK), AesGcmParameters(16, AeadVariant.GCM_NO_PREFIX), { it.buildAesGcmKey() }),
        Triple(AesGcmSivParameters(16, AeadVariant.GCM_SIV_TINK), AesGcmSivParameters(16, AeadVariant.GCM_SIV_NO_PREFIX), { it.buildAesGcmSivKey() }),
        Triple(AesSivParameters(16, AesSivVariant.TINK), AesSivParameters(16, AesSivVariant.NO_PREFIX), { it.buildAesSivKey() }),
        Triple(AesCmacParameters(16, 16, AesCmacVariant.TINK), AesCmacParameters(16, 16, AesCmacVariant.NO_PREFIX), { it.buildAesCmacKey() }),
        Triple(HmacParameters(16, HmacVariant.TINK), HmacParameters(16, HmacVariant.NO_PREFIX), { it.buildHmacKey() }))

    @Test
    fun keyBuildersPickThePrefixByVariant() {
        // Builds a key from 16-byte material and reads its output prefix by reflection, so one
        // helper serves all six key types.
        fun prefix(params: Any, build: (CoreManager) -> Any, id: Int?): ByteArray {
            val key = build(CoreManager(params, material(16), id, 0, false))
            return (key.javaClass.getMethod("getOutputPrefix").invoke(key) as Bytes).data
        }
        // The TINK parameters of each builder take 0x01 and the id; NO_PREFIX takes nothing.
        for ((withId, withoutId, build) in builders) {
            // These are the bytes OutputPrefix.tinkPrefix(id) builds: 0x01, then the id
            // big-endian.
            assertArrayEquals(hex("0101020304"), prefix(withId, build, id))
            assertArrayEquals(ByteArray(0), prefix(withoutId, build, null))
        }
        // 0x00 followed by the big-endian id, the bytes OutputPrefix.legacyPrefix(id) builds;
        // CRUNCHY gets it for every builder, and LEGACY does too for the two MAC builders.
        val legacy = hex("0001020304")
        assertArrayEquals(legacy, prefix(AesEaxParameters(16, AeadVariant.EAX_CRUNCHY), { it.buildAesEaxKey() }, id))
        assertArrayEquals(legacy, prefix(AesGcmParameters(16, AeadVariant.GCM_CRUNCHY), { it.buildAesGcmKey() }, id))
        assertArrayEquals(legacy, prefix(AesGcmSivParameters(16, AeadVariant.GCM_SIV_CRUNCHY), { it.buildAesGcmSivKey() }, id))
        assertArrayEquals(legacy, prefix(AesSivParameters(16, AesSivVariant.CRUNCHY), { it.buildAesSivKey() }, id))
        for (variant in listOf(AesCmacVariant.LEGACY, AesCmacVariant.CRUNCHY)) {
            assertArrayEquals(legacy, prefix(AesCmacParameters(16, 16, variant), { it.buildAesCmacKey() }, id))
        }
        for (variant in listOf(HmacVariant.LEGACY, HmacVariant.CRUNCHY)) {
            assertArrayEquals(legacy, prefix(HmacParameters(16, variant), { it.buildHmacKey() }, id))
        }
    }

    @Test
    fun keyBuildersRefuseWrongSizeIdRulesAndMissingParts() {
        // For every builder: 32-byte material against 16-byte parameters, a missing or extra id
        // against the parameters' requirement, then null parameters or null material.
        for ((index, entry) in builders.withIndex()) {
            val (withId, withoutId, build) = entry
            fails("Key size mismatch") { build(CoreManager(withId, material(32), id, 0, false)) }
            fails("Cannot create key without ID requirement with parameters with ID requirement") {
                build(CoreManager(withId, material(16), null, 0, false))
            }
            fails("Cannot create key with ID requirement with parameters without ID requirement") {
                build(CoreManager(withoutId, material(16), id, 0, false))
            }
            // The first manager has no parameters and the second no material, and both give the
            // same message.
            for (manager in listOf(CoreManager(null, material(16), id, 0, false), CoreManager(withId, null, id, 0, false))) {
                val error = runCatching { build(manager) }.exceptionOrNull()!!
                assertEquals("Cannot build without parameters and/or key material", error.message)
                // AES-SIV (index 3) alone refuses with IllegalArgumentException.
                assertEquals(if (index == 3) IllegalArgumentException::class else GeneralSecurityException::class, error::class)
            }
        }
    }

    @Test
    fun aesCmacParametersBuilderChecksSizesAndOrder() {
        // The checks run in a fixed order, key size then tag size then variant, each reported as
        // "not set" until given. 24 bytes is refused and reported as 192 bits.
        val builder = CoreManager(0, false)
        fails("key size not set") { builder.buildAesCmacParameters() }
        fails("Invalid key size 192; only 128-bit and 256-bit AES keys are supported") { builder.setKeySizeBytes(24) }
        builder.setKeySizeBytes(32)
        fails("tag size not set") { builder.buildAesCmacParameters() }
        // Tag sizes 9 and 17 are refused and 10 is accepted.
        fails("Invalid tag size for AesCmacParameters: 9") { builder.setTagSizeBytes(9) }
        fails("Invalid tag size for AesCmacParameters: 17") { builder.setTagSizeBytes(17) }
        builder.setTagSizeBytes(10)
        fails("variant not set") { builder.buildAesCmacParameters() }
        // Assigning third supplies the variant, the last thing the builder needs.
        builder.third = AesCmacVariant.TINK
        val params = builder.buildAesCmacParameters()
        assertEquals(listOf<Any?>(32, 10, AesCmacVariant.TINK), listOf(params.keySize, params.tagSize, params.variant))
    }

    @Test
    fun secureStorageKeyWrapsOnceAndNamesAliasAfterDelete() {
        // Installs the key store that wrapKey and unwrapKey use. The default locale is set to
        // French to show that building the storage leaves it unchanged.
        DeviceKeyStore.install()
        Locale.setDefault(Locale.FRENCH)
        val keys = CoreManager(app, StorageOptions("_t"))
        assertEquals(Locale.FRENCH, Locale.getDefault())
        // The alias is the package name, then ".FlutterSecureStoragePluginKey", then the options'
        // suffix "_t".
        val alias = app.packageName + ".FlutterSecureStoragePluginKey_t"
        assertEquals(alias, keys.getKeyAlias())
        val aes = SecretKeySpec(ByteArray(16) { it.toByte() }, "AES")
        val wrapped = keys.wrapKey(aes)
        // A second storage with the same options reuses the pair, so it unwraps the first one's key.
        assertArrayEquals(aes.encoded, CoreManager(app, StorageOptions("_t")).unwrapKey(wrapped).encoded)
        // After deleteKey, unwrapping fails for lack of a key and wrapping for lack of a
        // certificate, each message naming the alias.
        keys.deleteKey()
        fails("No key found under alias: $alias") { keys.unwrapKey(wrapped) }
        fails("No certificate found under alias: $alias") { keys.wrapKey(aes) }
    }

    /**
     * Builds the same AES-CBC cipher in either mode, so what one encrypts the other decrypts.
     */
    private fun aesCbc(mode: Int) = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, SecretKeySpec(ByteArray(16), "AES"), IvParameterSpec(ByteArray(16)))
    }

    @Test
    fun openedPreferencesAreStoredAndFailuresForwarded() {
        // onSuccess ignores its "opened" argument: the prefs passed to the constructor become
        // storage.preferences, and the callback gets null. onFailure hands on the same exception
        // unchanged.
        val storage = SecureStorage(StorageOptions(""))
        val results = Results()
        val prefs = app.getSharedPreferences("secure", Context.MODE_PRIVATE)
        CoreManager(1, storage, prefs, results).onSuccess("opened")
        assertSame(prefs, storage.preferences)
        val error = Exception("no prefs")
        CoreManager(1, storage, prefs, results).onFailure(error)
        assertEquals(listOf<Any?>("ok:null", error), results.seen)
    }

    @Test
    fun biometricMigrationReencryptsThenInstallsOrCancels() {
        // Installs an old cipher first, so the test can see whether migration replaces it.
        val storage = SecureStorage(StorageOptions(""))
        val old = aesCbc(Cipher.ENCRYPT_MODE)
        storage.storageCipher = old
        val results = Results()
        val migration = BiometricMigration(storage, HashMap(), results)
        val fresh = aesCbc(Cipher.ENCRYPT_MODE)
        // With a new cipher, each map value is encrypted with it and stored base64-encoded in
        // migration.data, the new cipher is installed, and the callback gets null.
        CoreManager(fresh, hashMapOf("k" to "v"), migration, 2, false).onSuccess(null)
        assertSame(fresh, storage.storageCipher)
        assertEquals("v", String(aesCbc(Cipher.DECRYPT_MODE).doFinal(Base64.decode(migration.data["k"], Base64.DEFAULT))))
        storage.storageCipher = old
        // Without a cipher the storage keeps the old one and the callback gets a
        // GeneralSecurityException, checked as results.seen[1].
        CoreManager(null, hashMapOf("k" to "v"), migration, 2, false).onSuccess(null)
        assertSame(old, storage.storageCipher)
        val cause = Exception("cancel")
        // onFailure wraps the cause in a new exception that carries the cancellation message.
        CoreManager(fresh, null, migration, 2, false).onFailure(cause)
        val cancelled = results.seen[2] as Exception
        assertEquals("Migration cancelled: Second biometric authentication failed", cancelled.message)
        assertSame(cause, cancelled.cause)
        assertEquals("ok:null", results.seen[0])
        assertTrue(results.seen[1] is GeneralSecurityException)
        // An unusable authentication result is thrown before the handler takes over.
        assertTrue(runCatching { CoreManager(fresh, null, migration, 2, false).onSuccess(IllegalStateException()) }.isFailure)
    }

    /**
     * Decrypts with NoPadding, so the trailing spaces that encrypt added stay in the text.
     */
    private fun decrypt(bytes: ByteArray) = String(
        Cipher.getInstance("AES/CBC/NoPadding").apply {
            init(Cipher.DECRYPT_MODE, SecretKeySpec("0123456789abcdef".toByteArray(), "AES"), IvParameterSpec("fedcba9876543210".toByteArray()))
        }.doFinal(bytes)
    )

    @Test
    fun encryptPadsWithSpacesToSixteen() {
        // The constructor takes charset, transformation and key algorithm; encrypt takes text, key
        // and IV strings, which decrypt uses as raw bytes. "hello" is 5 bytes, so 11 spaces bring
        // it to 16.
        val aes = CoreManager("UTF-8", "AES/CBC/NoPadding", "AES", 0, false)
        fun encrypt(text: String?) = aes.encrypt(text, "0123456789abcdef", "fedcba9876543210")
        assertEquals("hello" + " ".repeat(11), decrypt(encrypt("hello")!!))
        // The pad counts UTF-8 bytes, and a full block still gets 16 spaces.
        assertEquals("h\u00e9llo" + " ".repeat(10), decrypt(encrypt("h\u00e9llo")!!))
        assertEquals(32, encrypt("0123456789abcdef")!!.size)
        // An empty string is refused, and an unknown transformation makes encrypt return null
        // instead of throwing.
        fails("Empty string") { encrypt("") }
        assertNull(CoreManager("UTF-8", "FOO", "AES", 0, false).encrypt("x", "0123456789abcdef", "fedcba9876543210"))
    }
}
