/*
 * Packs many unrelated jobs into one class whose role is fixed when it is built: each constructor
 * stores a type code and fills the untyped slots first, second and third, and the methods cast
 * those slots to the types they expect. Roles here include a singleton image loader with memory
 * and disk caches, an AndroidKeyStore RSA pair that wraps AES keys, Ed25519 signature
 * verification, builders for AES, CMAC and HMAC key objects, crash-report collectors, vendor
 * identifier binders and common-parameter maps. Where one method serves several roles, a when on
 * type picks the branch. A method used on an instance built for another role hits a failed cast or
 * a null, so each caller must pair a method with the constructor that fills the slots it reads.
 * Shared state outside an instance is the companion's appContext and singleton, the worker threads
 * some constructors start, and static fields of helper classes.
 */
package app.core

import aead.AeadVariant
import aead.AesEaxKey
import aead.AesEaxParameters
import aead.AesGcmKey
import aead.AesGcmParameters
import aead.AesGcmSivKey
import aead.AesGcmSivParameters
import aid.AidSender
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.BaseBundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Parcel
import android.os.SystemClock
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.TextUtils
import android.util.Log
import androidx.collection.LruCache
import apm.ApmSettings
import app.AppHolder
import app.core.BitmapConsumer as ImageCallback
import base.CrashUtils
import body.CrashBody
import body.Instances
import bytes.Bytes
import callback.MarketCallback
import cipher.KeyCipher
import com.apm.insight.CrashType
import com.apm.insight.ICommonParams
import com.apm.insight.Npth
import com.apm.insight.g_2
import com.apm.insight.nativecrash.NativeImpl
import com.google.crypto.tink.shaded.protobuf.n0_2
import common.KeyMaterial
import common.SdkContext
import connection.IdConnection
import crash.CrashCallback
import crash.LaunchState
import crashfiles.CrashFiles
import daead.AesSivKey
import daead.AesSivParameters
import daead.AesSivVariant
import engine.EngineFactory
import events.EventTracker
import files.FileUtils
import fips.FipsCompatibility
import header.NativeHeader
import app.holder.DataHolder as ValueNode
import app.identifier.IdentifierCallback as IdCallback
import app.apimanager.ImageLoadTask
import imageconfig.ImageLoaderConfig
import intents.IntentFactory
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.spec.AlgorithmParameterSpec
import java.util.Arrays
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.Logger
import mac.AesCmacKey
import mac.AesCmacParameters
import mac.AesCmacVariant
import mac.HmacKey
import mac.HmacParameters
import mac.HmacVariant
import market.AppItem
import monitor.LooperMonitor
import monitor.MonitorTask
import npth.NpthHelper
import npth.ParamsSource
import oaid.IdInterface
import org.json.JSONArray
import org.json.JSONObject
import pending.PendingMessages
import pkg.PackageHelper
import points.ExtendedPoint
import result.ResultHandler
import rules.CrashRule
import rules.Portraits
import settings.Settings
import source.ReadBlock
import source.Source
import stack.StackUtils
import storage.BiometricMigration
import storage.SecureStorage
import storage.StorageCallback
import storage.StorageChecks
import storage.StorageOptions
import storage.StorageResult
import subtle.CachedPoint
import subtle.Ed25519Constants
import subtle.Ed25519Math
import subtle.OutputPrefix
import text.Texts
import tombstone.CrashDirectory
import worker.LogListener
import worker.WorkerThread

/**
 * Implements five callback interfaces at once; which overrides are meaningful depends on the
 * constructor used, because each reads the slots that constructor filled, and the when(type)
 * branches choose behaviour where roles share a method such as collect, onSuccess or
 * fetchDeviceIdentifier.
 */
class CoreManager : StorageCallback, KeyCipher, Source, CrashCallback, MarketCallback {

    /**
     * Role code set by every constructor and tested by the when branches: 12 against any other
     * value in collect and afterCollect, 1 against any other in onSuccess and onFailure, 4, 5 and
     * 6 against any other in fetchDeviceIdentifier, and 16 in toString. The constructors here set
     * 0, 3, 11, 14, 15, 16, 25 or 29, or take the value from the caller.
     */
    @JvmField
    var type: Int = 0

    /**
     * Role-dependent slot, for example the bitmap LruCache of the singleton, the StorageResult for
     * type-1 storage callbacks, the Context for the keystore role, the tag size for CMAC
     * parameters, or the y coordinate of a type-25 point.
     */
    @JvmField
    var second: Any? = null

    /**
     * Role-dependent slot, for example the main-thread Handler of the singleton, the listener set
     * of a worker role, the IdConnection of an identifier role, the crash directory of type 14,
     * the optional id requirement of the key builders, or the z coordinate of a point.
     */
    @JvmField
    var third: Any? = null

    /**
     * Role-dependent slot, for example the download executor of the singleton, the WorkerThread of
     * a worker role, the Context of identifier and parameter roles, the keystore alias of type 3,
     * the parameters of the key builders, the x coordinate of a point, or the cloned 32-byte
     * public key that verify reads for type 29.
     */
    @JvmField
    var first: Any? = null

    /**
     * Arguments arrive as third, first, second, which differs from the five-argument constructor
     * further down that takes first, second, third; swapping them silently puts values in the
     * wrong slots.
     */
    constructor(type: Int, third: Any?, first: Any?, second: Any?) {
        this.type = type
        this.third = third
        this.first = first
        this.second = second
    }

