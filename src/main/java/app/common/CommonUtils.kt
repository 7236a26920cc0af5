/*
 * Bundles an abstract database operation, which forwards results to a ResultHandler, with a
 * companion of static helpers for ASCII case handling, archive and patch checks, binary-manifest
 * parsing, request-parameter assembly, logging, WebView setup and a Poly1305 tag. Requests flow
 * from buildUploadUris into appendParamsToUrl, which calls fillCommonParams. That method reads
 * typed values from a JSON object through optTypedValue and fills a map that is then appended as
 * query parameters. fillCommonParams keeps device facts in DeviceInfoCache and SimInfo across
 * calls, and the bits of the companion's logFlags decide which of the three log helpers print.
 * getArchivePackageInfo may first try readManifestFromZip, which drives ManifestParser and
 * getAttributeValue, before falling back to PackageManager.
 */
package app.common

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.apm.applog.AppLog
import com.apm.insight.IUploadCallback
import com.bytedance.sdk.component.utils.wp
import com.ss.android.socialbase.downloader.downloader.dl
import core.SdkRuntime
import database.Operation
import database.ResultHandler
import display.DeviceInfoCache
import live.LiveEvent
import logging.ErrorReporter
import manifest.ManifestException
import manifest.ManifestParser
import model.DownloadModel
import newuser.NewUserParams
import params.ParamSpec
import patch.PatchConfig
import patch.ValidationResult
import prefs.InstallState
import queue.UploadMessage
import reflect.JavaCalls
import request.Level
import settings.DownloadSettings
import sql.SqlStatement
import state.StateHolder
import support.ChunkReader
import support.DownloadGlobals
import support.IntStack
import telephony.SimInfo
import upload.UploadTask
import util.IdValidator
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * Subclasses supply only delegate(). Result and error callbacks go straight to it, while
 * isNoResult, toString and buildStatement read named arguments through any().
 */
abstract class CommonUtils : Operation {
    /**
     * kind is a constant 2, so the when in toString always takes its first branch.
     */
    @JvmField
    val kind = 2

    /**
     * The data and message pass unchanged to the handler returned by delegate(), which is fetched
     * again on each callback.
     */
    override fun onError(
        data: Any?,
        message: String?,
    ) {
        delegate().onError(data, message)
    }

    /**
     * Only a literal true counts. A null, false or non-Boolean "noResult" value gives false,
     * because the comparison is made against the boxed value.
     */
    override fun isNoResult(): Boolean =
        true ==
            any("noResult")

    override fun success(
        result: Any?,
    ) {
        delegate()
            .success(result)
    }

