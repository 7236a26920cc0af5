/*
 * Exercises TaskRunner, which picks a behavior from an integer kind (or, for alog uploads, from a
 * request, crash type and directory) and applies it to a payload and a target, with one test per
 * group of kinds under Robolectric. Side effects are observed through doubles: a loopback HTTP
 * server records upload bodies, a main-looper Handler subclass records messages instead of
 * delivering them, and shadows of the application, package manager and looper expose started
 * activities, services, toasts and posted work. Work posted to the main thread only runs when a
 * test idles the looper, so assertions come after idle(). SdkInitializer is detached after every
 * test because some tests attach it.
 */
package app.task

import android.accounts.*
import android.app.*
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.*
import android.view.View
import android.widget.FrameLayout
import app.account.AccountDataStore
import app.apiclient.ApiClient
import app.apimanager.*
import app.availability.*
import app.callbacks.CallbackAdapter
import app.common.*
import app.components.*
import app.coroutines.HandlerDispatcher
import app.dispatch.BoundedDispatcher
import app.download.*
import app.downloadevent.DownloadEvent
import app.holder.DataHolder
import app.identifier.IdentifierCallback
import app.insight.*
import app.monitor.*
import app.oaid.OaidProvider
import app.serviceinternal.*
import app.signin.SignInResult
import app.taskapi.*
import app.vendor.VendorIdHelper
import com.apm.insight.*
import com.bytedance.framwork.core.apm.SDKMonitor
import com.google.android.gms.common.api.GoogleApiActivity
import com.ss.android.socialbase.downloader.e.dl
import com.ss.android.socialbase.downloader.z.z_2
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.*
import model.DownloadModel
import org.json.JSONObject
import org.junit.Assert.*
import core.SdkInitializer
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.*
import java.net.InetSocketAddress
import java.util.concurrent.*
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @After
    fun detach() = SdkInitializer.getInstance().detach()
    /**
     * Runs every main-looper task due at the current paused clock; delayed tasks stay queued,
     * which delayOnHandlerDispatcher relies on.
     */
    private val idle = { shadowOf(Looper.getMainLooper()).idle() }
    private fun run(kind: Int, payload: Any?, target: Any?) = TaskRunner(kind, payload, target).run()
    /**
     * createTempFile reserves a unique name; deleting the file and calling mkdirs turns that name
     * into an empty directory.
     */
    private fun dir() = File.createTempFile("task", "").apply { delete(); mkdirs() }

    /** Loopback server: answers each POST with the next code. */
    private fun server(bodies: MutableList<String>, vararg codes: Int): String {
        // Port 0 asks the OS for a free loopback port, and the returned URL reads it back from the
        // bound address.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The body is appended before the status is chosen, so the n-th request gets codes[n-1]:
        // with codes 200, 500 the first POST gets 200 and the second 500, and a third would index
        // past the array inside the handler. Content length -1 sends headers with no body.
        s.createContext("/") { bodies += it.requestBody.readBytes().decodeToString(); it.sendResponseHeaders(codes[bodies.size - 1], -1); it.close() }
        s.start()
        return "http://127.0.0.1:${s.address.port}/"
    }

    /**
     * Handler's sendMessage, sendEmptyMessage and delayed variants all end in sendMessageAtTime,
     * so overriding it captures each message's what and obj; returning true without enqueueing
     * means handleMessage never runs.
     */
    private class Messages : Handler(Looper.getMainLooper()) {
        val got = mutableListOf<Pair<Int, Any?>>()
        /**
         * Status code per recorded message, null where obj is not a ConnectionStatus, so tests can
         * assert codes in send order.
         */
        val codes get() = got.map { (it.second as? ConnectionStatus)?.statusCode }
        override fun sendMessageAtTime(m: Message, t: Long): Boolean { got += m.what to m.obj; return true }
    }

    /**
     * Kind 0 reports a finished future to a ResultCallback: the value on success, the failure
     * otherwise.
     */
    @Test
    fun futureCallback() {
        val calls = mutableListOf<Any?>()
        val cb = object : ResultCallback {
            override fun onSuccess(v: Any?) { calls += v }
            override fun onFailure(t: Throwable) { calls += t }
            override fun toString() = "cb"
        }
        val e = IOException()
        run(0, TrustedBaseFuture<String>().apply { set("ok") }, cb)
        run(0, TrustedBaseFuture<String>().apply { setException(e) }, cb)
        // get() on this CompletableFuture would raise ExecutionException, yet the callback
        // receives e itself, so the cause is passed on rather than the wrapper.
        run(0, CompletableFuture<String>().apply { completeExceptionally(e) }, cb)
        // A cancelled FutureTask reaches onFailure as a CancellationException.
        run(0, FutureTask<String> { "x" }.apply { cancel(false) }, cb)
        assertEquals("ok", calls[0]); assertSame(e, calls[1]); assertSame(e, calls[2])
        assertTrue(calls[3] is CancellationException)
        // toString wraps the target's own toString, which is why cb overrides it.
        assertEquals("TaskRunner{cb}", TaskRunner(0, null, cb).toString())
    }

    @Test
    fun alogUploadAndProcessing() {
        val bodies = mutableListOf<String>()
        g_2.g.alogUploadUrl = server(bodies, 200, 500)
        val log = File(dir(), "1.alog").apply { writeText("alog-bytes") }
        val req = AlogUploadRequest().apply { appId = "1128"; deviceId = "d1"; processName = "main"; files = listOf(log) }
        val done = dir(); val failed = dir()
        // Each run gets its own directory argument so the two outcomes can be told apart
        // afterwards.
        TaskRunner(req, CrashType.NATIVE, done.path).run()
        TaskRunner(req, CrashType.NATIVE, failed.path).run()
        req.deviceId = ""
        // With an empty device id no request is sent: bodies stays at two, and the server has no
        // third code to give.
        TaskRunner(req, CrashType.NATIVE, failed.path).run()
        assertEquals(2, bodies.size); assertTrue(bodies[0].contains("d1") && bodies[0].contains("alog-bytes"))
        // After the 200 reply the directory passed in is removed; after the 500 reply it is kept.
        assertFalse(done.exists()); assertTrue(failed.exists())
        var files: List<File>? = null
        // Kind 10 lists the directory's files into AlogProcessCallback; the only file is the log.
        run(10, log.parent, AlogProcessCallback { files = it })
        assertEquals(listOf(log), files)
    }

    @Test
    fun monitorFlushSkipsUnnamed() {
        val calls = mutableListOf<String>()
        val monitor = object : SDKMonitor() {
            override fun monitorService(n: String, s: Int, a: JSONObject?, b: JSONObject?, c: JSONObject?, d: JSONObject?, e: JSONObject?) { calls += n }
            override fun monitorCommonLogInternal(t: String, d: JSONObject?, e: JSONObject?) { calls += t }
            override fun monitorSLA(d: Long, s: Long, u: String, i: String?, t: String?, st: Int, e: JSONObject?) { calls += u }
        }
        val logs = PendingMonitorLogs()
        // The unnamed ServiceLog and the null entries are skipped.
        logs.serviceLogs += listOf(ServiceLog().apply { serviceName = "svc" }, ServiceLog(), null)
        logs.commonLogs += listOf(CommonLog().apply { logType = "common" }, null)
        logs.slaLogs += SlaLog().apply { url = "sla" }
        // Running twice still yields each name once, so a flush drains the pending lists and the
        // second run finds nothing.
        repeat(2) { run(9, monitor, logs) }
        assertEquals(listOf("svc", "common", "sla"), calls)
    }

    @Test
    fun logWatcherReplacesPrevious() {
        g_2.a = ctx
        val d = dir()
        val first = mutableListOf<String>(); val second = mutableListOf<String>()
        // Kind 15 watches a directory; registering a second callback for the same path replaces
        // the first.
        run(15, d.path, com.apm.insight.d { first += it })
        run(15, d.path, com.apm.insight.d { second += it })
        File(d, "new.log").createNewFile()
        // The watcher reports on its own thread, so the test polls for up to 100 × 50 ms = 5 s
        // instead of idling the looper.
        for (i in 0 until 100) if (second.isEmpty()) Thread.sleep(50)
        assertEquals(listOf(File(d, "new.log").path), second); assertTrue(first.isEmpty())
    }

    @Test
    fun viewAndBitmap() {
        val parent = FrameLayout(ctx); val view = View(ctx)
        // Kind 2 adds the target's view to the payload as a child.
        run(2, parent, ViewAttacher(view))
        assertSame(view, parent.getChildAt(0))
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        var got: Bitmap? = null
        // Kind 27 hands the payload bitmap to the task's callback.
        run(27, bitmap, ImageLoadTask(null, "u") { got = it })
        assertSame(bitmap, got)
    }

    @Test
    fun deviceIdByManufacturerOrder() {
        // Any bindService gets this binder; each transaction replies with no exception and "oaid-"
        // plus the transaction code, so the collected ids show which code each path used.
        shadowOf(ctx).setComponentNameAndServiceForBindService(null, object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = true.also { reply!!.writeNoException(); reply.writeString("oaid-$code") }
        })
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply { packageName = "com.samsung.android.deviceidservice" })
        val ids = mutableListOf<String?>()
        val provider = OaidProvider().apply { callback = IdentifierCallback { ids += it } }
        // samsung yields oaid-1 and Coolpad oaid-2; idle() delivers results posted to the main
        // thread.
        for (maker in listOf("samsung", "Coolpad")) { ShadowBuild.setManufacturer(maker); run(3, ctx, provider); idle() }
        // An SSUI Samsung takes the MSA lookup (code 3), which waits for its binder.
        ShadowBuild.setManufacturer("samsung"); ShadowSystemProperties.override("ro.ssui.product", "ssui")
        // The call blocks waiting for the binder, so it runs on a worker while the main thread
        // keeps idling the looper, for up to 500 × 10 ms.
        val worker = Thread { run(3, ctx, provider) }.apply { start() }
        for (i in 0 until 500) if (worker.isAlive) { idle(); Thread.sleep(10) }
        assertEquals(listOf("oaid-1", "oaid-2", "oaid-3"), ids)
    }

    private class Client(val signIn: Boolean, val refuse: Boolean = false) : ApiClient {
        val calls = mutableListOf<Any?>()
        override fun requiresSignIn() = signIn
        /**
         * refuse makes getRemoteService throw SecurityException; otherwise the accessor and scopes
         * it is called with are recorded.
         */
        override fun getRemoteService(a: AccountAccessor?, s: MutableSet<Any?>?) { if (refuse) throw SecurityException(); calls += a; calls += s }
        override fun getSignInScopes(): MutableSet<Any?> = mutableSetOf("scope")
        override fun disconnect(reason: String) { calls += reason }
        override fun disconnect() { calls += "disconnect" }
    }

    private fun handler(client: ApiClient, messages: Messages) = ConnectionCallbackHandler().apply {
        this.client = client; manager = ApiManager(messages); apiKey = "key"
        // Registers a connection under the same key as apiKey, so lookups by the handler's key
        // succeed until a test changes apiKey.
        manager.clients["key"] = ClientConnection(manager, 7)
    }

    @Test
    fun connectedClient() {
        val messages = Messages()
        val plain = Client(false); val refusing = Client(false, refuse = true)
        // Kind 4 with status 0: a client not requiring sign-in is asked for its service with a
        // null accessor and its sign-in scopes.
        run(4, ConnectionStatus(0), handler(plain, messages))
        run(4, ConnectionStatus(0), handler(refusing, messages))
        assertEquals(listOf(null, setOf("scope")), plain.calls)
        // A SecurityException from the service request leads to disconnect with this reason
        // instead of escaping.
        assertEquals(listOf("Failed to get service from broker."), refusing.calls)
        run(4, ConnectionStatus(7), handler(plain, messages))
        // Same status, but apiKey no longer matches any registered connection.
        run(4, ConnectionStatus(7), handler(plain, messages).apply { apiKey = "gone" })
        // Over all four kind-4 runs exactly two messages were recorded, with status codes 10 then
        // 7.
        assertEquals(listOf(10, 7), messages.codes)
        val notified = mutableListOf<Any>()
        // Kind 5 passes the container's listener to the notifier only when it is not null.
        for (l in listOf(null, "l")) run(5, ListenerContainer().apply { listener = l }, ListenerNotifier { notified += it })
        assertEquals(listOf("l"), notified)
    }

    @Test
    fun signInResult() {
        val messages = Messages()
        val client = Client(true)
        // connected = true so sign-in results are applied to an already connected callback
        // handler.
        val callbacks = handler(client, messages).apply { connected = true }
        val accessor = object : AccountAccessorStub() {}
        fun signIn(code: Int, resolve: Int, scopes: Set<Any?>?) = run(6, SignInResult().apply {
            status = ConnectionStatus(code)
            resolveResult = ResolveAccountResult().apply { status = ConnectionStatus(resolve); accessorBinder = accessor }
        }, SignInHandler().apply { callbackHandler = callbacks; requiredScopes = scopes; signInClient = client })
        // Both statuses 0 with scopes: the accessor is stored on the callbacks, the service is
        // requested with it and the required scopes, and the sign-in client is disconnected.
        signIn(0, 0, setOf("s"))
        assertSame(accessor, callbacks.accountAccessor)
        assertEquals(listOf(accessor, setOf("s"), "disconnect"), client.calls)
        // Null scopes, a resolve status of 8 and a sign-in status of 5 each post one message, with
        // codes 4, 8 and 5.
        signIn(0, 0, null); signIn(0, 8, setOf("s")); signIn(5, 0, setOf("s"))
        assertEquals(listOf(4, 8, 5), messages.codes)
        // The sign-in client is disconnected on each of the four results, success or not.
        assertEquals(4, client.calls.count { it == "disconnect" })
    }

    /**
     * Activity that also implements LifecycleHost, as the resolver's host field needs.
     */
    class Host : Activity(), LifecycleHost

    @Test
    fun connectionFailure() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val messages = Messages()
        val resolver = ConnectionErrorResolver().apply { host = activity; manager = ApiManager(messages) }
        // Kind 7 resolves a failed connection for client id 3 against the resolver's host.
        fun fail(status: ConnectionStatus) = run(7, FailedConnection(status, 3), resolver)
        fail(ConnectionStatus(13))
        // Before started is set, a failure is neither resolved nor posted.
        assertTrue(messages.got.isEmpty())
        resolver.started = true
        // A status carrying a PendingIntent is resolved by starting GoogleApiActivity for result,
        // with the failing client id as an extra and request code 1.
        fail(ConnectionStatus(4, PendingIntent.getActivity(ctx, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GoogleApiActivity::class.java.name, started.intent.component!!.className)
        assertEquals(3, started.intent.getIntExtra("failing_client_id", 0)); assertEquals(1, started.requestCode)
        fail(ConnectionStatus(2))
        // Status 2 shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        fail(ConnectionStatus(18))
        // Status 18 leaves no broadcast receiver registered.
        assertTrue(shadowOf(ctx).registeredReceivers.isEmpty())
        fail(ConnectionStatus(13))
        // In total two messages were recorded: what 3 with no ConnectionStatus, then what 5 with
        // status 13.
        assertEquals(listOf(3 to null, 5 to 13), messages.got.map { it.first } zip messages.codes)
    }

    @Test
    fun messagingTopic() {
        // Kind 8 gives TopicManager's singleton the service's context.
        run(8, app.messaging.MessageEvent().apply { topic = "a.b" }, app.messaging.MessageService().apply { context = ctx })
        assertSame(ctx, app.topics.TopicManager.getInstance(null).context)
    }

    @Test
    fun continuationsAndListeners() {
        val seen = mutableListOf<Any?>()
        // Builds a continuation appending "!" to the antecedent's result, queues it on the
        // antecedent, and hangs complete (12), success (14) and failure (13) listeners on the
        // continuation's task, plus an entry with a null listener.
        fun dependent(antecedent: SimpleTask) = ContinuationTask { it.result.toString() + "!" }.also { c ->
            antecedent.listenerQueue.add(c)
            for ((l, kind) in listOf(tasks.CompleteListener<Any?> { seen += "complete" } to 12, tasks.SuccessListener<Any?> { seen += it } to 14, tasks.FailureListener { seen += it } to 13, null to 12))
                c.task.listenerQueue.add(ListenerEntry(l, kind))
        }
        val e = IOException()
        val ok = SimpleTask(); val okNext = dependent(ok)
        val failed = SimpleTask(); val failedNext = dependent(failed)
        val canceled = SimpleTask().apply { canceled = true }; val canceledNext = dependent(canceled)
        // Setting a result or exception runs the queued continuation; the cancelled task is driven
        // directly with kind 11.
        ok.setResult("x"); failed.setException(e); run(11, canceled, canceledNext)
        assertEquals("x!", okNext.task.result); assertSame(e, failedNext.task.exception)
        // A cancelled antecedent leaves the continuation's task both cancelled and complete.
        assertTrue(canceledNext.task.canceled && canceledNext.task.complete)
        // Per chain, complete fires first, then success with the result or failure with the
        // exception; the cancelled chain only gets complete, and the null-listener entry adds
        // nothing.
        assertEquals(listOf("complete", "x!", "complete", e, "complete"), seen)
    }

    @Test
    fun downloads() {
        SdkInitializer.getInstance().attach(ctx)
        // Kind 16 shows a toast for a payload built from an empty JSON object.
        run(16, com.ss.android.socialbase.downloader.i.z_2(JSONObject()), DownloadEvent())
        assertEquals("\u60a8\u7684\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u540e\u518d\u8bd5", ShadowToast.getTextOfLatestToast())
        val file = File(dir(), "apk").apply { writeText("abc") }
        // Kind 17 stores a digest of the file's contents in preferences, keyed by the model id as
        // a string.
        run(17, file.path, DownloadModel().apply { id = 42 })
        // A missing file stores nothing, so only key 42 appears.
        run(17, file.path + "-missing", DownloadModel().apply { id = 43 })
        assertEquals(mapOf("42" to "900150983cd24fb0d6963f7d28e17f72"), ctx.getSharedPreferences("sp_ttdownloader_md5", 0).all)
        // Kind 24 starts a service with the payload string as its action.
        run(24, ctx, "a")
        assertEquals("a", shadowOf(ctx).nextStartedService.action)
        val downloader = com.ss.android.socialbase.downloader.downloader.e.g(ctx)
        val paused = dl(-5, false)
        // Downloads 7 and 8 are registered with different statuses.
        downloader.z(7, paused); downloader.z(8, dl(-2, false))
        val holder = DataHolder(11, false).apply { value = arrayListOf(7, 8, 9) }
        // Kind 26 goes through the holder's ids 7, 8, 9: only 7 is resumed, 9 is unknown to the
        // downloader, and the list is emptied.
        run(26, ctx, RetryContext().apply { this.holder = holder })
        assertEquals(listOf(paused), downloader.resumed); assertTrue((holder.value as List<*>).isEmpty())
        val during = mutableListOf<Boolean>()
        // The replacement list records each model's dispatching flag when added and throws for id
        // 3, so id 3 never joins started.
        downloader.started = object : CopyOnWriteArrayList<Any>() {
            override fun add(element: Any) = (element as DownloadModel).let { during += it.dispatching; check(it.id != 3L); super.add(it) }
        }
        val models = (1L..3L).map { DownloadModel().apply { id = it } }
        val helper = VendorIdHelper()
        // Kind 18 starts the starter's model through the given VendorIdHelper.
        run(18, DownloadStarter(DownloadDispatcher(), models[0]), helper)
        run(18, DownloadStarter(DownloadDispatcher(), models[2]), helper)
        for (model in models.drop(1)) run(18, DownloadStarter(DownloadDispatcher(), model), VendorIdHelper())
        // Only ids 1 and 2 end up started.
        assertEquals(models.take(2), downloader.started)
        // Three adds were attempted, each while the model was flagged dispatching, and the flag is
        // cleared on every model afterwards, including the one whose add threw.
        assertEquals(listOf(true, true, true), during); assertTrue(models.none { it.dispatching })
    }

    @Test
    fun appLinkCheck() {
        SdkInitializer.getInstance().attach(ctx)
        shadowOf(ctx.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo(ctx.packageName, Process.myPid(), null).apply { importance = 400 }))
        val results = mutableListOf<Boolean>()
        // Forwards each Boolean result into results.
        val sink = CallbackAdapter(0, java.util.function.Consumer<Boolean> { results += it }, null)
        // Switch absent, then on with the app staying in the background until it comes back.
        run(22, DownloadModel(), sink)
        val model = DownloadModel().apply { settings = JSONObject().put("app_link_opt_switch", 1) }
        // With app_link_opt_switch set to 1 the check reports false while the app is in the
        // background, and waits.
        run(22, model, sink)
        z_2.z().setForeground(true)
        // Three results: false without the switch, false with it while backgrounded, and true once
        // foreground is set; the model is marked as opened.
        assertEquals(listOf(false, false, true), results); assertTrue(model.appLinkOpened)
        assertEquals(10, app.applink.AppLinkChecker.checkState)
    }

    @Test
    fun activitiesAndAccountData() {
        val intent = Intent(ctx, Host::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Kind 20 starts the intent from the given context.
        run(20, ctx, intent)
        assertTrue(intent.filterEquals(shadowOf(ctx).nextStartedActivity))
        val jump = Robolectric.buildActivity(com.ss.android.downloadlib.activity.JumpKllkActivity::class.java).get()
        // Kind 21 starts it from the given activity instead.
        run(21, jump, intent)
        assertTrue(intent.filterEquals(shadowOf(jump).nextStartedActivity))
        val store = AccountDataStore().apply { accountManager = AccountManager.get(ctx); pendingUserData["k"] = "v" }
        // With no account the pending user data is kept.
        run(28, null, store)
        assertEquals(1, store.pendingUserData.size)
        val account = Account("a", "t")
        // With an account each pending entry is written as user data and the pending map is
        // emptied.
        run(28, account, store)
        assertEquals("v", store.accountManager.getUserData(account, "k")); assertTrue(store.pendingUserData.isEmpty())
    }

    @OptIn(DelicateCoroutinesApi::class)
    @Test
    fun delayOnHandlerDispatcher() {
        var done = false
        // The coroutine's delay is scheduled through the dispatcher's handler on the paused main
        // looper.
        GlobalScope.launch(HandlerDispatcher(Handler(Looper.getMainLooper()))) { delay(500); done = true }
        // idle() only runs what is due now, so the 500 ms delay has not elapsed.
        idle(); assertFalse(done)
        // Advancing the looper clock by 500 ms makes the delayed resume due and runs it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertTrue(done)
    }

    @Test
    fun workerYieldsAfter16Tasks() {
        val dispatched = mutableListOf<Runnable>()
        val inner = object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) { dispatched += block }
        }
        // Parallelism 1: the 20 tasks are queued and a single worker is handed to inner.
        val bounded = BoundedDispatcher(inner, 1)
        val ran = mutableListOf<Int>()
        // Task 2 throws; later tasks still run.
        for (i in 1..20) bounded.dispatch(kotlin.coroutines.EmptyCoroutineContext, Runnable { ran += i; if (i == 2) error("task") })
        // One worker pass runs 16 tasks (1..16), then re-dispatches itself and returns.
        dispatched.removeAt(0).run()
        assertEquals((1..16).toList(), ran)
        (dispatched.single() as TaskRunner).run()
        // The second pass runs 17..20; single() leaves the worker in the list, so a size of 1
        // means nothing further was dispatched once the queue was empty.
        assertEquals((1..20).toList(), ran); assertEquals(1, dispatched.size)
    }

    @Test
    fun eventUpload() {
        val bodies = mutableListOf<String>()
        val messages = Messages()
        val sender = EventSender(EventUploader(server(bodies, 200, 503)), messages)
        sender.session.id = "s1"; sender.headerSource.header.put("aid", 1128)
        val events = listOf(TrackedEvent().apply { name = "click" }, BaseEvent().apply { name = "other" })
        sender.getStorage().eventStore.events += events
        // Kind 99 uploads the listed events with the header source's header and the session id.
        run(99, events, sender)
        val body = JSONObject(bodies[0]); val packed = body.getJSONArray("events")
        assertEquals(1128, body.getJSONObject("header").getInt("aid")); assertEquals("s1", body.getString("session_id"))
        // Only the TrackedEvent is packed; the plain BaseEvent is left out.
        assertEquals(1, packed.length()); assertEquals("click", packed.getJSONObject(0).getString("event"))
        // On success the stored events are removed and no failure time is recorded.
        assertTrue(sender.getStorage().eventStore.events.isEmpty()); assertEquals(0L, sender.lastUploadFailTime)
        // Kind -1 records a failure time and posts message 8 with the same event list.
        run(-1, events, sender)
        assertTrue(sender.lastUploadFailTime > 0); assertEquals(listOf(8 to events), messages.got)
    }
}