    companion object {
        /**
         * Read by loadImage to locate the image cache directory; since getInstance rewrites it on
         * each call, the most recent caller's application context wins.
         */
        @JvmField
        var appContext: Context? = null

        /**
         * Volatile so the double-checked locking in getInstance hands other threads a manager
         * whose slots are already filled.
         */
        @JvmField
        @Volatile
        var instance: CoreManager? = null

        /**
         * Every call replaces appContext, even when the singleton already exists: it takes the
         * given context's application context, or the holder's context when none is given. The
         * first instance gets a 4-thread pool for downloads, a bitmap LruCache of 4 MiB and a
         * Handler on the main thread.
         */
        @JvmStatic
        fun getInstance(context: Context?): CoreManager {
            // Called on every getInstance call before anything else; its return value is
            // discarded.
            ImageLoaderConfig.getInstance()
            if (context != null) {
                appContext = context.applicationContext
            } else {
                appContext = AppHolder.getInstance().context
            }
            // The outer check avoids taking the lock once the singleton exists; the inner check,
            // under the lock, stops two racing threads from each building and publishing their own
            // manager.
            if (instance == null) {
                synchronized(CoreManager::class.java) {
                    if (instance == null) {
                        // The two-argument constructor sets only type 0, so the slots are filled
                        // here: loadImage later reads first as the ExecutorService and second as
                        // the LruCache, and third holds the Handler.
                        val manager = CoreManager(0, false)
                        manager.first = Executors.newFixedThreadPool(4)
                        manager.second = object : LruCache<String, Bitmap>(4194304) {
                            // Entries are weighed by their byte count, so the limit is in bytes: a
                            // single 1024×1024 ARGB_8888 bitmap, at 4 bytes per pixel, fills the
                            // whole cache by itself.
                            override fun sizeOf(key: String, value: Bitmap) = value.byteCount
                        }
                        manager.third = Handler(Looper.getMainLooper())
                        instance = manager
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Reads the aid entry from the ICommonParams in second and converts it to a String; any
     * throwable on the way, such as a failed cast, returns the fixed fallback instead of
     * propagating.
     */
    fun getAid(): String {
        return try {
            (second as ICommonParams).commonParams["aid"].toString()
        } catch (e: Throwable) {
            "4444"
        }
    }

    /**
     * Always null; wrapKey and unwrapKey pass it to Cipher.init, so the cipher runs with the
     * provider's default parameters for its transformation.
     */
    fun getParameterSpec(): AlgorithmParameterSpec? {
        return null
    }

    /**
     * Returns a fresh Cipher on each call, so wrapKey and unwrapKey never share cipher state;
     * getInstance throws if the named provider or transformation is unavailable.
     */
    @Throws(GeneralSecurityException::class)
    fun createRsaCipher(): Cipher {
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround")
    }

    /**
     * The key pair serves encryption and decryption. The digest, block mode and padding
     * here must stay in step with the transformation in createRsaCipher. The certificate subject
     * is "CN=" followed by the alias, with serial number 1.
     */
    fun buildKeyGenSpec(start: Calendar, end: Calendar): KeyGenParameterSpec {
        // first must already hold the alias; the type-3 constructor stores it before calling this.
        val alias = first as String
        return KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setCertificateSubject(X500Principal(Texts.concat("CN=", alias))).setDigests("SHA-256").setBlockModes("ECB")
            .setEncryptionPaddings("PKCS1Padding").setCertificateSerialNumber(BigInteger.valueOf(1L))
            .setCertificateNotBefore(start.time).setCertificateNotAfter(end.time).build()
    }

    /**
     * Ed25519 signature check of [message] against the public key held in [first].
     */
    @Throws(GeneralSecurityException::class)
    fun verify(signature: ByteArray, message: ByteArray) {
        // Any other length is rejected up front, so the copies of R (bytes 0 to 31) and s (bytes
        // 32 to 63) below stay in bounds.
        if (signature.size != 64) {
            throw GeneralSecurityException("The length of the signature is not 64.")
        }
        val publicKey = first as ByteArray
        if (signature.size == 64) {
            // s is the second half of the signature; the first half, R, is only used at the end,
            // where the recomputed point must encode to exactly those 32 bytes.
            val s = Arrays.copyOfRange(signature, 32, 64)
            // s must be below the group order
            check@ for (index in 31 downTo 0) {
                val sByte = s[index].toInt() and 0xff
                val orderByte = Ed25519Math.ORDER[index].toInt() and 0xff
                if (sByte != orderByte) {
                    if (sByte < orderByte) {
                        // h = SHA-512 of R, then the public key, then the message, fed in exactly
                        // this order.
                        val digest = EngineFactory.MESSAGE_DIGEST.policy.getInstance("SHA-512") as MessageDigest
                        digest.update(signature, 0, 32)
                        digest.update(publicKey)
                        digest.update(message)
                        val hash = digest.digest()
                        // reduce the 512-bit hash modulo the group order
                        val h0 = Ed25519Math.load3(0, hash) and 0x1fffffL
                        val h1 = (Ed25519Math.load4(2, hash) shr 5) and 0x1fffffL
                        val h2 = (Ed25519Math.load3(5, hash) shr 2) and 0x1fffffL
                        val h3 = (Ed25519Math.load4(7, hash) shr 7) and 0x1fffffL
                        val h4 = (Ed25519Math.load4(10, hash) shr 4) and 0x1fffffL
                        val h5 = (Ed25519Math.load3(13, hash) shr 1) and 0x1fffffL
                        val h6 = (Ed25519Math.load4(15, hash) shr 6) and 0x1fffffL
                        val h7 = (Ed25519Math.load3(18, hash) shr 3) and 0x1fffffL
                        val h8 = Ed25519Math.load3(21, hash) and 0x1fffffL
                        val h9 = (Ed25519Math.load4(23, hash) shr 5) and 0x1fffffL
                        val h10 = (Ed25519Math.load3(26, hash) shr 2) and 0x1fffffL
                        val h11 = (Ed25519Math.load4(28, hash) shr 7) and 0x1fffffL
                        val h12 = (Ed25519Math.load4(31, hash) shr 4) and 0x1fffffL
                        val h13 = (Ed25519Math.load3(34, hash) shr 1) and 0x1fffffL
                        val h14 = (Ed25519Math.load4(36, hash) shr 6) and 0x1fffffL
                        val h15 = (Ed25519Math.load3(39, hash) shr 3) and 0x1fffffL
                        val h16 = Ed25519Math.load3(42, hash) and 0x1fffffL
                        val h17 = (Ed25519Math.load4(44, hash) shr 5) and 0x1fffffL
                        val h18 = (Ed25519Math.load3(47, hash) shr 2) and 0x1fffffL
                        val h19 = (Ed25519Math.load4(49, hash) shr 7) and 0x1fffffL
                        val h20 = (Ed25519Math.load4(52, hash) shr 4) and 0x1fffffL
                        val h21 = (Ed25519Math.load3(55, hash) shr 1) and 0x1fffffL
                        val h22 = (Ed25519Math.load4(57, hash) shr 6) and 0x1fffffL
                        // The top limb is left unmasked: it reads bits 483 to 511, which is 29
                        // bits because 512 − 23·21 = 29.
                        val h23 = Ed25519Math.load4(60, hash) shr 3
                        // Folds limbs 23 down to 18 into lower positions with the same fixed
                        // multipliers every later folding step uses; each multiplier is below 2^20
                        // and each limb holds at most 29 bits, so the products and sums stay well
                        // inside a Long.
                        val r25 = h16 - h23 * 683901L
                        val r26 = h23 * 136657L + h15 - h22 * 683901L
                        val r27 = h22 * 136657L + (h14 - h23 * 997805L) - h21 * 683901L
                        val r28 = h21 * 136657L + (h23 * 654183L + h13 - h22 * 997805L) - h20 * 683901L
                        val r29 = h20 * 136657L + (h22 * 654183L + (h23 * 470296L + h12) - h21 * 997805L) -
                            h19 * 683901L
                        val r30 = h18 * 666643L + h6
                        val r31 = h18 * 654183L + (h19 * 470296L + (h20 * 666643L + h8))
                        val r32 = h18 * 136657L +
                            (h20 * 654183L + (h21 * 470296L + (h22 * 666643L + h10)) - h19 * 997805L)
                        // (v + 2^20) >> 21 is a rounded carry that leaves the remainder in [−2^20,
                        // 2^20): for v = 3·2^21 + 2^20 the carry is 4 and the remainder v − 4·2^21
                        // is −2^20.
                        val r33 = (r30 + 1048576L) shr 21
                        val r34 = h18 * 470296L + (h19 * 666643L + h7) + r33
                        val r35 = r30 - (r33 shl 21)
                        val r36 = (r31 + 1048576L) shr 21
                        val r37 = h19 * 654183L + (h20 * 470296L + (h21 * 666643L + h9)) - h18 * 997805L + r36
                        val r38 = (r32 + 1048576L) shr 21
                        val r39 = h19 * 136657L +
                            (h21 * 654183L + (h22 * 470296L + (h23 * 666643L + h11)) - h20 * 997805L) -
                            h18 * 683901L + r38
                        val r40 = r32 - (r38 shl 21)
                        val r41 = (r29 + 1048576L) shr 21
                        val r42 = r28 + r41
                        val r43 = (r27 + 1048576L) shr 21
                        val r44 = r26 + r43
                        val r45 = (r25 + 1048576L) shr 21
                        val r46 = h17 + r45
                        val r47 = (r34 + 1048576L) shr 21
                        val r48 = r31 - (r36 shl 21) + r47
                        val r49 = r34 - (r47 shl 21)
                        val r50 = (r37 + 1048576L) shr 21
                        val r51 = (r39 + 1048576L) shr 21
                        val r52 = r29 - (r41 shl 21) + r51
                        val r53 = r39 - (r51 shl 21)
                        val r54 = (r42 + 1048576L) shr 21
                        val r55 = r27 - (r43 shl 21) + r54
                        val r56 = r42 - (r54 shl 21)
                        val r57 = (r44 + 1048576L) shr 21
                        val r58 = r25 - (r45 shl 21) + r57
                        val r59 = r44 - (r57 shl 21)
                        val r60 = r40 + r50 - r46 * 683901L
                        val r61 = r46 * 136657L + (r37 - (r50 shl 21)) - r58 * 683901L
                        val r62 = r58 * 136657L + (r48 - r46 * 997805L) - r59 * 683901L
                        val r63 = r59 * 136657L + (r46 * 654183L + r49 - r58 * 997805L) - r55 * 683901L
                        val r64 = r55 * 136657L + (r58 * 654183L + (r46 * 470296L + r35) - r59 * 997805L) -
                            r56 * 683901L
                        val r65 = r52 * 666643L + h0
                        val r66 = r52 * 654183L + (r56 * 470296L + (r55 * 666643L + h2))
                        val r67 = r52 * 136657L +
                            (r55 * 654183L + (r59 * 470296L + (r58 * 666643L + h4)) - r56 * 997805L)
                        val r68 = (r65 + 1048576L) shr 21
                        val r69 = r52 * 470296L + (r56 * 666643L + h1) + r68
                        val r70 = r65 - (r68 shl 21)
                        val r71 = (r66 + 1048576L) shr 21
                        val r72 = r56 * 654183L + (r55 * 470296L + (r59 * 666643L + h3)) - r52 * 997805L + r71
                        val r73 = r66 - (r71 shl 21)
                        val r74 = (r67 + 1048576L) shr 21
                        val r75 = r56 * 136657L +
                            (r59 * 654183L + (r58 * 470296L + (r46 * 666643L + h5)) - r55 * 997805L) -
                            r52 * 683901L + r74
                        val r76 = r67 - (r74 shl 21)
                        val r77 = (r64 + 1048576L) shr 21
                        val r78 = r63 + r77
                        val r79 = r64 - (r77 shl 21)
                        val r80 = (r62 + 1048576L) shr 21
                        val r81 = r61 + r80
                        val r82 = r62 - (r80 shl 21)
                        val r83 = (r60 + 1048576L) shr 21
                        val r84 = r53 + r83
                        val r85 = r60 - (r83 shl 21)
                        val r86 = (r69 + 1048576L) shr 21
                        val r87 = r73 + r86
                        val r88 = r69 - (r86 shl 21)
                        val r89 = (r72 + 1048576L) shr 21
                        val r90 = r76 + r89
                        val r91 = r72 - (r89 shl 21)
                        val r92 = (r75 + 1048576L) shr 21
                        val r93 = r79 + r92
                        val r94 = (r78 + 1048576L) shr 21
                        val r95 = r82 + r94
                        val r96 = r78 - (r94 shl 21)
                        val r97 = (r81 + 1048576L) shr 21
                        val r98 = r85 + r97
                        val r99 = r81 - (r97 shl 21)
                        val r100 = (r84 + 1048576L) shr 21
                        val r101 = r84 - (r100 shl 21)
                        val r102 = r100 * 666643L + r70
                        val r103 = r75 - (r92 shl 21) - r100 * 683901L
                        // From here on carries use a plain arithmetic shift with no rounding term,
                        // so each remainder limb falls in [0, 2^21).
                        val r104 = r102 shr 21
                        val r105 = r100 * 470296L + r88 + r104
                        val r106 = r102 - (r104 shl 21)
                        val r107 = r105 shr 21
                        val r108 = r100 * 654183L + r87 + r107
                        val r109 = r105 - (r107 shl 21)
                        val r110 = r108 shr 21
                        val r111 = r91 - r100 * 997805L + r110
                        val r112 = r108 - (r110 shl 21)
                        val r113 = r111 shr 21
                        val r114 = r100 * 136657L + r90 + r113
                        val r115 = r111 - (r113 shl 21)
                        val r116 = r114 shr 21
                        val r117 = r103 + r116
                        val r118 = r114 - (r116 shl 21)
                        val r119 = r117 shr 21
                        val r120 = r93 + r119
                        val r121 = r117 - (r119 shl 21)
                        val r122 = r120 shr 21
                        val r123 = r96 + r122
                        val r124 = r120 - (r122 shl 21)
                        val r125 = r123 shr 21
                        val r126 = r95 + r125
                        val r127 = r123 - (r125 shl 21)
                        val r128 = r126 shr 21
                        val r129 = r99 + r128
                        val r130 = r126 - (r128 shl 21)
                        val r131 = r129 shr 21
                        val r132 = r98 + r131
                        val r133 = r129 - (r131 shl 21)
                        val r134 = r132 shr 21
                        val r135 = r101 + r134
                        val r136 = r132 - (r134 shl 21)
                        val r137 = r135 shr 21
                        val r138 = r135 - (r137 shl 21)
                        // r137 is what overflowed past the top limb after the first full carry
                        // pass; it is folded back into the low limbs with the same multipliers and
                        // the carry pass repeats, leaving the eleven low limbs in [0, 2^21) with
                        // r172 on top.
                        val r139 = 666643L * r137 + r106
                        val r140 = r121 - r137 * 683901L
                        val r141 = r139 shr 21
                        val r142 = 470296L * r137 + r109 + r141
                        val r143 = r139 - (r141 shl 21)
                        val r144 = r142 shr 21
                        val r145 = 654183L * r137 + r112 + r144
                        val r146 = r142 - (r144 shl 21)
                        val r147 = r145 shr 21
                        val r148 = r115 - 997805L * r137 + r147
                        val r149 = r145 - (r147 shl 21)
                        val r150 = r148 shr 21
                        val r151 = 136657L * r137 + r118 + r150
                        val r152 = r148 - (r150 shl 21)
                        val r153 = r151 shr 21
                        val r154 = r140 + r153
                        val r155 = r151 - (r153 shl 21)
                        val r156 = r154 shr 21
                        val r157 = r124 + r156
                        val r158 = r154 - (r156 shl 21)
                        val r159 = r157 shr 21
                        val r160 = r127 + r159
                        val r161 = r157 - (r159 shl 21)
                        val r162 = r160 shr 21
                        val r163 = r130 + r162
                        val r164 = r160 - (r162 shl 21)
                        val r165 = r163 shr 21
                        val r166 = r133 + r165
                        val r167 = r163 - (r165 shl 21)
                        val r168 = r166 shr 21
                        val r169 = r136 + r168
                        val r170 = r166 - (r168 shl 21)
                        val r171 = r169 shr 21
                        val r172 = r138 + r171
                        val r173 = r169 - (r171 shl 21)
                        // Writes the reduced scalar over the first 32 bytes of hash, 21 bits per
                        // limb, little-endian; where a limb boundary falls inside a byte the two
                        // pieces are ORed, e.g. byte 2 takes bits 16 to 20 of limb 0 and the low 3
                        // bits of limb 1. Bytes 32 to 63 keep their old values.
                        hash[0] = r143.toByte()
                        hash[1] = (r143 shr 8).toByte()
                        hash[2] = ((r143 shr 16) or (r146 shl 5)).toByte()
                        hash[3] = (r146 shr 3).toByte()
                        hash[4] = (r146 shr 11).toByte()
                        hash[5] = ((r146 shr 19) or (r149 shl 2)).toByte()
                        hash[6] = (r149 shr 6).toByte()
                        hash[7] = ((r149 shr 14) or (r152 shl 7)).toByte()
                        hash[8] = (r152 shr 1).toByte()
                        hash[9] = (r152 shr 9).toByte()
                        hash[10] = ((r152 shr 17) or (r155 shl 4)).toByte()
                        hash[11] = (r155 shr 4).toByte()
                        hash[12] = (r155 shr 12).toByte()
                        hash[13] = ((r155 shr 20) or (r158 shl 1)).toByte()
                        hash[14] = (r158 shr 7).toByte()
                        hash[15] = ((r158 shr 15) or (r161 shl 6)).toByte()
                        hash[16] = (r161 shr 2).toByte()
                        hash[17] = (r161 shr 10).toByte()
                        hash[18] = ((r161 shr 18) or (r164 shl 3)).toByte()
                        hash[19] = (r164 shr 5).toByte()
                        hash[20] = (r164 shr 13).toByte()
                        hash[21] = r167.toByte()
                        hash[22] = (r167 shr 8).toByte()
                        hash[23] = ((r167 shr 16) or (r170 shl 5)).toByte()
                        hash[24] = (r170 shr 3).toByte()
                        hash[25] = (r170 shr 11).toByte()
                        hash[26] = ((r170 shr 19) or (r173 shl 2)).toByte()
                        hash[27] = (r173 shr 6).toByte()
                        hash[28] = ((r173 shr 14) or (r172 shl 7)).toByte()
                        hash[29] = (r172 shr 1).toByte()
                        hash[30] = (r172 shr 9).toByte()
                        hash[31] = (r172 shr 17).toByte()
                        // decode the public key into extended coordinates
                        val x = LongArray(10)
                        // y comes from the 32 key bytes; the sign of x is read separately from the
                        // top bit of byte 31 once a square root has been found.
                        val y = Ed25519Math.fromBytes(publicKey)
                        val z = LongArray(10)
                        z[0] = 1L
                        val t = LongArray(10)
                        val u = LongArray(10)
                        val v = LongArray(10)
                        val vxx = LongArray(10)
                        val check = LongArray(10)
                        // Sets u = y² − 1 and v = d·y² + 1 (z holds 1), so a valid point has v·x²
                        // = u and x is a square root of u/v.
                        Ed25519Math.square(u, y)
                        Ed25519Math.mult(v, u, Ed25519Constants.D)
                        Ed25519Math.sub(u, u, z)
                        Ed25519Math.add(v, v, z)
                        val v3 = LongArray(10)
                        // v3 becomes v³ and x becomes v⁶·v·u = u·v⁷, the base of the
                        // exponentiation that follows.
                        Ed25519Math.square(v3, v)
                        Ed25519Math.mult(v3, v3, v)
                        Ed25519Math.square(x, v3)
                        Ed25519Math.mult(x, x, v)
                        Ed25519Math.mult(x, x, u)
                        val p0 = LongArray(10)
                        val p1 = LongArray(10)
                        val p2 = LongArray(10)
                        // Raises u·v⁷ to (p − 5)/8 = 2^252 − 3, with p = 2^255 − 19, through a
                        // fixed square-and-multiply chain; each loop adds squarings to the one
                        // before it, e.g. one square plus the loop 1 until 5 makes five squarings.
                        Ed25519Math.square(p0, x)
                        Ed25519Math.square(p1, p0)
                        Ed25519Math.square(p1, p1)
                        Ed25519Math.mult(p1, x, p1)
                        Ed25519Math.mult(p0, p0, p1)
                        Ed25519Math.square(p0, p0)
                        Ed25519Math.mult(p0, p1, p0)
                        Ed25519Math.square(p1, p0)
                        for (i in 1 until 5) {
                            Ed25519Math.square(p1, p1)
                        }
                        Ed25519Math.mult(p0, p1, p0)
                        Ed25519Math.square(p1, p0)
                        for (i in 1 until 10) {
                            Ed25519Math.square(p1, p1)
                        }
                        Ed25519Math.mult(p1, p1, p0)
                        Ed25519Math.square(p2, p1)
                        for (i in 1 until 20) {
                            Ed25519Math.square(p2, p2)
                        }
                        Ed25519Math.mult(p1, p2, p1)
                        Ed25519Math.square(p1, p1)
                        for (i in 1 until 10) {
                            Ed25519Math.square(p1, p1)
                        }
                        Ed25519Math.mult(p0, p1, p0)
                        Ed25519Math.square(p1, p0)
                        for (i in 1 until 50) {
                            Ed25519Math.square(p1, p1)
                        }
                        Ed25519Math.mult(p1, p1, p0)
                        Ed25519Math.square(p2, p1)
                        for (i in 1 until 100) {
                            Ed25519Math.square(p2, p2)
                        }
                        Ed25519Math.mult(p1, p2, p1)
                        Ed25519Math.square(p1, p1)
                        for (i in 1 until 50) {
                            Ed25519Math.square(p1, p1)
                        }
                        Ed25519Math.mult(p0, p1, p0)
                        Ed25519Math.square(p0, p0)
                        Ed25519Math.square(p0, p0)
                        // x is now u·v³·(u·v⁷)^((p−5)/8), the candidate square root of u/v.
                        Ed25519Math.mult(x, p0, x)
                        Ed25519Math.mult(x, x, v3)
                        Ed25519Math.mult(x, x, u)
                        Ed25519Math.square(vxx, x)
                        Ed25519Math.mult(vxx, vxx, v)
                        // check = v·x² − u; zero means the candidate already is a root.
                        Ed25519Math.sub(check, vxx, u)
                        if (Ed25519Math.isNonZero(check)) {
                            // If v·x² equals −u instead, multiplying by the square root of −1
                            // corrects the candidate; when neither holds the key bytes are not a
                            // curve point and verification throws.
                            Ed25519Math.add(check, vxx, u)
                            if (Ed25519Math.isNonZero(check)) {
                                throw GeneralSecurityException("Cannot convert given bytes to extended projective coordinates. No square root exists for modulo 2^255-19")
                            }
                            Ed25519Math.mult(x, x, Ed25519Constants.SQRT_M1)
                        }
                        // Zero x has a single encoding, so a key with zero x and the sign bit set
                        // is rejected.
                        if (!Ed25519Math.isNonZero(x) && ((publicKey[31].toInt() and 0xff) shr 7) != 0) {
                            throw GeneralSecurityException("Cannot convert given bytes to extended projective coordinates. Computed x is zero and encoded x's least significant bit is not zero")
                        }
                        // x is negated when its low bit already equals the encoded sign bit, which
                        // yields −A rather than A: with sign bit 1 and an odd root, the root is
                        // negated. The later sum is therefore [s]B − [h]A, which must encode to R.
                        if ((Ed25519Math.toBytes(x)[0].toInt() and 1) == ((publicKey[31].toInt() and 0xff) shr 7)) {
                            for (i in 0 until 10) {
                                x[i] = -x[i]
                            }
                        }
                        // With z = 1, T = x·y satisfies T = XY/Z and completes the extended
                        // coordinates.
                        Ed25519Math.mult(t, x, y)
                        // Type 25 places x, y and z in first, second and third; ExtendedPoint adds
                        // T alongside.
                        val xyz = CoreManager(x, y, z, 25, false)
                        val extended = ExtendedPoint(xyz, t, 22, false)
                        // odd multiples of the negated public key for the sliding window
                        val cached = arrayOfNulls<CachedPoint>(8)
                        // cached[0] is −A in the form the cached addition and subtraction routines
                        // take.
                        cached[0] = CachedPoint(extended)
                        // Doubles −A with the projective doubling formulas: dx ends as 2xy, dy as
                        // y² + x², dz as y² − x² and dt as 2z² − (y² − x²), a completed point that
                        // ExtendedPoint turns back into extended form.
                        val doubledXyz = CoreManager(25)
                        val dz = doubledXyz.third as LongArray
                        val dx = doubledXyz.first as LongArray
                        val dt = LongArray(10)
                        val doubled = ValueNode(doubledXyz, dt, 21, false)
                        val xySquared = LongArray(10)
                        Ed25519Math.square(dx, x)
                        Ed25519Math.square(dz, y)
                        Ed25519Math.square(dt, z)
                        Ed25519Math.add(dt, dt, dt)
                        val dy = doubledXyz.second as LongArray
                        Ed25519Math.add(dy, x, y)
                        Ed25519Math.square(xySquared, dy)
                        Ed25519Math.add(dy, dz, dx)
                        Ed25519Math.sub(dz, dz, dx)
                        Ed25519Math.sub(dx, xySquared, dy)
                        Ed25519Math.sub(dt, dt, dz)
                        val doubledExtended = ExtendedPoint(doubled)
                        // Each entry is the previous one plus 2·(−A), giving the odd multiples 1,
                        // 3, 5 up to 15 of −A; cached[3], for example, holds 7·(−A).
                        for (i in 1 until 8) {
                            Ed25519Math.addCached(doubled, doubledExtended, cached[i - 1])
                            val sum = ExtendedPoint(doubled)
                            cached[i] = CachedPoint(sum)
                        }
                        // Both scalars are recoded into signed digits, one per bit position, and a
                        // nonzero digit d uses table entry |d|/2: d = −5 subtracts cached[2] =
                        // 5·(−A).
                        val hSlide = Ed25519Math.slide(hash)
                        val sSlide = Ed25519Math.slide(s)
                        // acc uses the same layout as the doubled point above: the point part in
                        // value and the T limb array in next.
                        val acc = ValueNode(21)
                        val accT = acc.next as LongArray
                        val accXyz = acc.value as CoreManager
                        val tmpPoint = ExtendedPoint(22)
                        // Skips positions where both digit arrays are zero so doubling starts at
                        // the highest nonzero digit; if both are zero everywhere bit ends at −1
                        // and the main loop never runs.
                        var bit = 255
                        while (bit >= 0 && hSlide[bit].toInt() == 0 && sSlide[bit].toInt() == 0) {
                            bit--
                        }
                        // Joint double-and-add: every position doubles acc once, then adds or
                        // subtracts the table entries chosen by that position's h and s digits, so
                        // [h](−A) + [s]B is built in one pass from the top digit down.
                        while (bit >= 0) {
                            val px = LongArray(10)
                            val py = LongArray(10)
                            val pz = LongArray(10)
                            val ax = accXyz.first as LongArray
                            val az = accXyz.third as LongArray
                            val ay = accXyz.second as LongArray
                            // Turns the completed point in acc into projective form (X·T, Y·Z,
                            // Z·T) and then doubles it in place with the same formulas used for
                            // 2·(−A).
                            Ed25519Math.mult(px, ax, accT)
                            Ed25519Math.mult(py, ay, az)
                            Ed25519Math.mult(pz, az, accT)
                            val sq = LongArray(10)
                            Ed25519Math.square(ax, px)
                            Ed25519Math.square(az, py)
                            Ed25519Math.square(accT, pz)
                            Ed25519Math.add(accT, accT, accT)
                            Ed25519Math.add(ay, px, py)
                            Ed25519Math.square(sq, ay)
                            Ed25519Math.add(ay, az, ax)
                            Ed25519Math.sub(az, az, ax)
                            Ed25519Math.sub(ax, sq, ay)
                            Ed25519Math.sub(accT, accT, az)
                            val hDigit = hSlide[bit]
                            if (hDigit > 0) {
                                // tmpPoint is rebuilt from acc before each addition because
                                // addCached and subCached write their result back into acc.
                                ExtendedPoint.fromPartial(tmpPoint, acc)
                                Ed25519Math.addCached(acc, tmpPoint, cached[hDigit / 2])
                            } else if (hDigit < 0) {
                                ExtendedPoint.fromPartial(tmpPoint, acc)
                                Ed25519Math.subCached(acc, tmpPoint, cached[-hDigit / 2])
                            }
                            val sDigit = sSlide[bit]
                            if (sDigit > 0) {
                                ExtendedPoint.fromPartial(tmpPoint, acc)
                                // The s digits index the fixed table of base-point multiples
                                // instead of the per-key table built above.
                                Ed25519Math.addCached(acc, tmpPoint, Ed25519Constants.BASE_POINTS[sDigit / 2])
                            } else if (sDigit < 0) {
                                ExtendedPoint.fromPartial(tmpPoint, acc)
                                Ed25519Math.subCached(acc, tmpPoint, Ed25519Constants.BASE_POINTS[-sDigit / 2])
                            }
                            bit--
                        }
                        // After the last position acc is still a completed point, so it is
                        // converted to projective X, Y, Z once more before encoding.
                        val px = LongArray(10)
                        val py = LongArray(10)
                        val pz = LongArray(10)
                        val ax = accXyz.first as LongArray
                        val az = accXyz.third as LongArray
                        Ed25519Math.mult(px, ax, accT)
                        Ed25519Math.mult(py, accXyz.second as LongArray, az)
                        Ed25519Math.mult(pz, az, accT)
                        // invert z and encode the resulting point
                        val recip = LongArray(10)
                        val xOut = LongArray(10)
                        val yOut = LongArray(10)
                        val z2 = LongArray(10)
                        val z9 = LongArray(10)
                        val z11 = LongArray(10)
                        val z2To5 = LongArray(10)
                        val z2To10 = LongArray(10)
                        val z2To20 = LongArray(10)
                        val z2To50 = LongArray(10)
                        val z2To100 = LongArray(10)
                        val tmp0 = LongArray(10)
                        val tmp1 = LongArray(10)
                        // Computes Z^(p − 2) = Z^(2^255 − 21), which is 1/Z by Fermat's little
                        // theorem, from z² and z¹¹ and a ladder of z^(2^k − 1) values, where the
                        // names carry k; each loop pass does two squarings, so the two lone
                        // squarings plus four passes of 2 until 10 step 2 make ten.
                        Ed25519Math.square(z2, pz)
                        Ed25519Math.square(tmp1, z2)
                        Ed25519Math.square(tmp0, tmp1)
                        Ed25519Math.mult(z9, tmp0, pz)
                        Ed25519Math.mult(z11, z9, z2)
                        Ed25519Math.square(tmp0, z11)
                        Ed25519Math.mult(z2To5, tmp0, z9)
                        Ed25519Math.square(tmp0, z2To5)
                        Ed25519Math.square(tmp1, tmp0)
                        Ed25519Math.square(tmp0, tmp1)
                        Ed25519Math.square(tmp1, tmp0)
                        Ed25519Math.square(tmp0, tmp1)
                        Ed25519Math.mult(z2To10, tmp0, z2To5)
                        Ed25519Math.square(tmp0, z2To10)
                        Ed25519Math.square(tmp1, tmp0)
                        for (i in 2 until 10 step 2) {
                            Ed25519Math.square(tmp0, tmp1)
                            Ed25519Math.square(tmp1, tmp0)
                        }
                        Ed25519Math.mult(z2To20, tmp1, z2To10)
                        Ed25519Math.square(tmp0, z2To20)
                        Ed25519Math.square(tmp1, tmp0)
                        for (i in 2 until 20 step 2) {
                            Ed25519Math.square(tmp0, tmp1)
                            Ed25519Math.square(tmp1, tmp0)
                        }
                        Ed25519Math.mult(tmp0, tmp1, z2To20)
                        Ed25519Math.square(tmp1, tmp0)
                        Ed25519Math.square(tmp0, tmp1)
                        for (i in 2 until 10 step 2) {
                            Ed25519Math.square(tmp1, tmp0)
                            Ed25519Math.square(tmp0, tmp1)
                        }
                        Ed25519Math.mult(z2To50, tmp0, z2To10)
                        Ed25519Math.square(tmp0, z2To50)
                        Ed25519Math.square(tmp1, tmp0)
                        for (i in 2 until 50 step 2) {
                            Ed25519Math.square(tmp0, tmp1)
                            Ed25519Math.square(tmp1, tmp0)
                        }
                        Ed25519Math.mult(z2To100, tmp1, z2To50)
                        Ed25519Math.square(tmp1, z2To100)
                        Ed25519Math.square(tmp0, tmp1)
                        for (i in 2 until 100 step 2) {
                            Ed25519Math.square(tmp1, tmp0)
                            Ed25519Math.square(tmp0, tmp1)
                        }
                        Ed25519Math.mult(tmp1, tmp0, z2To100)
                        Ed25519Math.square(tmp0, tmp1)
                        Ed25519Math.square(tmp1, tmp0)
                        for (i in 2 until 50 step 2) {
                            Ed25519Math.square(tmp0, tmp1)
                            Ed25519Math.square(tmp1, tmp0)
                        }
                        Ed25519Math.mult(tmp0, tmp1, z2To50)
                        Ed25519Math.square(tmp1, tmp0)
                        Ed25519Math.square(tmp0, tmp1)
                        Ed25519Math.square(tmp1, tmp0)
                        Ed25519Math.square(tmp0, tmp1)
                        Ed25519Math.square(tmp1, tmp0)
                        // recip now holds 1/Z; multiplying by it gives the affine x and y.
                        Ed25519Math.mult(recip, tmp1, z11)
                        Ed25519Math.mult(xOut, px, recip)
                        Ed25519Math.mult(yOut, py, recip)
                        // Encodes the point as y's 32 bytes with the low bit of x in the top bit
                        // of byte 31, the same layout the key decoding read its sign bit from.
                        val encoded = Ed25519Math.toBytes(yOut)
                        encoded[31] = (encoded[31].toInt() xor ((Ed25519Math.toBytes(xOut)[0].toInt() and 1) shl 7)).toByte()
                        // Compares the encoding against R byte by byte; any mismatch leaves
                        // through break@check to the final throw, so a wrong signature and an
                        // out-of-range s are reported the same way.
                        for (i in 0 until 32) {
                            if (encoded[i] != signature[i]) {
                                break@check
                            }
                        }
                        // A normal return is the only success signal; each rejection in this
                        // method throws GeneralSecurityException.
                        return
                    }
                    // Reached when s's byte exceeds the order's byte at the first difference, i.e.
                    // s is above the order.
                    break
                }
            }
        }
        // Shared failure exit for an out-of-range or equal s and for a recomputed point that does
        // not match R.
        throw GeneralSecurityException("Signature check failed.")
    }

    /**
     * Takes the size in bytes and stores it in first, where buildAesCmacParameters reads it; the
     * message reports bits, so 24 produces "Invalid key size 192".
     */
    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySizeBytes(size: Int) {
        if (size != 16 && size != 32) {
            throw InvalidAlgorithmParameterException(
                String.format(
                    "Invalid key size %d; only 128-bit and 256-bit AES keys are supported",
                    Integer.valueOf(size * 8)
                )
            )
        }
        first = size
    }

    /**
     * Changes the JVM default locale and sets the locale on the Configuration taken from the
     * Context in second; the context returned by createConfigurationContext is not kept. The
     * type-3 constructor brackets key generation between two calls to this.
     */
    fun setLocale(locale: Locale) {
        Locale.setDefault(locale)
        val context = second as Context
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        context.createConfigurationContext(configuration)
    }

    /**
     * Accepts 10 to 16 inclusive, so 9 and 17 both throw; the value goes to second, where
     * buildAesCmacParameters reads it.
     */
    @Throws(GeneralSecurityException::class)
    fun setTagSizeBytes(size: Int) {
        if (size < 10 || 16 < size) {
            throw GeneralSecurityException(Texts.concatInt("Invalid tag size for AesCmacParameters: ", size))
        }
        second = size
    }

    /**
     * Returns the ParamsSource map from second, filling version data only when it is incomplete.
     * The early return needs a non-empty map with app_version or version_name plus version_code
     * and update_version_code; a map with just version_name and version_code has both overwritten
     * from package info.
     */
    fun getParams(): MutableMap<String, Any?> {
        val context = first as Context
        // A null result from the source becomes a new HashMap, so the later writes always have a
        // map to go into.
        val map: MutableMap<String, Any?> = (second as ParamsSource).getParams() ?: HashMap(4)
        if (!map.isEmpty() && (map.containsKey("app_version") || map.containsKey("version_name")) &&
            map.containsKey("version_code") && map.containsKey("update_version_code")
        ) {
            return map
        }
        try {
            // GET_META_DATA is the flag that the UPDATE_VERSION_CODE meta-data read below
            // depends on.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
            map["version_name"] = packageInfo.versionName
            map["version_code"] = packageInfo.versionCode
            // An update_version_code already present is kept and the method falls through to the
            // final return; otherwise the manifest meta-data value is used, and without one it
            // copies version_code, e.g. 120 for both.
            if (map["update_version_code"] == null) {
                val metaData: BaseBundle? = packageInfo.applicationInfo!!.metaData
                val updateCode: Any? = if (metaData != null) {
                    metaData.get("UPDATE_VERSION_CODE")
                } else {
                    null
                }
                map["update_version_code"] = if (updateCode == null) map["version_code"] else updateCode
                return map
            }
        } catch (e: Throwable) {
            // Any failure above, including a missing package or a null applicationInfo, switches
            // to reading VERSION_NAME and VERSION_CODE by reflection from a class found for the
            // context; a field found once is kept in a static slot and reused by later calls.
            val buildConfig = n0_2.i0(context)
            if (n0_2.g == null && buildConfig != null) {
                try {
                    n0_2.g = buildConfig.getDeclaredField("VERSION_NAME")
                } catch (e2: NoSuchFieldException) {
                }
            }
            val nameField = n0_2.g
            val versionName: String? = if (nameField != null) {
                try {
                    nameField.get(null) as String?
                } catch (e2: Throwable) {
                    ""
                }
            } else {
                ""
            }
            map["version_name"] = versionName
            val buildConfigClass = n0_2.i0(context)
            if (n0_2.h == null && buildConfigClass != null) {
                try {
                    n0_2.h = buildConfigClass.getDeclaredField("VERSION_CODE")
                } catch (e2: NoSuchFieldException) {
                }
            }
            val codeField = n0_2.h
            // A missing field or failed read leaves version_name as "" and version_code as −1, and
            // an absent update_version_code then copies that −1.
            val versionCode: Int = if (codeField != null) {
                try {
                    codeField.get(null) as Int
                } catch (e2: Throwable) {
                    -1
                }
            } else {
                -1
            }
            map["version_code"] = versionCode
            if (map["update_version_code"] == null) {
                map["update_version_code"] = map["version_code"]
            }
        }
        return map
    }

    /**
     * Runs ReadBlock for this instance on the IO dispatcher and suspends until it finishes, so the
     * blocking read never occupies the caller's thread; its result is returned unchanged.
     */
    override suspend fun read(): Any? {
        return withContext(Dispatchers.IO, ReadBlock(this, null))
    }

    /**
     * Removes the entry under the alias in first from AndroidKeyStore; unwrapKey then throws for
     * that alias, and a pair generated later cannot unwrap AES keys wrapped under the deleted one.
     */
    @Throws(Exception::class)
    override fun deleteKey() {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        keyStore.deleteEntry(first as String?)
    }

    /**
     * Always null for this role.
     */
    override fun getCipher(context: Context): Cipher? {
        return null
    }

    /**
     * Returns the suffix the type-11 constructor stored in second.
     */
    override fun getSuffix(): String? {
        return second as String?
    }

    /**
     * Called once per report step with the same body; each role adds only the fields for the steps
     * it handles and returns the body, untouched for any other step.
     */
    override fun collect(step: Int, body: CrashBody): CrashBody {
        var launchMode = 1
        var stack = ""
        when (type) {
            // Rule-based reports: step 0 records the rule, the stack of the Throwable in second,
            // the time and launch data; step 1 records thread and custom fields; any other step
            // returns the body as it came.
            12 -> {
                val rule = first as CrashRule
                if (step != 0) {
                    if (step == 1) {
                        // stack is still the empty string at this point, so a null thread gives an
                        // empty crash_thread_name.
                        val thread = third as Thread?
                        body.put("crash_thread_name", if (thread != null) thread.name else stack)
                        body.put("tid", android.os.Process.myTid())
                        body.putCustom("portrait_count", Portraits.count.get().toString())
                        body.putCustom("rule_id", rule.id)
                        // In step 1 rule_id goes to both the custom data and the filters, whereas
                        // step 0 puts it in the main data.
                        body.putFilter("rule_id", rule.id)
                    }
                } else {
                    body.put("rule_id", rule.id)
                    body.put("stack", StackUtils.getStackTrace(second as Throwable?))
                    body.put("crash_time", System.currentTimeMillis())
                    // launch_mode: mode 1 becomes 2 when launchedAgain is set and stays 1
                    // otherwise; any other mode is copied as is, e.g. mode 3 gives 3.
                    val mode = LaunchState.mode
                    if (mode == 1) {
                        if (LaunchState.launchedAgain) {
                            launchMode = 2
                        }
                    } else {
                        launchMode = mode
                    }
                    body.put("launch_mode", launchMode)
                    body.put("launch_time", LaunchState.time)
                }
                return body
            }
            else -> {
                // Native-crash branch: second holds the crashing thread's name, and in step 1
                // first is the directory that receives all_data.json.
                val threadName = second as String?
                var enabled = "true"
                // enabled starts as "true" and only step 1 can turn it into "false"; step 3
                // therefore always writes "true" under its filter key.
                val filterKey: String
                if (step == 1) {
                    val dir = first as File?
                    val crashType = CrashType.NATIVE
                    val array = JSONArray()
                    // Collects data from each queued instance whose aid has native crashes
                    // enabled; disabled aids are logged and skipped, and a null element ends the
                    // scan early.
                    val iterator = Instances.queue.iterator()
                    var index: Int
                    while (true) {
                        val hasNext = iterator.hasNext()
                        // index is reset to 0 on every pass so the thread search below starts at
                        // the first enumerated thread.
                        index = 0
                        if (!hasNext) {
                            break
                        }
                        val crashInstance = iterator.next() as com.apm.insight.f?
                        if (crashInstance == null) {
                            break
                        }
                        if (!Settings.isNativeCrashEnabled(crashInstance.g())) {
                            Logger.debug("not enable NativeCrash aid: " + crashInstance.g())
                            continue
                        }
                        array.put(crashInstance.c(crashType, null, false))
                    }
                    // all_data.json is written only when at least one instance contributed; write
                    // errors are ignored.
                    if (!Utils.isEmpty(array)) {
                        try {
                            n0_2.x(File(dir, "all_data.json"), array)
                        } catch (e: Exception) {
                        }
                    }
                    // Finds the stack of the thread named in second: "main", in any case, takes
                    // the main looper's thread directly; other names match when equal, as a prefix
                    // or as a suffix, first among the main thread's group and then among all live
                    // threads.
                    if (threadName != null && threadName.length != 0) {
                        run findStack@{
                            if (!TextUtils.isEmpty(threadName)) {
                                if (!"main".equals(threadName, ignoreCase = true)) {
                                    val threadGroup = Looper.getMainLooper().thread.threadGroup
                                    val activeCount = threadGroup.activeCount()
                                    // enumerate drops threads that do not fit and activeCount is
                                    // only an estimate, so the array gets 50% headroom: 10 active
                                    // threads give 15 slots.
                                    val threads = arrayOfNulls<Thread>(activeCount / 2 + activeCount)
                                    val count = threadGroup.enumerate(threads)
                                    while (index < count) {
                                        // Loops only to count, the number actually stored, so
                                        // unused null slots are never read.
                                        val name = threads[index]!!.name
                                        if (!TextUtils.isEmpty(name) &&
                                            (name == threadName || name.startsWith(threadName) || name.endsWith(threadName))
                                        ) {
                                            stack = StackUtils.format(threads[index]!!.stackTrace)
                                            return@findStack
                                        }
                                        index++
                                    }
                                    try {
                                        // Fallback when no thread in the group matched; a failure
                                        // here is reported and stack stays empty.
                                        for ((thread, trace) in Thread.getAllStackTraces()) {
                                            val name = thread.name
                                            if (name != threadName && !name.startsWith(threadName) && !name.endsWith(threadName)) {
                                                continue
                                            }
                                            stack = StackUtils.format(trace)
                                            break
                                        }
                                    } catch (e: Throwable) {
                                        com.apm.insight.b.a
                                        NpthHelper.report("NPTH_CATCH", e)
                                    }
                                } else {
                                    stack = StackUtils.format(Looper.getMainLooper().thread.stackTrace)
                                }
                            }
                        }
                        // java_data is written even when no thread matched, in which case it holds
                        // the empty string.
                        body.put("java_data", stack)
                    }
                    if (!Npth.hasCrashWhenNativeCrash()) {
                        enabled = "false"
                    }
                    filterKey = "crash_after_crash"
                } else {
                    if (step == 2) {
                        // History, current and pending messages are read against one uptime value
                        // so the three views agree; this step adds two filter flags and returns
                        // before the shared filter write at the end.
                        val history = LooperMonitor.getHistory()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val current = LooperMonitor.getCurrent(uptimeMillis)
                        val pending = PendingMessages.dump(uptimeMillis)
                        body.put("history_message", history)
                        body.put("current_message", current)
                        body.put("pending_messages", pending)
                        body.putFilter("disable_looper_monitor", Settings.isLooperMonitorDisabled().toString())
                        body.putFilter("npth_force_apm_crash", ApmSettings.forceApmCrash().toString())
                        return body
                    }
                    // Step 4 adds context info and commits the native crash files; steps other
                    // than 1 to 4, including 0, return the body unchanged.
                    if (step != 3) {
                        if (step != 4) {
                            return body
                        }
                        CrashUtils.putContextInfo(g_2.a, body.data)
                        CrashUtils.commit(CrashFiles.getStore(g_2.a), CrashType.NATIVE, "")
                        return body
                    }
                    // All-thread stacks are collected only when this setting is exactly 1; any
                    // other value makes step 3 add nothing.
                    if (Settings.getInt("custom_event_settings", "npth_simple_setting", "enable_all_thread_stack_native") != 1) {
                        return body
                    }
                    body.put("all_thread_stacks", StackUtils.getAllThreadStacks(threadName))
                    filterKey = "has_all_thread_stack"
                }
                // Shared tail for steps 1 and 3: step 1 writes crash_after_crash and step 3 writes
                // has_all_thread_stack, each with the current enabled value.
                body.putFilter(filterKey, enabled)
                return body
            }
        }
    }

    /**
     * Type 1 forwards the error to the StorageResult in second; any other type treats it as the
     * failure of the second biometric prompt in a migration and reports a new exception that keeps
     * the original as its cause.
     */
    override fun onFailure(e: Exception) {
        when (type) {
            1 -> {
                (second as StorageResult).onFailure(e)
                return
            }
            else -> {
                Log.e("FlutterSecureStorage", "Second biometric authentication failed for migration", e)
                (third as BiometricMigration).result.onFailure(
                    Exception("Migration cancelled: Second biometric authentication failed", e)
                )
                return
            }
        }
    }

    /**
     * Type 12 does nothing here. Other roles save each non-empty step's data beside the File in
     * third, suffixed with the step number, so a file named crash writes crash.2 for step 2; write
     * errors are reported, not thrown.
     */
    override fun afterCollect(step: Int, body: CrashBody): CrashBody {
        when (this.type) {
            12 -> {
            }
            else -> {
                try {
                    val data = body.data
                    if (data.length() > 0) {
                        val path = (third as File).absolutePath + "." + step
                        n0_2.y(File(path), data)
                    }
                } catch (e: IOException) {
                    com.apm.insight.b.a
                    NpthHelper.report("NPTH_CATCH", e)
                }
                // After step 0 only, each string key of that static map is passed to the sender
                // client's report, provided a client exists; any failure is reported and
                // swallowed.
                if (step == 0) {
                    val sender = AidSender.getInstance()
                    if (sender.client != null) {
                        try {
                            val aids = com.apm.insight.f.c_3
                            if (aids != null) {
                                val iterator = aids.keys.iterator()
                                while (iterator.hasNext()) {
                                    val aid = iterator.next() as String
                                    sender.client.report(aid)
                                }
                            }
                        } catch (e: Throwable) {
                            com.apm.insight.b.a
                            NpthHelper.report("NPTH_CATCH", e)
                        }
                    }
                }
            }
        }
        return body
    }

    /**
     * The AES key must have been wrapped by wrapKey under the same alias. A missing entry, or one
     * that is not a PrivateKey, throws with a message naming the alias.
     */
    @Throws(Exception::class)
    override fun unwrapKey(wrapped: ByteArray): Key {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val alias = first as String
        val key = keyStore.getKey(alias, null)
        if (key == null) {
            throw Exception(Texts.concat("No key found under alias: ", alias))
        }
        if (key !is PrivateKey) {
            throw Exception("Not an instance of a PrivateKey")
        }
        val cipher = createRsaCipher()
        // UNWRAP_MODE with the private key turns the wrapped bytes back into an AES SecretKey.
        cipher.init(Cipher.UNWRAP_MODE, key, getParameterSpec())
        return cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY)
    }

    /**
     * Only the certificate's public key is used, so wrapping needs no access to the private key.
     */
    @Throws(Exception::class)
    override fun wrapKey(spec: SecretKeySpec): ByteArray {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val alias = first as String
        val certificate = keyStore.getCertificate(alias)
        if (certificate == null) {
            throw Exception(Texts.concat("No certificate found under alias: ", alias))
        }
        val publicKey = certificate.publicKey
        if (publicKey == null) {
            throw Exception(Texts.concat("No key found under alias: ", alias))
        }
        val cipher = createRsaCipher()
        cipher.init(Cipher.WRAP_MODE, publicKey, getParameterSpec())
        // Returns the wrapped bytes in the form unwrapKey takes back under the same alias.
        return cipher.wrap(spec)
    }

    /**
     * Builds on getCommonParams and replaces only a missing or null aid, storing the Integer 4444,
     * while getAid's fallback is the String form; an aid of any other type is kept as is.
     */
    fun getParamsWithAid(): MutableMap<String, Any?> {
        val map = getCommonParams()
        val aid = map["aid"]
        if ((if (aid != null) aid.toString() else null) == null) {
            map["aid"] = 4444
        }
        return map
    }

    /**
     * Adds the listener to the set in third, then passes the MonitorTask in second to the worker's
     * remove before posting it again with a 30000 ms delay; every exception, including a failed
     * cast on an instance without a worker, is swallowed.
     */
    @Suppress("UNCHECKED_CAST")
    fun addListener(listener: LogListener?) {
        try {
            (third as CopyOnWriteArraySet<LogListener?>).add(listener)
            val worker = first as WorkerThread
            val task = second as MonitorTask?
            worker.remove(task)
            worker.sendDelayed(Message.obtain(worker.handler, task), 30000L)
        } catch (e: Throwable) {
        }
    }

    /**
     * Binds to the identifier service chosen by type, reads one identifier string over Binder and
     * hands it to the callback. Type 4, type 5 and the default branch wait on the queue in second
     * for a binder, so they must not run on the main thread; type 6 instead expects an IdInterface
     * in second.
     */
    fun fetchDeviceIdentifier(callback: IdCallback?) {
        when (type) {
            4 -> {
                val context = first as Context
                try {
                    // The package lookup only probes: if the package is absent the exception is
                    // printed and binding is still attempted.
                    context.packageManager.getPackageInfo("com.asus.msa.SupplementaryDID", 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val intent = Intent()
                intent.setAction("com.asus.msa.action.ACCESS_DID")
                intent.setComponent(
                    ComponentName(
                        "com.asus.msa.SupplementaryDID",
                        "com.asus.msa.SupplementaryDID.SupplementaryDIDService"
                    )
                )
                // When bindService returns false nothing else happens and the callback is never
                // called.
                if (context.bindService(intent, third as IdConnection, Context.BIND_AUTO_CREATE)) {
                    try {
                        // take() blocks until a binder is put into the capacity-1 queue, with no
                        // timeout.
                        val binder = (second as LinkedBlockingQueue<*>).take() as IBinder
                        val data = Parcel.obtain()
                        val reply = Parcel.obtain()
                        var id: String?
                        try {
                            // Transaction 3 under this interface token; readException rethrows a
                            // remote failure, which ends with a null id that is still delivered.
                            data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface")
                            binder.transact(3, data, reply, 0)
                            reply.readException()
                            id = reply.readString()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            id = null
                        }
                        data.recycle()
                        reply.recycle()
                        if (callback != null) {
                            callback.deliver(id)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Unbinding in finally releases the connection even when take() is
                        // interrupted or the callback throws.
                        context.unbindService(third as IdConnection)
                    }
                }
                return
            }
            5 -> {
                val connection = third as IdConnection
                val context = first as Context
                try {
                    context.packageManager.getPackageInfo("com.huawei.hwid", 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val intent = Intent("com.uodis.opendevice.OPENIDS_SERVICE")
                intent.setPackage("com.huawei.hwid")
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    try {
                        val binder = (second as LinkedBlockingQueue<*>).take() as IBinder
                        // IdInterface wraps the binder; getId makes the call and finish runs
                        // before the callback, which receives whatever getId returned.
                        val idInterface = IdInterface(0)
                        idInterface.binder = binder
                        val id = idInterface.getId()
                        idInterface.finish()
                        if (callback != null) {
                            callback.deliver(id)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        context.unbindService(connection)
                    }
                }
                return
            }
            6 -> {
                val context = first as Context
                context.packageName
                val intent = Intent()
                intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService")
                // No waiting on this path: second must already hold an IdInterface, and when it is
                // null the method returns without a transaction or a callback.
                if (context.bindService(intent, third as IdConnection, Context.BIND_AUTO_CREATE)) {
                    val idInterface = second as IdInterface?
                    if (idInterface != null) {
                        val data = Parcel.obtain()
                        val reply = Parcel.obtain()
                        var id: String?
                        try {
                            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface")
                            idInterface.binder.transact(1, data, reply, 0)
                            reply.readException()
                            id = reply.readString()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            id = null
                        } finally {
                            reply.recycle()
                            data.recycle()
                            context.unbindService(third as IdConnection)
                        }
                        if (callback != null) {
                            callback.deliver(id)
                        }
                    }
                }
                return
            }
            else -> {
                // Starts one service of the package with the caller's package name and the
                // runinset flag, then binds to a second service of the same package, passing the
                // package name again.
                val connection = third as IdConnection
                val context = first as Context
                try {
                    context.packageManager.getPackageInfo("com.mdid.msa", 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val packageName = context.packageName
                try {
                    context.packageManager.getPackageInfo("com.mdid.msa", 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val intent = Intent()
                intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaKlService")
                intent.setAction("com.bun.msa.action.start.service")
                intent.putExtra("com.bun.msa.param.pkgname", packageName)
                try {
                    intent.putExtra("com.bun.msa.param.runinset", true)
                    // A startService failure is printed and the bind below is still attempted.
                    context.startService(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val bindIntent = Intent()
                bindIntent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService")
                bindIntent.setAction("com.bun.msa.action.bindto.service")
                bindIntent.putExtra("com.bun.msa.param.pkgname", packageName)
                if (context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE)) {
                    try {
                        val binder = (second as LinkedBlockingQueue<*>).take() as IBinder
                        val data = Parcel.obtain()
                        val reply = Parcel.obtain()
                        var id: String?
                        try {
                            data.writeInterfaceToken("com.bun.lib.MsaIdInterface")
                            binder.transact(3, data, reply, 0)
                            reply.readException()
                            id = reply.readString()
                        } catch (e: Throwable) {
                            // Failures here are silent: id becomes null and the callback still
                            // receives it.
                            id = null
                        }
                        reply.recycle()
                        data.recycle()
                        if (callback != null) {
                            callback.deliver(id)
                        }
                        // On this path unbinding happens after the callback has run.
                        context.unbindService(connection)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return
            }
        }
    }

    /**
     * Posts the runnable to the worker thread with no delay; first must hold a WorkerThread, so
     * only worker roles can use this.
     */
    fun post(runnable: Runnable?) {
        val worker = first as WorkerThread
        worker.sendDelayed(Message.obtain(worker.handler, runnable), 0L)
    }

    /**
     * Looks in three places in order: the memory LruCache in second, a decoded file in the image
     * cache directory, then an ImageLoadTask on the executor in first. Cache hits call back on the
     * calling thread; a null or empty url returns without any callback.
     */
    @Suppress("UNCHECKED_CAST")
    fun loadImage(url: String?, callback: ImageCallback) {
        val cache = second as LruCache<String, Bitmap>
        if (TextUtils.isEmpty(url)) {
            return
        }
        val bitmap = cache.get(url!!)
        if (bitmap != null) {
            callback.onLoaded(bitmap)
            return
        }
        // The cache file name is the hashed last path segment: for a/b/c.png the segment c.png is
        // hashed, and a url without a slash uses the whole string because lastIndexOf returns −1.
        val fileName = url.substring(url.lastIndexOf("/") + 1)
        val file = File(FileUtils.getImageCacheDir(appContext), NpthHelper.hashName(fileName))
        // An empty file counts as missing, and a file that fails to decode gives null, so both
        // cases fall through to the download.
        val decoded: Bitmap?
        if (file.exists() && file.length() > 0L) {
            decoded = BitmapFactory.decodeFile(file.absolutePath)
        } else {
            decoded = null
        }
        if (decoded != null) {
            // A disk hit is promoted into the memory cache so the next call skips decoding.
            cache.put(url, decoded)
            callback.onLoaded(decoded)
            return
        }
        (first as ExecutorService).submit(ImageLoadTask(this, url, callback))
    }

    /**
     * Type 1 installs the SharedPreferences from first on the SecureStorage in third and then
     * reports success. Other types finish a biometric migration after the second authentication:
     * first holds the authenticated Cipher and second the data map to re-encrypt.
     */
    override fun onSuccess(result: Any?) {
        when (type) {
            1 -> {
                (third as SecureStorage).preferences = first as SharedPreferences?
                (second as StorageResult).onSuccess(null)
                return
            }
            else -> {
                StorageChecks.check(result)
                val migration = third as BiometricMigration
                val handler: ResultHandler = migration.result
                try {
                    Log.d("FlutterSecureStorage", "Step 6/7: Initializing current biometric cipher...")
                    val storage = migration.storage
                    // The new storage cipher is built from the options and the authenticated
                    // Cipher; it replaces storage.storageCipher only after encryptAll succeeds, so
                    // on failure the old cipher stays in place and the handler receives the
                    // exception.
                    val storageCipher = storage.cipherFactory.create(storage.options, first as Cipher?)
                    Log.d("FlutterSecureStorage", "Step 7/7: Encrypting all data with current biometric cipher...")
                    SecureStorage.encryptAll(second as HashMap<*, *>?, migration.data, storageCipher)
                    storage.storageCipher = storageCipher
                    Log.i(
                        "FlutterSecureStorage",
                        "Biometric\u2192Biometric migration completed! Data now uses new biometric cipher."
                    )
                    handler.onSuccess(null)
                } catch (e: Exception) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after second authentication", e)
                    handler.onFailure(e)
                }
                return
            }
        }
    }

    /**
     * Encrypts with the transformation named in second, the key algorithm named in third and the
     * IV charset named in first. Null or empty text throws; a NoSuchAlgorithmException is logged
     * and gives null, while other failures propagate to the caller.
     */
    @Throws(Exception::class)
    fun encrypt(text: String?, key: String, iv: String): ByteArray? {
        if (text == null || text.length == 0) {
            throw Exception("Empty string")
        }
        try {
            // The IV bytes use the charset in first, but the key and text use Kotlin's default
            // UTF-8, so the key string's UTF-8 length must match a size the algorithm accepts.
            val ivSpec = IvParameterSpec(iv.toByteArray(charset(first as String)))
            val keySpec = SecretKeySpec(key.toByteArray(), third as String?)
            val cipher = Cipher.getInstance(second as String?)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
            // Pads with spaces up to the next multiple of 16 bytes and always adds at least one: 5
            // bytes get 11 spaces, 16 bytes get 16 more for 32 in all. The count is in UTF-8 bytes
            // and each space is one byte, so the padded length is always a multiple of 16.
            val padding = 16 - text.toByteArray().size % 16
            var padded: String = text
            for (i in 0 until padding) {
                padded = "$padded "
            }
            return cipher.doFinal(padded.toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            CrashUtils.log("oauth_", e.toString())
            return null
        }
    }

    /**
     * Merges the defaults from third with the params from second, the latter winning on equal
     * keys, then makes sure the version fields exist.
     */
    fun getCommonParams(): MutableMap<String, Any?> {
        val context = first as Context
        var map: MutableMap<String, Any?>? = null
        var error: Throwable? = null
        try {
            val defaults = third as ICommonParams?
            if (defaults != null) {
                map = defaults.commonParams
            } else {
                map = HashMap()
            }
            map!!.putAll((second as ICommonParams).commonParams)
            error = null
        } catch (e: Throwable) {
            error = e
        }
        // A failure after map was assigned, such as in putAll, keeps the partial map and drops the
        // error; err_info is added only when no map was obtained at all.
        if (map == null) {
            val fallback = HashMap<String, Any?>(4)
            map = fallback
            if (error != null) {
                try {
                    fallback["err_info"] = StackUtils.getStackTrace(error)
                } catch (e: Throwable) {
                }
            }
        }
        // With complete version fields the map is kept, and manifest_version is added only when a
        // manifest version name exists and differs from BuildConfig.VERSION_NAME; any reflection
        // failure is ignored.
        if (!map.isEmpty() && (map.containsKey("app_version") || map.containsKey("version_name")) &&
            map.containsKey("version_code") && map.containsKey("update_version_code")
        ) {
            try {
                val manifestVersion = PackageHelper.getManifestVersionName(context)
                val buildVersion = Class.forName(context.packageName + ".BuildConfig")
                    .getDeclaredField("VERSION_NAME").get(null) as String?
                if (manifestVersion != null && manifestVersion != buildVersion) {
                    map["manifest_version"] = manifestVersion
                }
            } catch (e: Throwable) {
            }
        } else {
            // Otherwise fills version fields as getParams does, but its reflective fallback caches
            // fields in the crash utility and converts the name with toString, so a non-String
            // VERSION_NAME is still accepted.
            try {
                val info = PackageHelper.getPackageInfo(context, 0, context.packageName)
                map["version_name"] = info.versionName
                map["version_code"] = info.versionCode
                if (map["update_version_code"] == null) {
                    val metaData: BaseBundle? = info.applicationInfo!!.metaData
                    val updateCode: Any? = if (metaData != null) {
                        metaData.get("UPDATE_VERSION_CODE")
                    } else {
                        null
                    }
                    map["update_version_code"] = if (updateCode == null) map["version_code"] else updateCode
                }
            } catch (e: Throwable) {
                val buildConfig = CrashUtils.getBuildConfigClass(context)
                if (CrashUtils.versionNameField == null && buildConfig != null) {
                    try {
                        CrashUtils.versionNameField = buildConfig.getDeclaredField("VERSION_NAME")
                    } catch (e2: NoSuchFieldException) {
                    }
                }
                val nameField = CrashUtils.versionNameField
                val versionName: String = if (nameField != null) {
                    try {
                        val value: Any? = nameField.get(null)
                        value.toString()
                    } catch (e2: Throwable) {
                        ""
                    }
                } else {
                    ""
                }
                map["version_name"] = versionName
                val buildConfigClass = CrashUtils.getBuildConfigClass(context)
                if (CrashUtils.versionCodeField == null && buildConfigClass != null) {
                    try {
                        CrashUtils.versionCodeField = buildConfigClass.getDeclaredField("VERSION_CODE")
                    } catch (e2: NoSuchFieldException) {
                    }
                }
                val codeField = CrashUtils.versionCodeField
                val versionCode: Int = if (codeField != null) {
                    try {
                        codeField.get(null) as Int
                    } catch (e2: Throwable) {
                        -1
                    }
                } else {
                    -1
                }
                map["version_code"] = versionCode
                if (map["update_version_code"] == null) {
                    map["update_version_code"] = map["version_code"]
                }
            }
        }
        return map
    }

    /**
     * Builder-style: first holds the parameters, second the key material and third the optional id
     * requirement. The material length must equal the parameters' key size, and an id must be
     * present exactly when the parameters require one, e.g. parameters requiring an id with a null
     * third throw.
     */
    @Throws(GeneralSecurityException::class)
    fun buildAesEaxKey(): AesEaxKey {
        val parameters = first as AesEaxParameters?
        if (parameters != null) {
            val keyMaterial = second as KeyMaterial?
            if (keyMaterial != null) {
                if (parameters.keySize != keyMaterial.bytes.data.size) {
                    throw GeneralSecurityException("Key size mismatch")
                }
                if (parameters.hasIdRequirement() && (third as Int?) == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (!parameters.hasIdRequirement() && (third as Int?) != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                val variant = parameters.variant
                val prefix: Bytes
                // The output prefix follows the variant: empty for no prefix, the legacy form for
                // CRUNCHY and the TINK form otherwise, each from the id in third; an unknown
                // variant throws IllegalStateException rather than GeneralSecurityException.
                if (variant == AeadVariant.EAX_NO_PREFIX) {
                    prefix = OutputPrefix.EMPTY
                } else if (variant == AeadVariant.EAX_CRUNCHY) {
                    prefix = OutputPrefix.legacyPrefix(third as Int?)
                } else {
                    if (variant != AeadVariant.EAX_TINK) {
                        throw IllegalStateException("Unknown AesEaxParameters.Variant: " + parameters.variant)
                    }
                    prefix = OutputPrefix.tinkPrefix(third as Int?)
                }
                return AesEaxKey(parameters, keyMaterial, prefix, third as Int?)
            }
        }
        throw GeneralSecurityException("Cannot build without parameters and/or key material")
    }

    /**
     * Same size and id checks and the same prefix rule as buildAesEaxKey, applied to the GCM
     * variants.
     */
    @Throws(GeneralSecurityException::class)
    fun buildAesGcmKey(): AesGcmKey {
        val parameters = first as AesGcmParameters?
        if (parameters != null) {
            val keyMaterial = second as KeyMaterial?
            if (keyMaterial != null) {
                if (parameters.keySize != keyMaterial.bytes.data.size) {
                    throw GeneralSecurityException("Key size mismatch")
                }
                if (parameters.hasIdRequirement() && (third as Int?) == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (!parameters.hasIdRequirement() && (third as Int?) != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                val variant = parameters.variant
                val prefix: Bytes
                if (variant == AeadVariant.GCM_NO_PREFIX) {
                    prefix = OutputPrefix.EMPTY
                } else if (variant == AeadVariant.GCM_CRUNCHY) {
                    prefix = OutputPrefix.legacyPrefix(third as Int?)
                } else {
                    if (variant != AeadVariant.GCM_TINK) {
                        throw IllegalStateException("Unknown AesGcmParameters.Variant: " + parameters.variant)
                    }
                    prefix = OutputPrefix.tinkPrefix(third as Int?)
                }
                return AesGcmKey(parameters, keyMaterial, prefix, third as Int?)
            }
        }
        throw GeneralSecurityException("Cannot build without parameters and/or key material")
    }

    /**
     * Same checks and prefix rule as buildAesEaxKey, applied to the GCM-SIV variants.
     */
    @Throws(GeneralSecurityException::class)
    fun buildAesGcmSivKey(): AesGcmSivKey {
        val parameters = first as AesGcmSivParameters?
        if (parameters != null) {
            val keyMaterial = second as KeyMaterial?
            if (keyMaterial != null) {
                if (parameters.keySize != keyMaterial.bytes.data.size) {
                    throw GeneralSecurityException("Key size mismatch")
                }
                if (parameters.hasIdRequirement() && (third as Int?) == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (!parameters.hasIdRequirement() && (third as Int?) != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                val variant = parameters.variant
                val prefix: Bytes
                if (variant == AeadVariant.GCM_SIV_NO_PREFIX) {
                    prefix = OutputPrefix.EMPTY
                } else if (variant == AeadVariant.GCM_SIV_CRUNCHY) {
                    prefix = OutputPrefix.legacyPrefix(third as Int?)
                } else {
                    if (variant != AeadVariant.GCM_SIV_TINK) {
                        throw IllegalStateException(
                            "Unknown AesGcmSivParameters.Variant: " + parameters.variant
                        )
                    }
                    prefix = OutputPrefix.tinkPrefix(third as Int?)
                }
                return AesGcmSivKey(parameters, keyMaterial, prefix, third as Int?)
            }
        }
        throw GeneralSecurityException("Cannot build without parameters and/or key material")
    }

    /**
     * Type 16 prints first and then each node's value in braces, separated by comma and space; an
     * array value goes through deepToString of a one-element wrapper with the outer brackets cut
     * off, so an IntArray of 1 and 2 prints as [1, 2] and the whole reads like name{a, [1, 2]}.
     * Other types use Object.toString.
     */
    override fun toString(): String {
        when (type) {
            16 -> {
                val builder = StringBuilder(32)
                builder.append(first as String?)
                builder.append('{')
                var node = (second as ValueNode).next as ValueNode?
                var separator = ""
                while (node != null) {
                    val value = node.value
                    builder.append(separator)
                    if (value != null && value.javaClass.isArray) {
                        val text = Arrays.deepToString(arrayOf(value))
                        builder.append(text, 1, text.length - 1)
                    } else {
                        builder.append(value)
                    }
                    node = node.next as ValueNode?
                    separator = ", "
                }
                return builder.append('}').toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Same checks and prefix rule as the other key builders, but missing parameters or material
     * throw IllegalArgumentException instead of GeneralSecurityException.
     */
    @Throws(GeneralSecurityException::class)
    fun buildAesSivKey(): AesSivKey {
        val parameters = first as AesSivParameters?
        if (parameters != null) {
            val keyMaterial = second as KeyMaterial?
            if (keyMaterial != null) {
                if (parameters.keySize != keyMaterial.bytes.data.size) {
                    throw GeneralSecurityException("Key size mismatch")
                }
                if (parameters.hasIdRequirement() && (third as Int?) == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (!parameters.hasIdRequirement() && (third as Int?) != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                val variant = parameters.variant
                val prefix: Bytes
                if (variant == AesSivVariant.NO_PREFIX) {
                    prefix = OutputPrefix.EMPTY
                } else if (variant == AesSivVariant.CRUNCHY) {
                    prefix = OutputPrefix.legacyPrefix(third as Int?)
                } else {
                    if (variant != AesSivVariant.TINK) {
                        throw IllegalStateException("Unknown AesSivParameters.Variant: " + parameters.variant)
                    }
                    prefix = OutputPrefix.tinkPrefix(third as Int?)
                }
                return AesSivKey(parameters, keyMaterial, prefix, third as Int?)
            }
        }
        throw IllegalArgumentException("Cannot build without parameters and/or key material")
    }

    /**
     * Same checks as the other key builders; here LEGACY and CRUNCHY both take the legacy prefix
     * and TINK takes the TINK prefix.
     */
    @Throws(GeneralSecurityException::class)
    fun buildAesCmacKey(): AesCmacKey {
        val parameters = first as AesCmacParameters?
        if (parameters != null) {
            val keyMaterial = second as KeyMaterial?
            if (keyMaterial != null) {
                if (parameters.keySize != keyMaterial.bytes.data.size) {
                    throw GeneralSecurityException("Key size mismatch")
                }
                if (parameters.hasIdRequirement() && (third as Int?) == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (!parameters.hasIdRequirement() && (third as Int?) != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                val variant = parameters.variant
                val prefix: Bytes
                if (variant == AesCmacVariant.NO_PREFIX) {
                    prefix = OutputPrefix.EMPTY
                } else if (variant != AesCmacVariant.LEGACY && variant != AesCmacVariant.CRUNCHY) {
                    if (variant != AesCmacVariant.TINK) {
                        throw IllegalStateException(
                            "Unknown AesCmacParametersParameters.Variant: " + parameters.variant
                        )
                    }
                    prefix = OutputPrefix.tinkPrefix(third as Int?)
                } else {
                    prefix = OutputPrefix.legacyPrefix(third as Int?)
                }
                return AesCmacKey(parameters, keyMaterial, prefix, third as Int?)
            }
        }
        throw GeneralSecurityException("Cannot build without parameters and/or key material")
    }

    /**
     * The key size, tag size and variant come from setKeySizeBytes, setTagSizeBytes and the
     * variant in third; each missing one throws its own message, checked in that order.
     */
    @Throws(GeneralSecurityException::class)
    fun buildAesCmacParameters(): AesCmacParameters {
        val keySize = first as Int?
        if (keySize == null) {
            throw GeneralSecurityException("key size not set")
        }
        if ((second as Int?) == null) {
            throw GeneralSecurityException("tag size not set")
        }
        if ((third as AesCmacVariant?) == null) {
            throw GeneralSecurityException("variant not set")
        }
        return AesCmacParameters(keySize, second as Int?, third as AesCmacVariant?)
    }

    /**
     * Same checks as the CMAC key builder, with LEGACY and CRUNCHY both mapped to the legacy
     * prefix.
     */
    @Throws(GeneralSecurityException::class)
    fun buildHmacKey(): HmacKey {
        val parameters = first as HmacParameters?
        if (parameters != null) {
            val keyMaterial = second as KeyMaterial?
            if (keyMaterial != null) {
                if (parameters.keySize != keyMaterial.bytes.data.size) {
                    throw GeneralSecurityException("Key size mismatch")
                }
                if (parameters.hasIdRequirement() && (third as Int?) == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (!parameters.hasIdRequirement() && (third as Int?) != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                val variant = parameters.variant
                val prefix: Bytes
                if (variant == HmacVariant.NO_PREFIX) {
                    prefix = OutputPrefix.EMPTY
                } else if (variant != HmacVariant.LEGACY && variant != HmacVariant.CRUNCHY) {
                    if (variant != HmacVariant.TINK) {
                        throw IllegalStateException("Unknown HmacParameters.Variant: " + parameters.variant)
                    }
                    prefix = OutputPrefix.tinkPrefix(third as Int?)
                } else {
                    prefix = OutputPrefix.legacyPrefix(third as Int?)
                }
                return HmacKey(parameters, keyMaterial, prefix, third as Int?)
            }
        }
        throw GeneralSecurityException("Cannot build without parameters and/or key material")
    }

    /**
     * Alias is the package name, then a fixed key-name fragment, then the options' suffix: package
     * a.b with suffix x gives a.b.FlutterSecureStoragePluginKeyx. Changing any part points the
     * type-3 role at a different key pair.
     */
    fun getKeyAlias(): String {
        return (second as Context).packageName + ".FlutterSecureStoragePluginKey" + (third as StorageOptions).getAliasSuffix()
    }

    /**
     * Any failure reading from the ICommonParams in second returns an empty string instead of
     * throwing.
     */
    fun getDeviceId(): String? {
        return try {
            (second as ICommonParams).deviceId
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * flag is ignored and all three slots stay null until the caller fills them, as getInstance
     * does.
     */
    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    /**
     * If the delayed market launch failed and first is not "open_market", opens the store details
     * page for the app's package directly; the outcome is tracked as market_delay_success or
     * market_delay_failed with the JSON in third.
     */
    override fun onResult(success: Boolean) {
        val app = second as AppItem
        if (!success && "open_market" != first as String?) {
            Utils.startActivity(
                IntentFactory.marketIntent(SdkContext.getContext(), Uri.parse("market://details?id=" + app.getPackageName())),
                app,
                false
            )
        }
        EventTracker.track(if (success) "market_delay_success" else "market_delay_failed", third as JSONObject?, app)
        if (success) {
            SdkContext.onMarketOpened()
            SdkContext.getContext()
        }
    }

    /**
     * Type 15, read by getCommonParams: first is the Context, second the overriding params, and
     * third the ICommonParams taken from another manager's second, or null.
     */
    constructor(context: Context?, params: ICommonParams?, defaults: CoreManager?) {
        type = 15
        this.first = context
        this.second = params
        third = if (defaults == null) null else defaults.second as ICommonParams?
    }

    /**
     * Type 14: registers the directory, parses header.bin into a NativeHeader in second and wraps
     * the directory in first, keeping the directory itself in third for afterCollect.
     */
    constructor(dir: File) {
        type = 14
        this.third = dir
        CrashFiles.register(g_2.a, dir.name)
        val header = NativeHeader()
        val headerFile = File(dir, "header.bin")
        if (headerFile.exists() && headerFile.length() != 0L) {
            val content = NativeImpl.a(headerFile.absolutePath)
            if (content != null) {
                // Lines take the form key=value and only lines that split into exactly two parts
                // are kept: a=b=c gives three parts, and a= loses its empty trailing piece to
                // dropLastWhile, so both are dropped.
                val lines = content.split("\n").dropLastWhile { it.isEmpty() }
                header.values = HashMap()
                for (line in lines) {
                    val parts = line.split("=").dropLastWhile { it.isEmpty() }
                    if (parts.size == 2) {
                        header.values.put(parts[0], parts[1])
                    }
                }
            }
        }
        second = header
        val crashDirectory = CrashDirectory(dir)
        first = crashDirectory
        // Only a valid header with no known tombstone triggers this: an existing tombstone.txt is
        // renamed with .old appended before the native call on the directory, and the directory
        // then records tombstone.txt as its tombstone.
        if (header.isValid() && crashDirectory.tombstone == null) {
            val tombstone = File(dir, "tombstone.txt")
            if (tombstone.exists()) {
                tombstone.renameTo(File(tombstone.absoluteFile.toString() + ".old"))
            }
            NativeImpl.d(dir)
            crashDirectory.setTombstone(File(dir, "tombstone.txt"))
        }
    }

    /**
     * Five-argument form in first, second, third order; verify uses it with type 25 to hold the x,
     * y and z coordinates.
     */
    constructor(first: Any?, second: Any?, third: Any?, type: Int, flag: Boolean) {
        this.type = type
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Type 25 allocates three 10-limb arrays as a point; 9 and every other value start a named
     * WorkerThread immediately, with a MonitorTask in second and an empty listener set in third,
     * so building such an instance spawns a thread.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            9 -> {
                second = MonitorTask(this, 6)
                third = CopyOnWriteArraySet<Any?>()
                val worker = WorkerThread("LogSendManager-Thread")
                first = worker
                worker.thread.start()
                return
            }
            25 -> {
                first = LongArray(10)
                second = LongArray(10)
                third = LongArray(10)
                return
            }
            else -> {
                second = MonitorTask(this, 5)
                third = CopyOnWriteArraySet<Any?>()
                val worker = WorkerThread("AsyncEventManager-Thread")
                first = worker
                worker.thread.start()
                return
            }
        }
    }

    /**
     * Types 5 and 7 and the default branch get the capacity-1 queue in second that fetchDeviceIdentifier
     * blocks on. Type 6 gets none.
     */
    constructor(context: Context?, type: Int) {
        this.type = type
        when (type) {
            5 -> {
                second = LinkedBlockingQueue<Any?>(1)
                third = IdConnection(this, 1)
                first = context
                return
            }
            6 -> {
                third = IdConnection(this, 2)
                first = context
                return
            }
            7 -> {
                second = LinkedBlockingQueue<Any?>(1)
                third = IdConnection(this, 6)
                first = context
                return
            }
            else -> {
                second = LinkedBlockingQueue<Any?>(1)
                third = IdConnection(this, 0)
                first = context
                return
            }
        }
    }

    /**
     * Type 3 keystore role; second and third must be assigned before getKeyAlias, which reads
     * both, and the alias then goes to first for wrapKey, unwrapKey and deleteKey.
     */
    @Throws(Exception::class)
    constructor(context: Context, options: StorageOptions) {
        type = 3
        this.second = context
        this.third = options
        val alias = getKeyAlias()
        first = alias
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val key = keyStore.getKey(alias, null)
        val certificate = keyStore.getCertificate(alias)
        // A new RSA pair is generated when either the key or the certificate is missing; a
        // complete existing pair is reused, so AES keys wrapped earlier stay readable.
        if (key == null || certificate == null) {
            val locale = Locale.getDefault()
            try {
                // Generation runs with the default locale set to English, and finally restores the
                // previous default even if generation throws.
                setLocale(Locale.ENGLISH)
                val start = Calendar.getInstance()
                val end = Calendar.getInstance()
                // The certificate is valid for 25 years from now.
                end.add(Calendar.YEAR, 25)
                val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                generator.initialize(buildKeyGenSpec(start, end))
                generator.generateKeyPair()
            } finally {
                setLocale(locale)
            }
        }
    }

    /**
     * Type 11: first and second are assigned before the type check, so a rejected source still
     * leaves them set; third receives the descriptor only once the check passes.
     */
    constructor(source: Any, suffix: String) {
        type = 11
        this.first = source
        this.second = suffix
        if (source !is AssetFileDescriptor) {
            throw IllegalArgumentException("source should be AssetFileDescriptor but it's " + source.javaClass.name)
        }
        third = source
    }

    /**
     * Copies the three 10-limb arrays with Arrays.copyOf, so changing the new point's limbs leaves
     * the other instance's limbs untouched.
     */
    constructor(other: CoreManager) {
        type = 25
        first = Arrays.copyOf(other.first as LongArray, 10)
        second = Arrays.copyOf(other.second as LongArray, 10)
        third = Arrays.copyOf(other.third as LongArray, 10)
    }

    /**
     * Type 29 Ed25519 verifier: requires FIPS compatibility and a 32-byte key, and keeps a clone
     * in first for verify, so later changes to the caller's array do not affect verification.
     */
    constructor(publicKey: ByteArray, second: ByteArray?, third: ByteArray?) {
        type = 29
        if (!FipsCompatibility.isCompatible(1)) {
            throw IllegalStateException(GeneralSecurityException("Can not use Ed25519 in FIPS-mode."))
        }
        if (publicKey.size != 32) {
            throw IllegalArgumentException("Given public key's length is not 32.")
        }
        first = publicKey.clone()
        this.second = second
        this.third = third
        // Construction fails if the curve constant D was not initialized.
        if (Ed25519Constants.D == null) {
            throw IllegalStateException("Could not initialize Ed25519.")
        }
    }

    /**
     * Type 16: one sentinel node serves as both second and third at first; toString starts from
     * the node after second, so the sentinel's own value is never printed.
     */
    constructor(name: String?) {
        type = 16
        val head = ValueNode(11, false)
        second = head
        third = head
        this.first = name
    }
}