    /**
     * Joins the method, the SQL and the argument list with spaces. For example, a method "query"
     * with sql "SELECT 1" and no arguments prints as "query SELECT 1 null".
     */
    override fun toString(): String =
        when (kind) {
            2 ->
                "${getMethod()} ${any(
                    "sql",
                ) as String?} ${any(
                    "arguments",
                ) as List<Any?>?}"

            else -> super.toString()
        }

    /**
     * Missing "sql" or "arguments" values pass into SqlStatement as null. A value of another type
     * fails the cast with ClassCastException.
     */
    fun buildStatement() =
        SqlStatement(
            any(
                "sql",
            ) as String?,
            any(
                "arguments",
            ) as List<Any?>?,
        )

    abstract fun delegate(): ResultHandler

    /**
     * Companion fields are static and shared by every caller. All of them except paramSpecs can be
     * reassigned, none is guarded by a lock, and only cachedValue is volatile.
     */
    companion object {
        @JvmField
        var emptyText = ""

        @JvmField
        @Volatile
        var cachedValue: String? = null

        @JvmField
        var cachedIndex = -1

        @JvmField
        var stateHolder: StateHolder? = null

        @JvmField
        var initialized = false

        /**
         * Bit mask read by the log helpers: logDebug tests bit 1, logInfo bit 2 and logError bit
         * 6. 0b1110000 sets only bits 4, 5 and 6, so by default only logError prints.
         */
        @JvmField
        var logFlags = 0b1110000

        /**
         * fillCommonParams reads each spec's jsonKey from the JSON with the spec's valueType and
         * writes a non-null result under its queryKey. The Int entries use the boxed Integer class
         * so that Class.cast accepts the boxed numbers JSONObject stores.
         */
        @JvmField
        val paramSpecs = arrayOf(
            ParamSpec(String::class.java, "", ""),
            ParamSpec(String::class.java, "google_aid", "google_aid"),
            ParamSpec(String::class.java, "carrier", "carrier"),
            ParamSpec(String::class.java, "", ""),
            ParamSpec(String::class.java, "sim_region", "sim_region"),
            ParamSpec(String::class.java, "device_id", "device_id"), ParamSpec(String::class.java, "bd_did", "bd_did"), ParamSpec(String::class.java, "install_id", ""), ParamSpec(String::class.java, "clientudid", "clientudid"), ParamSpec(String::class.java, "app_name", "app_name"), ParamSpec(String::class.java, "app_version", "version_name"), ParamSpec(Int::class.javaObjectType, "version_code", "version_code"), ParamSpec(Int::class.javaObjectType, "manifest_version_code", "manifest_version_code"), ParamSpec(Int::class.javaObjectType, "update_version_code", "update_version_code"), ParamSpec(Int::class.javaObjectType, "sdk_version_code", "sdk_version_code")
        )

        /** Write a long as a 4-byte little-endian integer into [bs] at [offset]. */
        @JvmStatic
        fun writeIntLe(bs: ByteArray, value: Long, offset: Int) {
            var v = value
            // Each round stores the low byte and shifts right by 8, so bits above the lowest 32
            // are dropped. For example, 0x01020304 is written as 04 03 02 01.
            for (i in 0..3) {
                bs[offset + i] = (v and 0xFF).toByte()
                v = v shr 8
            }
        }

        /**
         * Only a..z are shifted by 32 to A..Z, and non-ASCII letters are kept. A string with no
         * lowercase ASCII letter is returned as the same instance.
         */
        @JvmStatic
        fun toUpperAscii(s: String): String =
            if (s.any { it in 'a'..'z' }) s.map { if (it in 'a'..'z') it - 32 else it }.joinToString("")
            else s

        /**
         * The mirror of toUpperAscii: only A..Z move up by 32, and a string with no uppercase
         * ASCII letter is returned unchanged as the same instance.
         */
        @JvmStatic
        fun toLowerAscii(s: String): String =
            if (s.any { it in 'A'..'Z' }) s.map { if (it in 'A'..'Z') it + 32 else it }.joinToString("")
            else s

        /** Compares two strings, ignoring the case of ASCII letters only. */
        @JvmStatic
        fun equalsIgnoreAsciiCase(first: String, second: String): Boolean {
            val length = first.length
            // The same reference short-circuits to true, and a length mismatch returns false
            // without scanning.
            if (first !== second) {
                if (length == second.length) {
                    for (i in 0 until length) {
                        val firstChar = first[i]
                        val secondChar = second[i]
                        if (firstChar != secondChar) {
                            // OR-ing 0x20 folds an ASCII capital onto its lowercase code, and
                            // subtracting 97 maps a..z to 0..25. For example, 'Q' is 0x51, OR 0x20
                            // gives 0x71 ('q'), and minus 97 gives 16, matching 'q' itself. '@'
                            // gives -1, which wraps to U+FFFF, and '[' gives 26; both are at least
                            // 26, so they fail.
                            val letterIndex = ((firstChar.code or 0x20) - 97).toChar()
                            if (letterIndex >= '\u001a' || letterIndex != ((secondChar.code or 0x20) - 97).toChar()) {
                                return false
                            }
                        }
                    }
                    return true
                }
                return false
            }
            return true
        }

        @JvmStatic
        fun isSafePath(path: String): Boolean {
            // Rejects an empty path, a path starting with either slash, a path containing NUL, and
            // a path with a segment exactly equal to "..". Splitting happens on both separators,
            // so "a\..\b" fails while "a/..b" passes.
            if (path.isEmpty()) return false
            if (path.startsWith("/") || path.startsWith("\\")) return false
            if (path.contains('\u0000')) return false
            val parts = path.split('/', '\\')
            return parts.none { it == ".." }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun isZipFile(file: File): Boolean {
            // Files shorter than 4 bytes are rejected before opening. Only a file starting with
            // the ZIP local-file-header signature "PK", 0x03, 0x04 is accepted.
            if (!file.exists() || file.length() < 4) return false
            val header = ByteArray(4)
            return file.inputStream().use { fis ->
                if (fis.read(header) != 4) return false
                header[0] == 0x50.toByte() &&
                    header[1] == 0x4b.toByte() &&
                    header[2] == 0x03.toByte() &&
                    header[3] == 0x04.toByte()
            }
        }

        @JvmStatic
        fun validatePatchRequest(version: String, url: String, mode: String, targetBaseVersion: String?, currentBaseVersion: String): ValidationResult? {
            // Checks run in order and the first failure wins; null means every check passed. Only
            // the unreadable current version is reported as IO_ERROR, and every other failure is
            // INVALID_ARGS.
            if (version.isBlank() || url.isBlank()) {
                return ValidationResult(false, "INVALID_ARGS", "missing version/url")
            }
            // A malformed URL becomes null and is rejected by the same message as a disallowed
            // host.
            val uri = try { URL(url) } catch (e: Exception) { null }
            // Port -1 means the URL names no port, and an explicit 443 is also accepted. The .zip
            // test looks only at the path, so a query string after it does not affect the result.
            if (uri == null || uri.protocol.lowercase() != "https"
                || uri.host.lowercase() !in PatchConfig.allowedHosts || (uri.port != -1 && uri.port != 443)
                || !uri.path.lowercase().endsWith(".zip")
            ) {
                return ValidationResult(false, "INVALID_ARGS", "patch URL must be https on allowed hosts and end with .zip")
            }
            if (mode != "full") {
                return ValidationResult(false, "INVALID_ARGS", "unsupported mode: $mode; only full patches are supported")
            }
            if (targetBaseVersion == null || !PatchConfig.versionPattern.matches(targetBaseVersion)) {
                return ValidationResult(false, "INVALID_ARGS", "targetBaseVersion must be major.minor.patch")
            }
            if (!PatchConfig.versionPattern.matches(currentBaseVersion)) {
                return ValidationResult(false, "IO_ERROR", "cannot resolve current app base version")
            }
            // Runs last, so both versions already match PatchConfig.versionPattern at this point.
            if (!isVersionCompatible(targetBaseVersion, currentBaseVersion)) {
                return ValidationResult(false, "INVALID_ARGS", "targetBaseVersion=$targetBaseVersion is not compatible with current=$currentBaseVersion")
            }
            return null
        }

        @JvmStatic
        fun isVersionCompatible(target: String, current: String): Boolean {
            // Compatible means both have exactly three dot-separated parts with equal major and
            // minor parts, compared as strings; patch parts may differ. For example, 2.3.1 vs
            // 2.3.9 is true, 2.3.1 vs 2.4.1 is false, and 2.03.1 vs 2.3.1 is false because "03"
            // differs from "3".
            val targetParts = target.split('.')
            val currentParts = current.split('.')
            return targetParts.size == 3 && currentParts.size == 3 && targetParts[0] == currentParts[0] && targetParts[1] == currentParts[1]
        }

        /** Formats the value of the attribute at index [i] of the current tag. */
        @JvmStatic
        fun getAttributeValue(parser: ManifestParser, i: Int): String {
            // Each attribute takes five ints in parser.attributes starting at
            // getAttributeOffset(i). Slot 3 holds the value type, slot 4 the raw data, and slot 2
            // the string-pool index used for string values.
            val valueType = parser.attributes[parser.getAttributeOffset(i) + 3]
            val valueData = parser.attributes[parser.getAttributeOffset(i) + 4]
            return if (valueType == TypedValue.TYPE_STRING) {
                if (parser.attributes[parser.getAttributeOffset(i) + 3] == TypedValue.TYPE_STRING) parser.strings.getString(
                    parser.attributes[parser.getAttributeOffset(
                        i
                    ) + 2]
                ) else ""
            } else if (valueType == TypedValue.TYPE_ATTRIBUTE) {
                java.lang.String.format(
                    "",
                    if (valueData ushr 24 == 1) "android:" else "",
                    valueData
                )
            } else if (valueType in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT) {
                // Every type in the TypedValue integer range is printed as the signed decimal of
                // the raw data.
                valueData.toString()
            } else {
                // Unknown types fall back to hex; for example, data 0x10 with type 0x05 gives
                // "<0x10, type 0x05>".
                java.lang.String.format("<0x%X, type 0x%02X>", valueData, valueType)
            }
        }

        @JvmStatic
        fun getArchivePackageInfo(
            context: Context,
            file: File,
            flags: Int
        ): PackageInfo? {
            // Below Android O, and only when the z_2.z check passes, the manifest is parsed
            // straight from the archive. A failure there is only passed to buildMessageJson, and
            // control falls through to PackageManager.
            if (com.ss.android.socialbase.downloader.pf.z_2.z(268435456) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    return readManifestFromZip(file)
                } catch (th: Throwable) {
                    buildMessageJson(th.message)
                }
            }
            // A missing PackageManager, or a throwing getPackageArchiveInfo, yields null instead
            // of an exception.
            val pm: PackageManager? = context.getPackageManager()
            return if (pm == null) {
                buildMessageJson("packageManager == null")
                null
            } else {
                try {
                    pm.getPackageArchiveInfo(file.path, flags)
                } catch (th: Throwable) {
                    buildMessageJson("pm.getPackageArchiveInfo failed: ${th.message}")
                    null
                }
            }
        }

        @JvmStatic
        fun buildMessageJson(message: String?) {
            // The message object is built only when dl.m() returns non-null. A JSONException from
            // put is swallowed, and the object is neither returned nor stored.
            if (dl.m() != null) {
                JSONObject().apply {
                    try {
                        put("message", message)
                    } catch (e: JSONException) {
                    }
                }
            }
        }

        @JvmStatic
        fun readManifestFromZip(file: File): PackageInfo {
            // Reads package name and version from the binary AndroidManifest.xml inside the archive
            var fis: FileInputStream? = null
            var zis: ZipInputStream? = null
            var manifestStream: InputStream? = null
            var manifestEntry: ZipEntry? = null
            var versionName: String? = null
            var versionCode: String? = null
            var packageName: String? = null
            var axmlParser: ManifestParser? = null

            try {
                // 1. Find AndroidManifest.xml entry
                fis = FileInputStream(file)
                zis = ZipInputStream(fis)
                // Entries are walked in archive order, and each skipped entry is closed. On a
                // match the ZipInputStream itself becomes the manifest stream, positioned at that
                // entry's data, so nothing may advance it before parsing.
                while (zis.getNextEntry().also { manifestEntry = it } != null) {
                    if (manifestEntry!!.isDirectory()) {
                        try {
                            zis.closeEntry()
                        } catch (ignore: Throwable) {
                        }
                        continue
                    }
                    if ("AndroidManifest.xml" == manifestEntry!!.name) {
                        manifestStream = zis
                        break
                    }
                    try {
                        zis.closeEntry()
                    } catch (ignore: Throwable) {
                    }
                }

                // 2. Parse AXML
                if (manifestEntry == null || "AndroidManifest.xml" != manifestEntry!!.getName()) {
                    // When the entries run out, manifestEntry is left null, so a missing manifest
                    // is reported here.
                    throw ManifestException("没有找到AndroidManifest.xml entry")
                }
                // The parser is set up by hand: a namespace stack with 32 slots, event and line
                // set to -1, and no attributes. close() runs on it before the ChunkReader over the
                // manifest stream is attached.
                val parser = ManifestParser()
                parser.opened = false
                val namespaces = IntStack(2)
                namespaces.items = IntArray(32)
                parser.namespaces = namespaces
                parser.event = -1
                parser.lineNumber = -1
                parser.attributes = null
                axmlParser = parser
                parser.close()
                if (manifestStream != null) {
                    val reader = ChunkReader()
                    reader.stream = manifestStream
                    parser.reader = reader
                }
                // Advance to the first start tag
                var event: Int
                // Skips events up to the first start tag, the manifest root that carries package
                // and version attributes. Reaching END_DOCUMENT first aborts the parse.
                do {
                    event = parser.next()
                    if (event == XmlPullParser.END_DOCUMENT) {
                        throw ManifestException("已达到END_DOCUMENT")
                    }
                } while (event != XmlPullParser.START_TAG)
                // Attributes are stored five ints each, so an array of 15 ints holds 3 attributes.
                // Names are matched by their local form, and a repeated name keeps its last value.
                val attributeCount = if (parser.event == XmlPullParser.START_TAG) parser.attributes.size / 5 else -1
                var i = 0
                while (i != attributeCount) {
                    if ("versionName" == parser.getAttributeName(i)) {
                        versionName = getAttributeValue(parser, i)
                    } else if ("versionCode" == parser.getAttributeName(i)) {
                        versionCode = getAttributeValue(parser, i)
                    } else if ("package" == parser.getAttributeName(i)) {
                        packageName = getAttributeValue(parser, i)
                    }
                    i++
                }
                var versionCodeNum = -1L
                try {
                    versionCodeNum = java.lang.Long.parseLong(versionCode)
                } catch (ignore: ManifestException) {
                }
                // -1 means no version code was parsed, and the exception carries the raw text.
                if (versionCodeNum == -1L) {
                    throw ManifestException("" + versionCode.toString())
                }
                val pi = PackageInfo()
                pi.versionName = versionName
                // PackageInfo.versionCode is an Int, so only the low 32 bits of the parsed long
                // are kept.
                pi.versionCode = versionCodeNum.toInt()
                pi.packageName = packageName
                try {
                    zis.closeEntry()
                } catch (ignore: Throwable) {
                }
                return pi
            } catch (th: Throwable) {
                throw ManifestException("throwable: " + th.message + th.toString())
            } finally {
                // Parser, manifest stream and file stream are closed in separate try blocks, so a
                // failure closing one does not skip the others.
                try {
                    if (axmlParser != null) axmlParser.close()
                } catch (ignore: Throwable) {
                }
                try {
                    if (manifestStream != null) manifestStream.close()
                } catch (ignore: Throwable) {
                }
                try {
                    if (fis != null) fis.close()
                } catch (ignore: Throwable) {
                }
            }
        }

        @JvmStatic
        fun shouldInvokeFromBackground(model: DownloadModel): Boolean {
            // Returns true only when the runtime is enabled, Android is below Q, a listener exists
            // and reports background, the model's "invoke_app_form_background_switch" setting
            // equals 1, and canInvokeApp() agrees. Evaluation stops at the first false, so later
            // calls may not run.
            if (SdkRuntime.isEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val listener = DownloadGlobals.appStatusListener
                if (listener != null && listener.isInBackground() &&
                    DownloadSettings.forModel(model).getInt("invoke_app_form_background_switch") == 1 &&
                    model.canInvokeApp()
                ) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun optTypedValue(
            json: JSONObject,
            key: String,
            defaultValue: Any?,
            expectedType: Class<*>?
        ): Any? {
            // A missing key, a null expectedType or a failed cast all yield defaultValue, and a
            // failed cast is also reported. For example, an Integer 7 read as String.class throws
            // ClassCastException, is reported, and the default is returned.
            val value = json.opt(key)
            val casted = if (value != null && expectedType != null) try {
                expectedType.cast(value)
            } catch (th: Throwable) {
                ErrorReporter.report(th)
                null
            } else null
            return casted ?: defaultValue
        }

        @JvmStatic
        fun fillCommonParams(
            context: Context?,
            json: JSONObject?,
            withShouldUseSSMix: Boolean,
            commonParams: MutableMap<String, String?>?,
            sendType: Level?
        ) {
            // Returns without touching the map when context, map or sendType is null. json must be
            // non-null once the paramSpecs loop starts, where it is dereferenced with !!.
            if (context == null ||
                commonParams == null ||
                sendType == null
            ) {
                return
            }
            // _rticket is the current time in milliseconds, so it differs between calls.
            commonParams["_rticket"] = System.currentTimeMillis().toString()
            commonParams["device_platform"] = "android"
            if (withShouldUseSSMix) {
                // This empty value never reaches a URL built by appendParamsToUrl, which skips
                // empty values.
                commonParams["ssmix"] = ""
            }
            // Resolution is computed once and cached as "width*height", for example "1080*2340".
            // If either dimension is 0 nothing is cached, and the next call tries again.
            val cachedResolution = DeviceInfoCache.resolution
            if (cachedResolution == null || cachedResolution.length == 0) {
                val displayMetrics: DisplayMetrics? =
                    context.getResources().getDisplayMetrics()
                var width = if (displayMetrics == null) 0 else displayMetrics.widthPixels
                val displayMetrics2: DisplayMetrics? =
                    context.getResources().getDisplayMetrics()
                var height = if (displayMetrics2 == null) 0 else displayMetrics2.heightPixels
                if (width > 0 && height > 0) {
                    DeviceInfoCache.resolution = width.toString() + "*" + height.toString()
                }
            }
            val resolution = DeviceInfoCache.resolution
            if (!TextUtils.isEmpty(resolution)) {
                commonParams["resolution"] = resolution
            }
            // A dpi of -1 means it has not been read yet. The value read is cached even when it is
            // not positive, but only a positive dpi is sent.
            if (DeviceInfoCache.dpi == -1) {
                DeviceInfoCache.dpi =
                    context.getApplicationContext().getResources().getDisplayMetrics().densityDpi
            }
            val dpi = DeviceInfoCache.dpi
            if (dpi > 0) {
                commonParams["dpi"] = dpi.toString()
            }
            commonParams["device_type"] = Build.MODEL
            commonParams["device_brand"] = Build.BRAND
            commonParams["language"] = context.getResources().getConfiguration().locale.language
            commonParams["os_api"] = Build.VERSION.SDK_INT.toString()
            // A release string without a dot gets ".0", so "11" is sent as "11.0" while "8.1.0"
            // stays as it is.
            var osVersion = Build.VERSION.RELEASE
            if (osVersion != null && !osVersion.contains(".")) {
                osVersion += ".0"
            }
            commonParams["os_version"] = osVersion

            // The SIM state is refreshed at most every two seconds
            run {
                // An absent SIM is queried again on every call. Any other state is refreshed only
                // after more than 2000 ms have passed since SimInfo.lastUpdateTime, and that
                // timestamp is updated by the timed refresh alone.
                val simState = SimInfo.simState
                if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                    SimInfo.simState = SimInfo.querySimState(context)
                }
                if (System.currentTimeMillis() - SimInfo.lastUpdateTime > 2 * 1000L) {
                    SimInfo.simState = SimInfo.querySimState(context)
                    SimInfo.lastUpdateTime = System.currentTimeMillis()
                }
                val simLabel = SimInfo.describeSimState(SimInfo.simState)
                if (!TextUtils.isEmpty(simLabel)) {
                    commonParams[""] = simLabel
                }
            }

            // Each value that passes the cast to the spec's type is copied as its toString(), so
            // Integers become decimal strings.
            for (paramSpec in paramSpecs) {
                val value = optTypedValue(json!!, paramSpec.jsonKey, null, paramSpec.valueType)
                if (value != null) {
                    commonParams[paramSpec.queryKey] = value.toString()
                }
            }
            // tweaked_channel takes priority, and "channel" is read only when it is missing or
            // empty.
            var channel = optTypedValue(json!!, "tweaked_channel", "", String::class.java) as String?
            if (TextUtils.isEmpty(channel)) {
                channel = optTypedValue(json, "channel", "", String::class.java) as String?
            }
            if (!channel.isNullOrEmpty()) {
                commonParams["channel"] = channel
            }
            val cdid = optTypedValue(json, "cdid", null, String::class.java) as String?
            if (!cdid.isNullOrEmpty()) {
                commonParams["cdid"] = cdid
            }
            // When InstallState.installStartedKnown is set, the preferences read is skipped.
            // Otherwise the stored "_install_started_v2" flag decides, defaulting to false.
            val installStarted = if (InstallState.installStartedKnown) true else {
                InstallState.preferencesHolder.get(context)
                    .getBoolean("_install_started_v2", false)
            }
            // Only Level.L0 adds mac_address, uuid and aliyun_uuid. The first two also need the
            // install-started flag, and uuid is written only when IdValidator accepts udid.
            if (sendType == Level.L0) {
                if (installStarted) {
                    val macAddress = optTypedValue(
                        json, "", null, String::class.java
                    ) as String?
                    val udid = optTypedValue(
                        json, "udid", null, String::class.java
                    ) as String?
                    if (!macAddress.isNullOrEmpty()) {
                        commonParams["mac_address"] = macAddress
                    }
                    if (IdValidator.isValid(udid)) {
                        commonParams["uuid"] = udid
                    }
                }
                val aliyunUuid = optTypedValue(
                    json, "aliyun_uuid", null, String::class.java
                ) as String?
                if (!aliyunUuid.isNullOrEmpty()) {
                    commonParams["aliyun_uuid"] = aliyunUuid
                }
            }
            // build_serial is added at every send level when it is present and non-empty.
            val buildSerial = optTypedValue(json, "build_serial", null, String::class.java) as String?
            if (!buildSerial.isNullOrEmpty()) {
                commonParams["build_serial"] = buildSerial
            }
            if (sendType == Level.L0) {
                // Like mac_address and uuid, openudid is sent only at Level.L0.
                val openUdid = optTypedValue(json, "openudid", null, String::class.java) as String?
                if (!openUdid.isNullOrEmpty()) {
                    commonParams["openudid"] = openUdid
                }
            }
            AppLog.getAppContext()
            // In new-user mode NewUserParams.params is merged last, so its keys overwrite any
            // same-named entries set above. The shared instance is created once under
            // double-checked locking.
            if (AppLog.isNewUserMode(context)) {
                if (NewUserParams.instance == null) {
                    synchronized(NewUserParams::class.java) {
                        if (NewUserParams.instance == null) {
                            NewUserParams.instance = NewUserParams(context)
                        }
                    }
                }
                commonParams.putAll(NewUserParams.instance.params)
            }
        }

        @JvmStatic
        fun logDebug(tag: String, message: String) {
            // Bit 1 of logFlags gates this helper, and the message is prefixed with the given tag
            // in angle brackets.
            if (logFlags shr 1 and 1 == 1) {
                android.util.Log.d("TTVideoLog", "<$tag>$message")
            }
        }

        @JvmStatic
        fun logError(message: String) {
            // Bit 6 of logFlags gates this helper, which is set in the default value.
            if (logFlags shr 6 and 1 == 1) {
                android.util.Log.e("TTVideoLog", "<AppLogWrapper>$message")
            }
        }

        @JvmStatic
        fun logInfo(message: String) {
            // Bit 2 of logFlags gates this helper, which is clear in the default value.
            if (logFlags shr 2 and 1 == 1) {
                android.util.Log.i("TTVideoLog", "<Env>$message")
            }
        }

        @JvmStatic
        fun closeQuietly(c: Closeable?) {
            // A null argument is ignored, and any Throwable from close, not only IOException, is
            // swallowed.
            if (c != null) {
                try {
                    c.close()
                } catch (ignored: Throwable) {
                }
            }
        }

        @JvmStatic
        fun setFilePermissions(path: String) {
            try {
                // Looks up and calls setPermissions by reflection through JavaCalls, passing the
                // path and the three numeric arguments. A failure in the lookup or the call is
                // only logged as a warning.
                JavaCalls.invokeSetPermissions(Class.forName("android.os.FileUtils"), arrayOf<Any?>(
                    path,
                    493,
                    -1,
                    -1
                ))
            } catch (e: Exception) {
                Log.w("JavaCalls", "Meet exception when call Method 'setPermissions' in android.os.FileUtils", e)
            }
        }

        @JvmStatic
        fun postUploadTask(
            event: String,
            upload: Map<*, *>?,
            body: Map<*, *>?,
            query: Map<*, *>?,
            callback: IUploadCallback?
        ) {
            // The timestamp is taken when the task is posted, not when it runs. Any Throwable from
            // submitting it to the executor is swallowed.
            val time = System.currentTimeMillis()
            try {
                SdkRuntime.getExecutor().execute(UploadTask(time, event, upload, body, query, callback))
            } catch (throwable: Throwable) {
            }
        }

        /**
         * Build final upload URIs for the given request.
         *
         * @param msg  Message in the upload queue
         * @param param JSONObject with the values used for the common query parameters
         * @param isDbMsg true → use realUris; false → use sendUris
         * @return Array of upload URL strings
         */
        @JvmStatic
        fun buildUploadUris(
            msg: UploadMessage,
            param: JSONObject?,
            isDbMsg: Boolean
        ): Array<String?> {
            val uriConfig = msg.getUriConfig()
            // Database-backed messages use realUris and others use sendUris. The result has one
            // entry per URI, in the same order.
            val uris = if (isDbMsg) uriConfig.realUris else uriConfig.sendUris
            val result = arrayOfNulls<String>(uris.size)

            val encryptAndCompress = AppLog.getEncryptAndCompress()

            for (i in uris.indices) {
                result[i] = uris[i]

                if (encryptAndCompress) {
                    // With encryption and compression on, "tt_data=a" starts the query before the
                    // common parameters are appended.
                    result[i] += "?tt_data=a"
                }

                // Uses ssmix on and Level.L1, so the L0-only identifiers such as uuid and openudid
                // are never added here.
                result[i] = appendParamsToUrl(msg.context, param, result[i], true, Level.L1)

                // Keep only the whitelisted query parameters
                if (!TextUtils.isEmpty(result[i])) {
                    // The query is then rebuilt from scratch. Only the names read from indices 0
                    // to 4 of n0_2.m, and only those with non-empty values, are kept, in HashMap
                    // iteration order. Every other parameter just appended is dropped.
                    val parsed = Uri.parse(result[i])
                    val keep = HashMap<String, String?>(5)
                    for (j in 0 until 5) {
                        val name = com.google.crypto.tink.shaded.protobuf.n0_2.m[j]
                        val value = parsed.getQueryParameter(name)
                        if (!value.isNullOrEmpty()) {
                            keep[name] = value
                        }
                    }
                    val builder = parsed.buildUpon()
                    builder.clearQuery()
                    for (key in keep.keys) {
                        builder.appendQueryParameter(key, keep[key])
                    }
                    result[i] = builder.build().toString()
                }
            }
            return result

        }

        @JvmStatic
        fun appendParamsToUrl(
            context: Context?,
            json: JSONObject?,
            url: String?,
            withShouldUseSSMix: Boolean,
            sendType: Level?
        ): String? {
            // A null context or an empty URL returns url unchanged.
            if (context == null || TextUtils.isEmpty(url)) {
                return url
            }
            val uri = Uri.parse(url)
            // Parameters already in the URL win: a common parameter with the same name, or with an
            // empty value, is skipped, so an existing "channel=x" is never replaced.
            val parameters = uri.getQueryParameterNames()

            var builder = uri.buildUpon()
            // Add common request parameters
            val commParams = HashMap<String, String?>()
            fillCommonParams(context, json, withShouldUseSSMix, commParams, sendType)
            for ((key, value) in commParams) {
                if (!parameters.contains(key) && !TextUtils.isEmpty(value)) {
                    builder = builder.appendQueryParameter(key, value)
                }
            }
            return builder.build().toString()
        }

        @JvmStatic
        @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
        fun fetchGoogleAid(context: Context, engine: EngineContext): String? {

            // Blocks the calling thread for up to the engine's configured timeout. A timeout
            // throws TimeoutException, and a failure inside the task surfaces as
            // ExecutionException. The submitted task is not cancelled on timeout.
            return TaskExecutors.executor.submit(GoogleAidTask(context, engine)).get(
                engine.config.getGaidTimeOutMilliSeconds(),
                TimeUnit.MILLISECONDS
            )
        }

        @JvmStatic
        fun configureWebView(webView: WebView?) {
            if (webView == null) return
            // A Throwable from any setter aborts the remaining settings without notice, so later
            // settings keep their defaults.
            try {
                webView.getSettings().setBuiltInZoomControls(false)
                webView.getSettings().setSupportZoom(true)
                webView.getSettings().setUseWideViewPort(true)
                webView.getSettings().setJavaScriptEnabled(true)
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
                webView.getSettings().setDomStorageEnabled(true)
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false)

                // Disable file and content access
                webView.getSettings().setAllowFileAccess(false)
                webView.getSettings().setAllowContentAccess(false)
                webView.getSettings().setSavePassword(false)
                webView.getSettings().setLoadWithOverviewMode(true)
                webView.getSettings().setAllowFileAccessFromFileURLs(false)
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false)
                // getInstance is null-checked, and third-party cookies are enabled for this
                // WebView only.
                val cookieManager: CookieManager? = CookieManager.getInstance()
                if (cookieManager != null) {
                    cookieManager.setAcceptThirdPartyCookies(webView, true)
                }

                // Only up to API level TIRAMISU is the app cache pointed at the context's cache
                // directory and enabled.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                    val path: String = webView.getContext().cacheDir.absolutePath
                    webView.getSettings().setAppCachePath(path)
                    webView.getSettings().setAppCacheEnabled(true)
                }
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT)
                WebView.setWebContentsDebuggingEnabled(false)
                webView.getSettings().setGeolocationEnabled(false)
            } catch (th: Throwable) {
            }
        }

        @JvmStatic
        fun checkNotNegative(v: Long, name: String) {
            // Throws IllegalArgumentException with the name and value, for example "offset (-1)
            // must be >= 0". Zero passes.
            require(v >= 0) { "$name ($v) must be >= 0" }
        }

        /**
         * Poly1305 one-time MAC: takes a 32-byte key (16-byte r + 16-byte s)
         * and a message, returns a 16-byte authentication tag.
         */
        @JvmStatic
        fun poly1305Mac(key: ByteArray, message: ByteArray): ByteArray {
            // The key is split into r (bytes 0..15), used in the multiply, and s (bytes 16..31),
            // added at the end.
            require(key.size == 32) { "The key length in bytes must be 32." }
            // The 130-bit accumulator h and the value r are held as five 26-bit limbs in Longs, so
            // limb products and their sums fit in 64 bits.
            val limbBase = 1 shl 26
            val mask = limbBase - 1L
            var h0 = 0L
            var h1 = 0L
            var h2 = 0L
            var h3 = 0L
            var h4 = 0L
            // r is clamped while it is split. Reads at byte offsets 0, 3, 6, 9 and 12, shifted
            // right by 0, 2, 4, 6 and 8, line up bit positions 0, 26, 52, 78 and 104, and each
            // mask also clears the bits the clamp requires to be zero.
            val r0 = readUInt32LE(0, key) and mask
            val r1 = (readUInt32LE(3, key) shr 2) and 0x3ffff03L
            val r2 = (readUInt32LE(6, key) shr 4) and 0x3ffc0ffL
            val r3 = (readUInt32LE(9, key) shr 6) and 0x3f03fffL
            val r4 = (readUInt32LE(12, key) shr 8) and 0xfffffL
            // 5 * r folds the reduction modulo 2^130 - 5 into the limb products
            val s1 = r1 * 5
            val s2 = r2 * 5
            val s3 = r3 * 5
            val s4 = r4 * 5
            // The block has 17 bytes, so a full 16-byte chunk gets its 0x01 pad at index 16, which
            // is bit 128 of the number.
            val block = ByteArray(17)
            var msgIdx = 0
            while (msgIdx < message.size) {
                val chunk = minOf(16, message.size - msgIdx)
                message.copyInto(block, 0, msgIdx, msgIdx + chunk)
                block[chunk] = 0x01.toByte()
                // A short final chunk gets 0x01 right after its data and zeros above it, so the
                // same limb extraction serves every block. For example, 5 remaining bytes put 0x01
                // at index 5 and leave block[16] as 0.
                if (chunk != 16) {
                    java.util.Arrays.fill(block, chunk + 1, 17, 0.toByte())
                }
                val t0 = h0 + (readUInt32LE(0, block) and mask)
                val t1 = h1 + ((readUInt32LE(3, block) shr 2) and mask)
                val t2 = h2 + ((readUInt32LE(6, block) shr 4) and mask)
                val t3 = h3 + ((readUInt32LE(9, block) shr 6) and mask)
                // The top limb also takes block[16] shifted left by 24, and since the limb starts
                // at bit 104 this adds 2^128 for a full block.
                val t4 = h4 + (((readUInt32LE(12, block) shr 8) and mask) or (block[16].toInt() shl 24).toLong())
                // This is a schoolbook multiply of h by r: products whose limb index would reach 5
                // or more use s = 5·r instead, and each d passes its bits above 26 into the next.
                val d0 = t4 * s1 + (t3 * s2 + (t2 * s3 + (t1 * s4 + t0 * r0)))
                val d1 = t4 * s2 + (t3 * s3 + (t2 * s4 + (t1 * r0 + t0 * r1))) + (d0 shr 26)
                val d2 = t4 * s3 + (t3 * s4 + (t2 * r0 + (t1 * r1 + t0 * r2))) + (d1 shr 26)
                val d3 = t4 * s4 + (t3 * r0 + (t2 * r1 + (t1 * r2 + t0 * r3))) + (d2 shr 26)
                val d4 = t4 * r0 + (t3 * r1 + (t2 * r2 + (t1 * r3 + t0 * r4))) + (d3 shr 26)
                h4 = d4 and mask
                // The carry out of the top limb is multiplied by 5 and added to limb 0, whose own
                // carry then goes into limb 1. This leaves h only partly reduced between blocks,
                // which the limb bounds allow.
                val carry = (d4 shr 26) * 5 + (d0 and mask)
                msgIdx += 16
                h2 = d2 and mask
                h3 = d3 and mask
                h0 = carry and mask
                h1 = (d1 and mask) + (carry shr 26)
            }
            // After the loop the limbs are fully carried into g, and then g + 5 − 2^130 is
            // computed as f. A negative f means g is already below 2^130 − 5 and is kept;
            // otherwise f is the reduced value.
            val c2 = h2 + (h1 shr 26)
            val g2 = c2 and mask
            val c3 = h3 + (c2 shr 26)
            val g3 = c3 and mask
            val c4 = h4 + (c3 shr 26)
            val g4 = c4 and mask
            val c0 = (c4 shr 26) * 5 + h0
            val g0 = c0 and mask
            val g1 = (h1 and mask) + (c0 shr 26)
            val f0 = g0 + 5
            val f1 = g1 + (f0 shr 26)
            val f2 = g2 + (f1 shr 26)
            val f3 = g3 + (f2 shr 26)
            val f4 = g4 + (f3 shr 26) - limbBase
            val isNegative = f4 shr 63 // all ones if f4 < 0
            // The choice uses all-ones or all-zero masks instead of a branch, so both cases do the
            // same work.
            val isPositive = isNegative.inv()
            val sel1 = (g1 and isNegative) or (f1 and mask and isPositive)
            val sel2 = (g2 and isNegative) or (f2 and mask and isPositive)
            val sel3 = (g3 and isNegative) or (f3 and mask and isPositive)
            // The chosen 130-bit value is repacked into four 32-bit words with the matching words
            // of s added and carries passed upward. The carry out of w3 is dropped, giving the sum
            // modulo 2^128.
            val w0 = readUInt32LE(16, key) +
                (((g0 and isNegative) or (f0 and mask and isPositive) or (sel1 shl 26)) and 0xffffffffL)
            val w1 = readUInt32LE(20, key) + (((sel1 shr 6) or (sel2 shl 20)) and 0xffffffffL) + (w0 shr 32)
            val w2 = readUInt32LE(24, key) + (((sel2 shr 12) or (sel3 shl 14)) and 0xffffffffL) + (w1 shr 32)
            val w3 = (readUInt32LE(28, key) +
                (((sel3 shr 18) or (((g4 and isNegative) or (f4 and isPositive)) shl 8)) and 0xffffffffL) +
                (w2 shr 32)) and 0xffffffffL
            // The 16-byte tag is written as four little-endian words via writeIntLe.
            val mac = ByteArray(16)
            writeIntLe(mac, w0 and 0xffffffffL, 0)
            writeIntLe(mac, w1 and 0xffffffffL, 4)
            writeIntLe(mac, w2 and 0xffffffffL, 8)
            writeIntLe(mac, w3, 12)
            return mac
        }

        /** Read a 32-bit little-endian unsigned integer from [bs] at [offset]. */
        @JvmStatic
        fun readUInt32LE(offset: Int, bs: ByteArray): Long {
            // Each byte is masked to 0..255 before shifting, and the final mask undoes sign
            // extension when the top byte is 0x80 or more. For example, FF FF FF FF reads as
            // 4294967295, not -1.
            return ((bs[offset].toInt() and 0xFF) or
                    ((bs[offset + 1].toInt() and 0xFF) shl 8) or
                    ((bs[offset + 2].toInt() and 0xFF) shl 16) or
                    ((bs[offset + 3].toInt() and 0xFF) shl 24)).toLong() and 0xFFFFFFFFL
        }

        @JvmStatic
        fun buildLiveEventJson(
            event: LiveEvent,
            requiredKeyToVal: MutableMap<String, Any?>
        ): JSONObject {
            // event info
            requiredKeyToVal["room_id"] = "${event.roomId}"
            requiredKeyToVal["anchor_id"] = event.anchorId
            requiredKeyToVal["enter_from_merge"] = event.enterFromMerge.getValue()
            requiredKeyToVal["enter_method"] = event.enterMethod.name.lowercase(Locale.getDefault())
            requiredKeyToVal["action_type"] =
                when (event.actionType) {
                    1 -> "CLICK"
                    2 -> "DRAW"
                    else -> throw NullPointerException()
                }.lowercase(Locale.getDefault())
            requiredKeyToVal["request_id"] = event.requestId
            requiredKeyToVal["duration"] = "${event.duration}"
            requiredKeyToVal["is_other_channel"] = "union_ad"
            val msgJson = JSONObject()
            // A put failure stops copying at that entry and is handed to wp.z, and the partly
            // filled object is still returned.
            try {
                for (entry in requiredKeyToVal) {
                    msgJson.put(entry.key, entry.value)
                }
            } catch (e: java.lang.Exception) {
                wp.z(e)
            }
            return msgJson
        }
    }
}
