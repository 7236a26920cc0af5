/*
 * Covers ForwardingCallback in its location, task-completion, reflective construction and
 * subtitle-cue roles. Task tests put the wrapper in a SimpleTask listener queue, where the entry's
 * kind decides which outcomes reach it, and compare what the location receiver and a kind-12
 * completion listener record. Service-status tests send a TaskResult through ServiceStatusRequest
 * and read back what it reported to a MethodChannel.Result. Construction tests check that a
 * Constructor is invoked for kind 25, that a plain Class is allocated without running a
 * constructor, and which message and cause each failure carries.
 */
package app.listener

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import androidx.media3.extractor.text.CuesWithTiming
import app.taskapi.ListenerEntry
import app.taskapi.SimpleTask
import androidx.media3.extractor.text.SubtitleExtractor
import io.flutter.plugin.common.MethodChannel
import java.io.IOException
import location.LocationReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import plugin.FusedLocationSource
import plugin.ServiceStatusRequest
import settings.SettingsResponse
import settings.SettingsResult
import subtitle.CueBuffer
import tasks.CompleteListener
import tasks.TaskResult

@RunWith(RobolectricTestRunner::class)
class ForwardingCallbackTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(LocationManager::class.java)!!

    /**
     * Records locations and error codes in one list, so the tests can check both what was
     * delivered and in what order.
     */
    private class Receiver : LocationReceiver {
        val got = ArrayList<Any?>()
        override fun onLocation(location: Location?) { got.add(location) }
        override fun onError(code: Int) { got.add(code) }
    }

    /**
     * Records successes as their value and errors as "code: message", so the tests compare a
     * single list.
     */
    private class Result : MethodChannel.Result {
        val got = ArrayList<Any?>()
        override fun success(result: Any?) { got.add(result) }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { got.add("$errorCode: $errorMessage") }
        override fun notImplemented() {}
    }

    /**
     * A TaskResult stub whose success flag and result are fixed by the caller.
     */
    private fun task(ok: Boolean, value: Any?) = object : TaskResult<Any?>() {
        override fun isSuccessful() = ok
        override fun getResult() = value
    }

    /**
     * Wraps the recording Result in ServiceStatusRequest, sends the task to it through the kind-0
     * wrapper's onComplete, and returns what was recorded.
     */
    private fun status(task: TaskResult<Any?>) = Result().also { ForwardingCallback(ServiceStatusRequest(it), 0).onComplete(task) }.got

    @Test
    fun queuedAsSuccessOrFailureListenerItGetsTheLocationOrErrorTwo() {
        val receiver = Receiver()
        val completed = ArrayList<Boolean>()
        // Each call builds a new task with the receiver wrapper at the given kind, followed by a
        // kind-12 listener that records every outcome's success flag.
        fun queued(kind: Int) = SimpleTask().apply {
            listenerQueue.add(ListenerEntry(ForwardingCallback(receiver, 0), kind))
            listenerQueue.add(ListenerEntry(CompleteListener<Any?> { completed += it.isSuccessful }, 12))
        }
        val first = Location("gps")
        val second = Location("network")
        queued(14).setResult(first)
        queued(14).setResult(second)
        queued(13).setException(IOException())
        queued(13).setResult(first)
        queued(14).setException(IOException())
        // Kind 14 receives only successful locations and kind 13 only failures, which arrive as
        // error code 2; the other two tasks deliver nothing to the receiver.
        assertEquals(listOf(first, second, 2), receiver.got)
        assertEquals(listOf(true, true, false, true, false), completed)
        // Across all five tasks, exactly one ERROR log is expected under the Geolocator tag.
        assertEquals(listOf(Log.ERROR), ShadowLog.getLogsForTag("Geolocator").map { it.type })
    }

    @Test
    fun kind21RequestsUpdatesWithTheSourceOptions() {
        // Both location permissions and an enabled network provider are needed before the source
        // will register for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val receiver = Receiver()
        val options = FusedLocationSource.Options(LocationManager.NETWORK_PROVIDER, 5000L, 10f)
        // Kind 21 ignores the success value and starts updates with the options' interval of 5000
        // ms and minimum distance of 10 m.
        ForwardingCallback(FusedLocationSource(app, receiver, options), 21).onSuccess("ignored")
        val request = shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).single()
        assertEquals(5000L to 10f, request.intervalMillis to request.minUpdateDistanceMeters)
        val fix = Location(LocationManager.NETWORK_PROVIDER)
        shadowOf(manager).simulateLocation(fix)
        // The simulated fix is delivered through the main looper, so idling it is needed before
        // the receiver sees the location.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, receiver.got.size)
        assertEquals(fix.provider, (receiver.got[0] as Location).provider)
    }

    @Test
    fun serviceStatusIsTrueWhenOneProviderIsUsable() {
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // With GPS off but the network provider on, one usable provider is enough for status true.
        val response = SettingsResponse(SettingsResult(SettingsResult.States(manager)))
        assertEquals(listOf(true), status(task(true, response)))
    }

    @Test
    fun serviceStatusMapsMissingStatesToFalseAndFailuresToErrorThree() {
        // A response with no states is expected to report false, while a failed task or a null
        // response reports the LOCATION_SERVICES_DISABLED error.
        assertEquals(listOf(false), status(task(true, SettingsResponse(SettingsResult(null)))))
        val error = "LOCATION_SERVICES_DISABLED: The location services of the device are disabled."
        assertEquals(listOf(error), status(task(false, SettingsResponse(SettingsResult(null)))))
        assertEquals(listOf(error), status(task(true, null)))
    }

    /**
     * Has only a one-argument constructor, so an instance made without running any constructor has
     * x left at 0.
     */
    class Plain(val x: Int)

    class Throwing { init { throw IllegalStateException("boom") } }

    class Hidden private constructor()

    abstract class Abstract

    /**
     * Returns the RuntimeException thrown by construct, or fails the test; the final throw is
     * never reached because fail throws.
     */
    private fun failure(target: Any, kind: Int): RuntimeException {
        try {
            ForwardingCallback(target, kind).construct()
        } catch (e: RuntimeException) {
            return e
        }
        fail("no exception")
        throw AssertionError()
    }

    @Test
    fun constructionUsesTheConstructorForKind25AndAllocatesOtherwise() {
        // Kind 25 invokes the given no-argument constructor and returns a new empty ArrayList.
        assertEquals(ArrayList<Any>(), ForwardingCallback(ArrayList::class.java.getDeclaredConstructor(), 25).construct())
        assertEquals(0, (ForwardingCallback(Plain::class.java, 0).construct() as Plain).x)
    }

    @Test
    fun constructionFailuresNameTheConstructorOrTypeAndKeepTheCause() {
        val thrown = failure(Throwing::class.java.getDeclaredConstructor(), 25)
        // A throwing constructor is reported by its signature with the original exception as the
        // cause; an abstract class yields InstantiationException, and a private constructor yields
        // IllegalAccessException.
        assertEquals("Failed to invoke constructor 'app.listener.ForwardingCallbackTest\$Throwing()' with no args", thrown.message)
        assertEquals("boom", thrown.cause!!.message)
        assertTrue(failure(Abstract::class.java.getDeclaredConstructor(), 25).cause is InstantiationException)
        val hidden = failure(Hidden::class.java.getDeclaredConstructor(), 25)
        assertTrue(hidden.message!!.startsWith("Unexpected IllegalAccessException occurred"))
        assertTrue(hidden.cause is IllegalAccessException)
        // An interface cannot be allocated, so the message starts with the "Unable to create
        // instance" text and the cause is InstantiationException.
        val allocated = failure(Runnable::class.java, 0)
        assertTrue(allocated.message!!.startsWith("Unable to create instance of interface java.lang.Runnable. Registering"))
        assertTrue(allocated.cause is InstantiationException)
    }

    @Test
    fun cuesGoToTheBufferOrToTheExtractorForKind11() {
        val cues = CuesWithTiming(emptyList<Any>(), 0L, 1L)
        val buffer = CueBuffer()
        val extractor = SubtitleExtractor()
        ForwardingCallback(buffer, 0).accept(cues)
        // With kind 0 the cues go to the CueBuffer; with kind 11 the same instance goes to the
        // SubtitleExtractor.
        ForwardingCallback(extractor, 11).accept(cues)
        assertEquals(listOf(cues), buffer.cues)
        assertSame(cues, extractor.cues.single())
    }
}
