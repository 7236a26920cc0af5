/*
 * Exercises CommonUtils under Robolectric: ASCII case, Poly1305, zip and path checks, patch
 * request rules, binary-manifest parsing, URL and common-param building, upload posting, a Binder
 * id fetch, WebView setup, live-event JSON and logging flags. Several helpers read process-wide
 * state (Build.VERSION.SDK_INT, AppLog flags, InstallState, z_2.mask, g_2.g.uploadUrl), so tests
 * set it in place and reset() puts it back after each test. Inputs are built on the fly: zipOf
 * writes temp archives, and axml assembles a little-endian binary manifest that
 * readManifestFromZip and getArchivePackageInfo parse.
 */
package app.common

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Build
import android.os.Parcel
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import com.apm.applog.AppLog
import com.apm.insight.IUploadCallback
import com.apm.insight.g_2
import com.ss.android.socialbase.downloader.pf.z_2
import com.sun.net.httpserver.HttpServer
import core.SdkInitializer
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewRegistry
import database.ResultHandler
import live.EnterFromMerge
import live.EnterMethod
import live.LiveEvent
import manifest.ManifestException
import model.DownloadModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import patch.PatchConfig
import plugin.CalretraPlugin
import patch.ValidationResult
import prefs.InstallState
import queue.UploadMessage
import queue.UriConfig
import request.Level
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {
    /**
     * The Robolectric application supplies the Context, the PackageManager shadow and the
     * bind-service shadow that the helpers use.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Turns a hex string into bytes two digits at a time; "a8" becomes 0xA8, stored as the signed
     * byte -88.
     */
    private val hex = { s: String -> s.chunked(2).map { it.toInt(16).toByte() }.toByteArray() }

    /**
     * Runs after every test and restores the globals the tests change; SDK_INT goes back to 35,
     * the level commonParamsAppendedToUrl expects for os_api, so a lowered level cannot carry into
     * the next test.
     */
    @After
    fun reset() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        AppLog.encryptAndCompress = false
        AppLog.newUserMode = false
        InstallState.installStartedKnown = false
        z_2.mask = 0
    }

    @Test
    fun operationForwardsAndPrints() {
        val seen = mutableListOf<Any?>()
        // The anonymous subclass supplies the method name, the argument map and the result
        // delegate that CommonUtils reads through getMethod, any and delegate.
        val op = object : CommonUtils() {
            val args = mapOf("sql" to "SELECT ?", "arguments" to listOf(1), "noResult" to true)
            override fun getMethod() = "query"
            override fun any(key: String) = args[key]
            override fun delegate() = object : ResultHandler {
                override fun success(result: Any?) { seen += result }
                override fun onError(data: Any?, message: String?) { seen += message }
            }
        }
        // toString joins the method, the sql and the argument list, and buildStatement carries
        // that list through unchanged.
        assertEquals("query SELECT ? [1]", op.toString())
        assertTrue(op.isNoResult())
        assertEquals(listOf(1), op.buildStatement().arguments)
        // success and onError both reach the delegate in call order, so seen holds the result and
        // then the message.
        op.success(5)
        op.onError(null, "bad")
        assertEquals(listOf(5, "bad"), seen)
    }

    /**
     * Only a-z and A-Z change case, so é and É pass through. "@" and "`" differ only in the 0x20
     * bit that separates ASCII cases, yet must compare unequal, so the comparison cannot just mask
     * that bit.
     */
    @Test
    fun asciiCaseLeavesOtherLettersAlone() {
        assertEquals("AB-é", CommonUtils.toUpperAscii("ab-é"))
        assertEquals("ab-É", CommonUtils.toLowerAscii("AB-É"))
        assertTrue(CommonUtils.equalsIgnoreAsciiCase("Content-Type", "CONTENT-TYPE"))
        assertFalse(CommonUtils.equalsIgnoreAsciiCase("@", "`"))
        assertFalse(CommonUtils.equalsIgnoreAsciiCase("é", "É"))
    }

    /**
     * Uses a 32-byte key and expects a 16-byte tag. The second half writes a little-endian uint32
     * at offset 1 of a six-byte buffer and reads it back as a Long, which keeps 0xFEDCBA98
     * positive where an Int with the same bits would be negative.
     */
    @Test
    fun poly1305GivesRfc8439Tag() {
        val key = hex("85d6be7857556d337f4452fe42d506a80103808afb0db2fd4abff6af4149f51b")
        val tag = CommonUtils.poly1305Mac(key, "Cryptographic Forum Research Group".toByteArray())
        assertArrayEquals(hex("a8061dc1305136c6c22b8baf0c0127a9"), tag)
        val bs = ByteArray(6)
        CommonUtils.writeIntLe(bs, 0xFEDCBA98L, 1)
        assertEquals(0xFEDCBA98L, CommonUtils.readUInt32LE(1, bs))
        // A 31-byte key is refused with IllegalArgumentException even when the message is empty.
        try {
            CommonUtils.poly1305Mac(ByteArray(31), ByteArray(0))
            fail()
        } catch (e: IllegalArgumentException) {
            assertEquals("The key length in bytes must be 32.", e.message)
        }
    }

    /**
     * A real archive passes, while a three-byte file that starts like a zip header but stops short
     * is refused.
     */
    @Test
    fun zipFileAndSafePath() {
        val zip = zipOf("a.txt" to byteArrayOf(1))
        assertTrue(CommonUtils.isZipFile(zip))
        assertFalse(CommonUtils.isZipFile(File.createTempFile("short", ".bin").apply { writeBytes(byteArrayOf(0x50, 0x4b, 3)) }))
        assertTrue(CommonUtils.isSafePath("a/b.txt"))
        // Each bad path covers one rule: empty, a leading slash or backslash, an embedded NUL, or
        // a ".." segment in the middle, at the start with a backslash, or at the end.
        for (bad in listOf("", "/etc/x", "\\x", "a\u0000b", "a/../b", "..\\x", "a/..")) {
            assertFalse(bad, CommonUtils.isSafePath(bad))
        }
    }

    /**
     * Adds the host to the global PatchConfig.allowedHosts so the https URL on patch.localhost is
     * accepted; a null result means the request passed every check.
     */
    @Test
    fun patchRequestRules() {
        PatchConfig.allowedHosts += "patch.localhost"
        val ok = "https://patch.localhost/p/patch.zip"
        assertNull(CommonUtils.validatePatchRequest("2", ok, "full", "1.2.3", "1.2.0"))
        val url = "patch URL must be https on allowed hosts and end with .zip"
        val invalid = { m: String -> ValidationResult(false, "INVALID_ARGS", m) }
        // Each key lists the arguments in call order (version, url, mode, targetBaseVersion,
        // current base version) and each value the expected result. The http URL, the other host,
        // the explicit port and the non-.zip path all get the same url message.
        val cases = mapOf(
            listOf("", ok, "full", "1.2.3", "1.2.0") to invalid("missing version/url"),
            listOf("2", "http://patch.localhost/p.zip", "full", "1.2.3", "1.2.0") to invalid(url),
            listOf("2", "https://other.localhost/p.zip", "full", "1.2.3", "1.2.0") to invalid(url),
            listOf("2", "https://patch.localhost:8443/p.zip", "full", "1.2.3", "1.2.0") to invalid(url),
            listOf("2", "https://patch.localhost/p.apk", "full", "1.2.3", "1.2.0") to invalid(url),
            listOf("2", ok, "diff", "1.2.3", "1.2.0") to
                invalid("unsupported mode: diff; only full patches are supported"),
            listOf("2", ok, "full", "1.2", "1.2.0") to invalid("targetBaseVersion must be major.minor.patch"),
            listOf("2", ok, "full", "1.2.3", "1.2") to ValidationResult(false, "IO_ERROR", "cannot resolve current app base version"),
            listOf("2", ok, "full", "1.3.0", "1.2.0") to
                invalid("targetBaseVersion=1.3.0 is not compatible with current=1.2.0"),
        )
        // For these inputs, "1.2.3" against current "1.2.0" passes and "1.3.0" against "1.2.0"
        // fails. A current version without three parts is reported as IO_ERROR rather than
        // INVALID_ARGS.
        for ((a, expected) in cases) {
            assertEquals(a.toString(), expected, CommonUtils.validatePatchRequest(a[0], a[1], a[2], a[3], a[4]))
        }
    }

    @Test
    fun manifestReadFromApk() {
        // Parses the same manifest once with a UTF-16 string pool and once with UTF-8. The
        // manifest is the second zip entry, so the reader has to find it by name.
        for (utf8 in listOf(false, true)) {
            // versionCode is written with type 0x10 and data 35, and the int 35 is expected back;
            // versionName and package come from string indexes 6 and 7.
            val info = CommonUtils.readManifestFromZip(zipOf("res/x" to byteArrayOf(0), "AndroidManifest.xml" to axml(utf8, 0x10, 35)))
            assertEquals("com.example.app", info.packageName)
            assertEquals("1.5", info.versionName)
            assertEquals(35, info.versionCode)
        }
    }

    @Test
    fun manifestErrors() {
        // Three failing archives: one with no AndroidManifest.xml; one whose versionCode has type
        // 0x03, the type the string attributes use, with data 8, one past the eight pool strings;
        // and one whose manifest holds only four bytes of an outer chunk header. Each must end as
        // ManifestException.
        for (zip in listOf(zipOf("a.txt" to byteArrayOf(1)), zipOf("AndroidManifest.xml" to axml(false, 0x03, 8)),
            zipOf("AndroidManifest.xml" to byteArrayOf(3, 0, 8, 0)))) {
            try {
                CommonUtils.readManifestFromZip(zip)
                fail()
            } catch (e: ManifestException) {
            }
        }
    }

    /**
     * The shadow PackageManager answers for this path, so at SDK 35 and again at 25 the result is
     * its "pm.answer" rather than the archive's package.
     */
    @Test
    fun archiveInfoFromPackageManagerOrReader() {
        val apk = zipOf("AndroidManifest.xml" to axml(false, 0x10, 7))
        val registered = PackageInfo().apply { packageName = "pm.answer" }
        shadowOf(app.packageManager).setPackageArchiveInfo(apk.path, registered)
        assertEquals("pm.answer", CommonUtils.getArchivePackageInfo(app, apk, 0)?.packageName)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        assertEquals("pm.answer", CommonUtils.getArchivePackageInfo(app, apk, 0)?.packageName)
        // With this z_2.mask value the helper parses the archive itself and returns the package
        // name that axml wrote.
        z_2.mask = 0x10000000
        assertEquals("com.example.app", CommonUtils.getArchivePackageInfo(app, apk, 0)?.packageName)
    }

    @Test
    fun backgroundInvokeGateFollowsTheHostsActivities() {
        // Attaching CalretraPlugin to an engine and an activity is how CommonUtils sees whether
        // the host has a visible activity.
        val binding = FlutterPlugin.FlutterPluginBinding(app, BinaryMessenger(), PlatformViewRegistry())
        val plugin = CalretraPlugin()
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        plugin.onAttachedToEngine(binding)
        plugin.onAttachedToActivity { controller.get() }
        // The model has an openUrl and the switch set to 1. SDK_INT 28 is accepted, while 29,
        // tried last, is refused.
        val model = DownloadModel().apply {
            openUrl = "app://open"
            settings = JSONObject().put("invoke_app_form_background_switch", 1)
        }
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            // While the activity is started the gate says no, and after stop it says yes. Removing
            // the switch, or raising SDK_INT to 29, each turns it back to no, so background,
            // switch and SDK level are all required.
            controller.start()
            assertFalse(CommonUtils.shouldInvokeFromBackground(model))
            controller.stop()
            assertTrue(CommonUtils.shouldInvokeFromBackground(model))
            model.settings.remove("invoke_app_form_background_switch")
            assertFalse(CommonUtils.shouldInvokeFromBackground(model))
            model.settings.put("invoke_app_form_background_switch", 1)
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
            assertFalse(CommonUtils.shouldInvokeFromBackground(model))
        } finally {
            plugin.onDetachedFromActivity()
            plugin.onDetachedFromEngine(binding)
        }
    }

    /**
     * Parses a URL into a map from each query parameter name to its value, so the assertions don't
     * depend on parameter order.
     */
    private fun query(url: String?) = android.net.Uri.parse(url).let { u -> u.queryParameterNames.associateWith { u.getQueryParameter(it) } }

    @Test
    fun commonParamsAppendedToUrl() {
        val json = JSONObject("""{"device_id":"9","app_version":"1.0","version_code":7,"channel":"gp","openudid":"o1","udid":"0000"}""")
        // The URL already has device_id=keep and keeps it over the JSON's "9", so parameters
        // already in the URL are not replaced.
        val q = query(CommonUtils.appendParamsToUrl(app, json, "https://h/p?device_id=keep", false, Level.L1))
        assertEquals("keep", q["device_id"])
        // version_name comes from app_version. Resolution, dpi and language come from the runner's
        // display and locale, and os_api and os_version from the SDK level it reports.
        for ((k, v) in mapOf("version_name" to "1.0", "version_code" to "7", "channel" to "gp", "device_platform" to "android",
            "resolution" to "320*470", "dpi" to "160", "os_api" to "35", "os_version" to "15.0", "language" to "en")) {
            assertEquals(k, v, q[k])
        }
        // openudid is left out at level L1; levelZeroInstallAndNewUserParams shows L0 adding it.
        assertFalse(q.containsKey("openudid"))
        // A null context or an empty URL gives the URL back exactly as passed.
        assertEquals("x", CommonUtils.appendParamsToUrl(null, json, "x", false, Level.L1))
        assertEquals("", CommonUtils.appendParamsToUrl(app, json, "", false, Level.L1))
    }

    @Test
    fun levelZeroInstallAndNewUserParams() {
        // At L0, tweaked_channel wins over channel, and openudid and aliyun_uuid are copied; udid
        // "0000" produces no uuid.
        val json = JSONObject("""{"tweaked_channel":"tc","channel":"gp","openudid":"o1","udid":"0000","aliyun_uuid":"al"}""")
        val params = HashMap<String, String?>()
        CommonUtils.fillCommonParams(app, json, false, params, Level.L0)
        assertEquals("tc", params["channel"])
        assertEquals("o1", params["openudid"])
        assertEquals("al", params["aliyun_uuid"])
        assertFalse(params.containsKey("uuid"))
        // Once install start is known and new-user mode is on, the usable udid "u-7" becomes uuid
        // and new_user_mode is "1".
        InstallState.installStartedKnown = true
        AppLog.newUserMode = true
        json.put("udid", "u-7")
        CommonUtils.fillCommonParams(app, json, false, params, Level.L0)
        assertEquals("u-7", params["uuid"])
        assertEquals("1", params["new_user_mode"])
        // optTypedValue returns the default 5 because the stored value, a String, is not of the
        // requested type.
        assertEquals(5, CommonUtils.optTypedValue(JSONObject().put("k", "x"), "k", 5, Integer::class.java))
    }

    @Test
    fun uploadUrisKeepWhitelist() {
        // With encryptAndCompress on, the query shrinks to tt_data, device_id and device_platform,
        // so app_name is dropped.
        AppLog.encryptAndCompress = true
        // The first array has one URI and the second two. The boolean argument of buildUploadUris
        // picks between them: false yields one URI, and true yields a list whose second entry
        // starts with the second db URI.
        val msg = UploadMessage(app, UriConfig(arrayOf("https://h/log/"), arrayOf("https://h/db/", "https://h/db2/")))
        val json = JSONObject("""{"device_id":"9","app_name":"n"}""")
        val sent = CommonUtils.buildUploadUris(msg, json, false)
        assertEquals(1, sent.size)
        val q = query(sent[0])
        assertEquals(setOf("tt_data", "device_id", "device_platform"), q.keys)
        assertEquals("a", q["tt_data"])
        assertEquals("9", q["device_id"])
        assertTrue(CommonUtils.buildUploadUris(msg, json, true)[1]!!.startsWith("https://h/db2/?"))
    }

    @Test
    fun uploadTasksPostTheirRecordsAndTellTheCallback() {
        // A local HttpServer on a free port records each request body and answers with the next
        // code from codes: 200, 200, then 500.
        val bodies = LinkedBlockingQueue<String>()
        val codes = ArrayDeque(listOf(200, 200, 500))
        val collector = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { bodies += it.requestBody.readBytes().decodeToString(); it.sendResponseHeaders(codes.removeFirst(), -1); it.close() }
            start()
        }
        val told = LinkedBlockingQueue<Boolean>()
        // Posts one task and waits up to ten seconds for the callback, which may come on another
        // thread; null means it never came. Waiting before the next post also keeps the records in
        // order.
        fun post(event: String): Boolean? {
            CommonUtils.postUploadTask(event, mapOf("u" to event), mapOf("b" to 1), mapOf("q" to "x"), IUploadCallback { told += it })
            return told.poll(10, TimeUnit.SECONDS)
        }
        try {
            g_2.g.uploadUrl = "http://127.0.0.1:${collector.address.port}/events"
            assertEquals(listOf(true, true), listOf(post("first"), post("second")))
            val records = bodies.map { JSONObject(it) }
            assertEquals(listOf("first", "second"), records.map { it.getString("event") })
            records[1].run { assertEquals(listOf("second", 1, "x"), listOf(getJSONObject("upload")["u"], getJSONObject("body")["b"], getJSONObject("query")["q"])) }
            // The 500 answer makes the callback report false, even though the body still reached
            // the server.
            assertEquals(false, post("refused"))
            // With no upload URL nothing is sent and the callback still reports false, so the
            // server saw only three bodies.
            g_2.g.uploadUrl = null
            assertEquals(false, post("unsent"))
            assertEquals(3, bodies.size)
        } finally {
            g_2.g.uploadUrl = null
            collector.stop(0)
        }
    }

    @Test
    fun googleAidReadFromIdentifierService() {
        // The local Binder checks the interface descriptor, then replies with no exception and
        // "aid-" followed by the transaction code.
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface(GoogleAidTask.DESCRIPTOR)
                reply!!.writeNoException()
                reply.writeString("aid-$code")
                return true
            }
        }
        // Binding calls onServiceConnected at once with this Binder for the intent aimed at the
        // identifier package, so no real service is needed.
        val shadow = shadowOf(app)
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true)
        shadow.setComponentNameAndServiceForBindServiceForIntent(
            Intent(GoogleAidTask.ACTION).setPackage(GoogleAidTask.PACKAGE), ComponentName(GoogleAidTask.PACKAGE, "Aid"), service)
        // "aid-1" shows that the id is read with transaction code 1.
        assertEquals("aid-1", CommonUtils.fetchGoogleAid(app, EngineContext(InitConfig(5000))))
    }

    @Test
    fun webViewSettings() {
        // configureWebView turns on JavaScript, DOM storage, wide viewport and overview mode. It
        // turns off file and content access, built-in zoom and the user-gesture rule for media.
        // cacheMode ends at -1, WebSettings.LOAD_DEFAULT, mixed content is never allowed, and a
        // null WebView is ignored.
        val webView = WebView(app)
        CommonUtils.configureWebView(webView)
        val s = webView.settings
        assertTrue(s.javaScriptEnabled && s.domStorageEnabled && s.useWideViewPort && s.loadWithOverviewMode)
        assertFalse(s.allowFileAccess || s.allowContentAccess || s.builtInZoomControls || s.mediaPlaybackRequiresUserGesture)
        assertEquals(-1, s.cacheMode)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, s.mixedContentMode)
        CommonUtils.configureWebView(null)
    }

    @Test
    fun liveEventJson() {
        // Builds events that differ only in type. Type 2 maps to action_type "draw"; type 3 has no
        // mapping, and the builder throws NullPointerException.
        val event = { type: Int -> LiveEvent(7, "a1", EnterFromMerge.FEED, EnterMethod.CARD, type, "r1", 30) }
        val json = CommonUtils.buildLiveEventJson(event(2), HashMap())
        // room_id is written as the string "7", not as a number.
        assertEquals("7", json.getString("room_id"))
        assertEquals("draw", json.getString("action_type"))
        assertEquals("feed", json.getString("enter_from_merge"))
        assertEquals("card", json.getString("enter_method"))
        assertEquals("union_ad", json.getString("is_other_channel"))
        try {
            CommonUtils.buildLiveEventJson(event(3), HashMap())
            fail()
        } catch (e: NullPointerException) {
        }
    }

    @Test
    fun logFlagsAndSmallHelpers() {
        // By default only logError prints, under the tag TTVideoLog. With logFlags 0b110, logDebug
        // and logInfo print and logError does not, so the run logs ERROR, DEBUG, INFO.
        ShadowLog.clear()
        CommonUtils.logDebug("t", "d")
        CommonUtils.logInfo("i")
        CommonUtils.logError("e")
        assertEquals(listOf(Log.ERROR), ShadowLog.getLogsForTag("TTVideoLog").map { it.type })
        CommonUtils.logFlags = 0b110
        CommonUtils.logDebug("t", "d")
        CommonUtils.logInfo("i")
        CommonUtils.logError("e")
        CommonUtils.logFlags = 0b1110000
        assertEquals(listOf(Log.ERROR, Log.DEBUG, Log.INFO), ShadowLog.getLogsForTag("TTVideoLog").map { it.type })
        // closeQuietly accepts null and swallows what a failing close throws; setFilePermissions
        // on a fresh temp file must not throw.
        CommonUtils.closeQuietly(null)
        CommonUtils.closeQuietly(Closeable { throw IllegalStateException() })
        CommonUtils.setFilePermissions(File.createTempFile("perm", ".bin").path)
        try {
            // The message joins the name and the value, as in "size (-1) must be >= 0".
            CommonUtils.checkNotNegative(-1, "size")
            fail()
        } catch (e: IllegalArgumentException) {
            assertEquals("size (-1) must be >= 0", e.message)
        }
    }

    /**
     * Writes each pair as an entry of a new temp archive, in order; closing the stream in use
     * writes the central directory before the file is read.
     */
    private fun zipOf(vararg entries: Pair<String, ByteArray>): File {
        val file = File.createTempFile("test", ".apk")
        ZipOutputStream(file.outputStream()).use { zip ->
            for ((name, bytes) in entries) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(bytes)
            }
        }
        return file
    }

    /** A binary manifest <manifest package versionName versionCode> with versionCode of the given type and data. */
    private fun axml(utf8: Boolean, codeType: Int, codeData: Int): ByteArray {
        // Index 0 and 1 are the namespace prefix and URI, 2 the element name, 3 to 5 the attribute
        // names, and 6 and 7 the versionName and package values.
        val strings = listOf("android", "http://schemas.android.com/apk/res/android", "manifest",
            "versionCode", "versionName", "package", "1.5", "com.example.app")
        // Records the offset of each string. A UTF-8 entry holds the char count, the byte count,
        // the bytes and a 0; a UTF-16 entry holds a 16-bit length, the chars and a 16-bit 0. Every
        // string is short ASCII, so each count fits in one byte.
        val data = Buf()
        val offsets = strings.map { s ->
            val at = data.size()
            if (utf8) {
                val b = s.toByteArray()
                data.write(s.length); data.write(b.size); data.write(b); data.write(0)
            } else {
                data.u16(s.length); s.forEach { data.u16(it.code) }; data.u16(0)
            }
            at
        }
        // Pads the string data to a multiple of four, so the chunks after the pool start aligned.
        while (data.size() % 4 != 0) data.write(0)
        // Each row is namespace index, name index, raw string index, value type and value data,
        // with -1 meaning none. versionCode takes its type and data from the arguments;
        // versionName and package use type 3 with the string index as data.
        val attrs = listOf(intArrayOf(1, 3, -1, codeType, codeData), intArrayOf(1, 4, 6, 3, 6), intArrayOf(-1, 5, 7, 3, 7))
        val body = Buf()
        // The pool header is type 1 with a 0x1C header, a total size of header plus 4 bytes per
        // offset plus data, the string count, zero styles, and flags 0x100 only for UTF-8. Strings
        // start right after the offsets, e.g. 28 + 32 = 60 for eight strings.
        body.u16(1); body.u16(0x1C); body.i32(0x1C + 4 * strings.size + data.size())
        body.i32(strings.size); body.i32(0); body.i32(if (utf8) 0x100 else 0); body.i32(0x1C + 4 * strings.size); body.i32(0)
        offsets.forEach { body.i32(it) }; body.write(data.toByteArray())
        // A 12-byte chunk: an 8-byte header and one 32-bit entry.
        body.u16(0x180); body.u16(8); body.i32(12); body.i32(0x0101021b)
        body.u16(0x100); body.u16(0x10); body.i32(0x18); body.i32(1); body.i32(-1); body.i32(0); body.i32(1)
        // An element chunk for string 2 with no namespace. Its size 0x24 plus 20 per attribute
        // gives 36 + 60 = 96 for three attributes. Attributes start at 0x14 and each takes 0x14
        // bytes, followed by three zero 16-bit indexes.
        body.u16(0x102); body.u16(0x10); body.i32(0x24 + 20 * attrs.size); body.i32(2); body.i32(-1)
        body.i32(-1); body.i32(2); body.u16(0x14); body.u16(0x14); body.u16(attrs.size); body.u16(0); body.i32(0)
        // Each attribute is five ints; the fourth packs the value size 8 into its low byte and the
        // type into its top byte.
        for (a in attrs) { body.i32(a[0]); body.i32(a[1]); body.i32(a[2]); body.i32(8 or (a[3] shl 24)); body.i32(a[4]) }
        val out = Buf()
        // The outer chunk is type 3 with an 8-byte header, and its total size is 8 plus the body.
        out.u16(3); out.u16(8); out.i32(8 + body.size()); out.write(body.toByteArray())
        return out.toByteArray()
    }

    /**
     * u16 writes the low byte first and i32 writes its low half first, so every value is
     * little-endian: i32(0x1C) gives 1C 00 00 00.
     */
    private class Buf : ByteArrayOutputStream() {
        fun u16(v: Int) { write(v and 0xFF); write(v shr 8 and 0xFF) }
        fun i32(v: Int) { u16(v and 0xFFFF); u16(v ushr 16) }
    }
}
