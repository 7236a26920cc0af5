/*
 * Drives CoreManager through its many constructor overloads under Robolectric, where each overload
 * gives the object a different job: image loading, crash-data collection, native crash
 * directories, common parameters, device ids, a worker thread, a market fallback, an asset source
 * and a printable node list. Tests look at internal state through the fields first, second and
 * third, cast to the concrete type each job stores there. Several tests change process-wide state
 * (CoreManager.instance, Settings.config, the AidSender client, SdkInitializer,
 * com.apm.insight.f.c_3) and restore it in finally blocks, so later tests start from a clean
 * state.
 */
package app.core

import aid.AidSender
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import android.os.ParcelFileDescriptor
import androidx.collection.LruCache
import app.holder.DataHolder
import body.CrashBody
import com.apm.insight.ICommonParams
import com.sun.net.httpserver.HttpServer
import files.FileUtils
import header.NativeHeader
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import market.AppItem
import npth.NpthHelper
import npth.ParamsSource
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import rules.CrashRule
import settings.Settings
import tombstone.CrashDirectory
import worker.LogListener
import worker.WorkerThread

@RunWith(RobolectricTestRunner::class)
class CoreManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns a new HashMap copy on every call, so CoreManager can change the map without touching
     * the fixture map; the fixed "dev" device id is what getDeviceId is expected to pass through.
     */
    private fun params(map: Map<String, Any>) = object : ICommonParams {
        override fun getCommonParams(): MutableMap<String, Any> = HashMap(map)
        override fun getDeviceId() = "dev"
    }

    /**
     * The nanoTime suffix gives each test its own empty directory, and mkdirs creates it before
     * any CoreManager reads from it.
     */
    private fun tempDir() = File(app.cacheDir, "crash" + System.nanoTime()).apply { mkdirs() }

    @Test
    fun imageLoaderServesMemoryDiskThenDownload() {
        // Clearing the singleton makes getInstance build a new loader, so a memory cache left by
        // another test cannot serve these URLs.
        CoreManager.instance = null
        val loader = CoreManager.getInstance(app)
        val got = ArrayList<Bitmap>()
        val callback = BitmapConsumer { got.add(it) }
        // A null or empty URL must never reach the callback; the next assertion checks that
        // nothing was delivered.
        loader.loadImage(null, callback)
        loader.loadImage("", callback)
        assertTrue(got.isEmpty())
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // The disk tier is keyed by hashName of the file name alone, so seeding this file lets the
        // portless URL below be served from disk without any server.
        val disk = File(FileUtils.getImageCacheDir(app), NpthHelper.hashName("c.png"))
        disk.writeBytes(png)
        loader.loadImage("http://127.0.0.1/a/b/c.png", callback)
        // The cache counts bytes: a 2x2 ARGB bitmap is 16.
        assertEquals(16, (loader.second as LruCache<*, *>).size())
        // With the disk copy gone, the second load can only come from the memory tier, so the
        // bitmap arrives synchronously and got reaches 2.
        disk.delete()
        loader.loadImage("http://127.0.0.1/a/b/c.png", callback)
        assertEquals(2, got.size)
        // Port 0 lets the OS pick a free port, which is read back from server.address when the URL
        // is built.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            // The download is asynchronous and delivers on the main looper, so the loop idles that
            // looper every 20 ms until the third bitmap arrives or 10 s pass.
            loader.loadImage("http://127.0.0.1:${server.address.port}/img/d.png", callback)
            val deadline = System.currentTimeMillis() + 10000
            while (got.size < 3 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        } finally {
            // The server is stopped in finally, so a timeout or failed assertion does not leave
            // the port bound.
            server.stop(0)
        }
        assertEquals(3, got.size)
        // A downloaded image is expected to be written to the disk tier under hashName("d.png").
        assertTrue(File(FileUtils.getImageCacheDir(app), NpthHelper.hashName("d.png")).exists())
    }

    @Test
    fun customCrashStepsFillRuleStackAndThread() {
        val body = CrashBody()
        // This overload collects a custom crash: step 0 and step 1 together must fill rule_id, the
        // stack text, the thread name, and rule_id again inside custom and filters.
        val manager = CoreManager(CrashRule("r1"), RuntimeException("x"), Thread.currentThread(), 12, false)
        manager.collect(0, body)
        manager.collect(1, body)
        val data = body.data
        assertEquals("r1", data.getString("rule_id"))
        assertTrue(data.getString("stack").contains("RuntimeException: x"))
        assertEquals(Thread.currentThread().name, data.getString("crash_thread_name"))
        assertEquals("r1", data.getJSONObject("custom").getString("rule_id"))
        assertEquals("r1", data.getJSONObject("filters").getString("rule_id"))
        // A snapshot of the body shows that step 5 is not a known step and leaves the data
        // unchanged.
        val before = data.toString()
        manager.collect(5, body)
        assertEquals(before, body.data.toString())
    }

    @Test
    fun nativeCrashStepsAndAfterCollect() {
        val dir = tempDir()
        // These two registered objects are expected to be written by step 1 as the JSON array
        // all_data.json, which is checked by their k values 1 and 2.
        com.apm.insight.f("a1", JSONObject().put("k", 1))
        com.apm.insight.f("a2", JSONObject().put("k", 2))
        val reported = ArrayList<String>()
        // Reported ids are collected here so the test can check that afterCollect reports a1 and
        // a2.
        AidSender.getInstance().client = AidSender.Client { reported.add(it) }
        try {
            val manager = CoreManager(dir, "main", File(dir, "abc"), 0, false)
            val body = CrashBody()
            manager.collect(1, body)
            assertTrue(body.data.getString("java_data").isNotEmpty())
            assertEquals("false", body.data.getJSONObject("filters").getString("crash_after_crash"))
            val all = org.json.JSONArray(File(dir, "all_data.json").readText())
            assertEquals(setOf(1, 2), (0 until all.length()).map { all.getJSONObject(it).getInt("k") }.toSet())
            manager.collect(2, body)
            assertTrue(body.data.has("pending_messages"))
            // Without the setting, step 3 must not add all_thread_stacks; after
            // enable_all_thread_stack_native is set to 1, the same step adds a non-empty array.
            manager.collect(3, body)
            assertTrue(!body.data.has("all_thread_stacks"))
            Settings.config = JSONObject("{custom_event_settings:{npth_simple_setting:{enable_all_thread_stack_native:1}}}")
            manager.collect(3, body)
            assertTrue(body.data.getJSONArray("all_thread_stacks").length() > 0)
            // afterCollect with index 0 is expected to write the collected body next to the target
            // as abc.0.
            manager.afterCollect(0, body)
            assertTrue(File(dir, "abc.0").readText().contains("java_data"))
            assertEquals(setOf("a1", "a2"), reported.toSet())
        } finally {
            // Resets the registry, the config and the client so other tests see no leftover
            // entries or listener.
            com.apm.insight.f.c_3.clear()
            Settings.config = JSONObject()
            AidSender.getInstance().client = null
        }
    }

    @Test
    fun nativeCrashDirKeepsTwoPartHeaderLinesAndRenewsTombstone() {
        val dir = tempDir()
        // Only pid=1 and sig=11 are expected to survive; x=a=b (two separators) and a= (empty
        // value) are dropped.
        File(dir, "header.bin").writeText("pid=1\nsig=11\nx=a=b\na=\n")
        // Opening the directory is expected to move the existing tombstone to tombstone.txt.old
        // and point the CrashDirectory at a fresh tombstone.txt.
        File(dir, "tombstone.txt").writeText("old")
        val manager = CoreManager(dir)
        assertEquals(mapOf("pid" to "1", "sig" to "11"), (manager.second as NativeHeader).values)
        assertEquals("old", File(dir, "tombstone.txt.old").readText())
        assertEquals(File(dir, "tombstone.txt"), (manager.first as CrashDirectory).tombstone)
    }

    @Test
    fun commonParamsMergeDefaultsAndFillVersions() {
        val defaults = CoreManager(app, params(mapOf("aid" to 1, "channel" to "c")), null)
        // The manager's own aid 2 overrides the default aid 1, channel c comes from the defaults,
        // and the three version keys are added.
        val manager = CoreManager(app, params(mapOf("aid" to 2)), defaults)
        val map = manager.getCommonParams()
        assertEquals(2, map["aid"])
        assertEquals("c", map["channel"])
        assertTrue(map.keys.containsAll(listOf("version_name", "version_code", "update_version_code")))
        assertEquals("2", manager.getAid())
        assertEquals("dev", manager.getDeviceId())
        // With no aid in any map, getParamsWithAid is expected to insert 4444.
        assertEquals(4444, CoreManager(app, params(mapOf()), null).getParamsWithAid()["aid"])
        // A provider whose methods both throw: merging over it records the exception text under
        // err_info, getAid falls back to "4444" and getDeviceId to an empty string.
        val failing = object : ICommonParams {
            override fun getCommonParams(): MutableMap<String, Any> = throw IllegalStateException("boom")
            override fun getDeviceId(): String = throw IllegalStateException("boom")
        }
        val broken = CoreManager(app, failing, null)
        assertTrue(CoreManager(app, failing, broken).getCommonParams()["err_info"].toString().contains("boom"))
        assertEquals("4444", broken.getAid())
        assertEquals("", broken.getDeviceId())
    }

    @Test
    fun versionKeysFallBackToBuildConfig() {
        // The wrapped context reports a package name that is not installed, so version values are
        // expected to come from the build config: "9.1", 91 and 91.
        val uninstalled = object : ContextWrapper(app) {
            override fun getPackageName() = "fixture"
        }
        val common = CoreManager(uninstalled, params(mapOf("aid" to 1)), null).getCommonParams()
        assertEquals(listOf("9.1", 91, 91), listOf(common["version_name"], common["version_code"], common["update_version_code"]))
        // An update_version_code of 5 from the source takes precedence, while version_name and
        // version_code still come from the build config.
        val source = object : ParamsSource {
            override fun getParams(): MutableMap<String, Any?> = hashMapOf("update_version_code" to 5)
        }
        val params = CoreManager(uninstalled, source, null, 0, false).getParams()
        assertEquals(listOf("9.1", 91, 5), listOf(params["version_name"], params["version_code"], params["update_version_code"]))
    }

    @Test
    fun deviceIdsReachTheCallersCallback() {
        // Every transaction is answered with "id-" plus its code, so the collected strings show
        // which code each identifier type sent.
        val binder = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                reply!!.writeNoException()
                reply.writeString("id-$code")
                return true
            }
        }
        // Robolectric sends bindService for this component to the fake binder and calls
        // onServiceConnected directly, so each callback runs before the loop continues.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("vendor", "Service"), binder)
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        val ids = ArrayList<String?>()
        for (type in intArrayOf(4, 5, 7)) {
            CoreManager(app, type).fetchDeviceIdentifier { ids.add(it) }
        }
        // Types 4 and 7 are expected to send transaction code 3, and type 5 code 1.
        assertEquals(listOf("id-3", "id-1", "id-3"), ids)
    }

    @Test
    fun workerRunsPostsAndTicksListeners() {
        val manager = CoreManager(9)
        val names = LinkedBlockingQueue<String>()
        manager.post { names.add(Thread.currentThread().name) }
        // The posted block must run on the worker's own thread, named LogSendManager-Thread; poll
        // waits up to 5 s.
        assertEquals("LogSendManager-Thread", names.poll(5, TimeUnit.SECONDS))
        val ticked = CountDownLatch(1)
        manager.addListener(object : LogListener {
            override fun onTick() = ticked.countDown()
        })
        // Moving the worker looper's clock forward by 30 s must fire at least one onTick on the
        // registered listener.
        shadowOf((manager.first as WorkerThread).thread.looper).idleFor(Duration.ofSeconds(30))
        assertTrue(ticked.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun marketFallbackOpensDetailsUnlessOpenMarket() {
        // Attaching the application lets the fallback start activities and log events; detach in
        // finally undoes this for other tests.
        core.SdkInitializer.getInstance().attach(app)
        try {
            CoreManager("delay", AppItem("com.example"), null, 13, false).onResult(false)
            assertEquals(Uri.parse("market://details?id=com.example"), shadowOf(app).nextStartedActivity.data)
            assertTrue(ShadowLog.getLogsForTag("EventTracker").last().msg.contains("market_delay_failed"))
            CoreManager("open_market", AppItem("com.example"), null, 13, false).onResult(false)
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            core.SdkInitializer.getInstance().detach()
        }
    }

    @Test
    fun assetSourceReadsItsBytes() {
        val file = File(app.cacheDir, "a.mp3").apply { writeText("abc") }
        // The descriptor covers the whole three-byte file, so read, run synchronously through
        // runBlocking, must return exactly "abc".
        val descriptor = AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length())
        val source = CoreManager(descriptor, ".mp3")
        assertArrayEquals("abc".toByteArray(), runBlocking { source.read() } as ByteArray)
        assertEquals(".mp3", source.getSuffix())
    }

    @Test
    fun toStringListsTheNodesAfterTheHead() {
        val manager = CoreManager("Foo")
        // With no nodes after the head, only the name and empty braces are printed.
        assertEquals("Foo{}", manager.toString())
        for (value in listOf(1, intArrayOf(1, 2))) {
            val node = DataHolder(11, false)
            node.value = value
            (manager.third as DataHolder).next = node
            manager.third = node
        }
        assertEquals("Foo{1, [1, 2]}", manager.toString())
    }
}
