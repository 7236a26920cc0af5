/*
 * Routes callbacks from playback, track selection, location tasks, reflective object creation,
 * view drawing and networking to one stored target object, so one class can serve as the listener
 * for each of those APIs. Each interface method casts target to the type that use expects. It then
 * either calls a method on target or passes target, with the callback arguments, to a static
 * helper of the target's class. Where one method serves two uses, kind picks the branch: one
 * specific value selects a path and any other value takes the else path. Both values are fixed at
 * construction, and a method whose cast does not match target throws.
 */
package app.listener

import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.Surface
import android.view.View
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.media3.common.FlagSet
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.mp4.FragmentedMp4Extractor
import androidx.media3.extractor.mp4.Track
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewStartUpResult
import com.bytedance.sdk.djx.net.k3.Call
import com.bytedance.sdk.djx.net.k3.Request
import com.bytedance.sdk.djx.net.k3.sse.EventSource
import com.bytedance.sdk.djx.net.k3.sse.EventSourceListener
import com.bytedance.sdk.djx.net.k3.sse.EventSources
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.ss.texturerender.VideoSurface
import com.ss.ttvideoengine.TTVideoEngineImpl
import com.ss.ttvideoengine.strategy.StrategyManager
import com.ss.ttvideoengine.strategy.preload.PreloadListener
import com.ss.ttvideoengine.strategy.preload.StrategyPreload
import io.flutter.util.ViewUtils
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import okhttp3.EventListener
import xyz.calretra.amps.tool.material.MaterialManager
import xyz.calretra.amps.tool.util.AMPSVideoUtils
import callback.SuccessCallback
import construct.InstanceAllocator
import construct.InstanceFactory
import errors.ErrorCodes
import location.LocationReceiver
import plugin.FusedLocationSource
import plugin.ServiceStatusRequest
import reflection.ReflectionSupport
import settings.SettingsResponse
import subtitle.CueBuffer
import tasks.CompleteListener
import tasks.FailureListener
import tasks.SuccessListener
import tasks.TaskResult
import transform.Transformer

/**
 * One adapter for many callback interfaces: every method forwards to [target],
 * and [kind] selects the behaviour where several uses share the same method.
 */
class ForwardingCallback(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : EventSource.Factory, ViewUtils.ViewVisitor,
    InputConnectionCompat.OnCommitContentListener, ListenerSet.Event<Any>, ListenerSet.IterationFinishedEvent<Any>,
    Transformer<Any?, Any?>, DefaultTrackSelector.TrackInfo.Factory<Nothing>,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory, BinarySearchSeeker.SeekTimestampConverter, SuccessCallback,
    Consumer<Any?>, WebViewCompat.WebViewStartUpCallback, AccessibilityViewCommand, CanvasCompat.CanvasOperation,
    VideoSurface.OnSetSurfaceListener, PreloadListener, CompleteListener<Any?>, SuccessListener<Any?>,
    FailureListener, EventListener.Factory, InstanceFactory<Any?>, AMPSVideoUtils.VideoFrameCallback {

    /**
     * Reports the failed last-known-location lookup by logging and passing error code 2 to the
     * receiver. The exception is neither logged nor rethrown, so the receiver learns only the
     * code.
     */
    override fun onFailure(e: Exception) {
        val receiver = target as LocationReceiver
        Log.e("Geolocator", "Error trying to get last the last known GPS location")
        receiver.onError(2)
    }

    /**
     * Kind 11 hands the cues and the target extractor to that class's static helper. Any other
     * kind appends the cues to the target buffer, so a buffer target paired with kind 11 fails the
     * cast.
     */
    override fun accept(cues: Any?) {
        when (kind) {
            11 -> SubtitleExtractor.a(target as SubtitleExtractor?, cues as CuesWithTiming?)
            else -> (target as CueBuffer).add(cues as CuesWithTiming?)
        }
    }

    /**
     * Each parsed track is replaced by whatever the target extractor's modifyTrack returns, and
     * both casts are unchecked.
     */
    override fun apply(value: Any?): Any? = (target as FragmentedMp4Extractor).modifyTrack(value as Track?)

    /**
     * Answers the status request once per completion. A failed task or a null settings response
     * yields error code 3; otherwise success carries whether either provider is usable.
     */
    override fun onComplete(task: TaskResult<Any?>) {
        val request = target as ServiceStatusRequest
        if (!task.isSuccessful) {
            request.result.error(ErrorCodes.toCode(3), ErrorCodes.toDescription(3), null)
            return
        }
        val response = task.result as SettingsResponse?
        if (response != null) {
            val states = response.result.states
            // Missing states count as unusable. For example, gpsUsable false and networkUsable
            // true gives success(true), while null states give success(false) rather than an
            // error.
            val gpsUsable = states != null && states.gpsUsable
            val networkUsable = states != null && states.networkUsable
            val usable = gpsUsable || networkUsable
            request.result.success(usable)
            return
        }
        request.result.error(ErrorCodes.toCode(3), ErrorCodes.toDescription(3), null)
    }

    /**
     * Kind 25 treats target as a no-argument Constructor; any other kind treats target as a Class
     * and allocates it without running a constructor.
     */
    override fun construct(): Any? {
        when (kind) {
            25 -> {
                val constructor = target as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionSupport.describeConstructor(constructor) +
                            "' with no args", e
                    )
                } catch (e: InvocationTargetException) {
                    // Wraps the cause rather than the wrapper, so the exception thrown inside the
                    // constructor is the one the caller sees.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionSupport.describeConstructor(constructor) +
                            "' with no args", e.cause
                    )
                } catch (e: IllegalAccessException) {
                    ReflectionSupport.recordAccess
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
            else -> {
                val type = target as Class<*>
                try {
                    // Any failure here, checked or not, is rewrapped with a message that names the
                    // type and suggests registering a creator or adding a no-args constructor.
                    return InstanceAllocator.shared.allocate(type)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of " + type +
                            ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
        }
    }

    /**
     * The helper's list is cast to List<Nothing> without any runtime element check, to match the
     * factory's declared type parameter.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(rendererIndex: Int, group: TrackGroup, support: IntArray): List<Nothing> =
        DefaultTrackSelector.a(target as DefaultTrackSelector.Parameters?, rendererIndex, group, support) as List<Nothing>

    /**
     * Passes each adaptive definition, together with the target factory, to a static helper on the
     * random selection factory class.
     */
    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection =
        RandomTrackSelection.Factory.a(target as RandomTrackSelection.Factory?, definition)

    /**
     * Kind 3 passes target as Tracks with the listener to a static helper. Any other kind treats
     * target as MediaMetadata, so target must match the kind chosen at construction.
     */
    override fun invoke(listener: Any) {
        when (kind) {
            3 -> SimpleBasePlayer.d(target as Tracks?, listener as Player.Listener)
            else -> SimpleBasePlayer.F(target as MediaMetadata?, listener as Player.Listener)
        }
    }

    /**
     * Every new event source is built over the same target call factory, so all sources share its
     * configuration.
     */
    override fun newEventSource(request: Request, listener: EventSourceListener): EventSource =
        EventSources.a(target as Call.Factory?, request, listener)

    /**
     * Returns the static helper's answer for the commit, with target cast to the receiving view.
     */
    override fun onCommitContent(info: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean =
        InputConnectionCompat.a(target as View?, info, flags, opts)

    /**
     * Passes each decoded frame, which may be null, with the target manager to a static helper.
     */
    override fun onFrameDecoded(bitmap: Bitmap?) {
        MaterialManager.b(target as MaterialManager?, bitmap)
    }

    /**
     * Kind 18 routes the code and message to the strategy manager helper; every other kind routes
     * them to the preload helper.
     */
    override fun onResult(code: Int, message: String?) {
        when (kind) {
            18 -> StrategyManager.e(target as StrategyManager?, code, message)
            else -> StrategyPreload.a(target as StrategyPreload?, code, message)
        }
    }

    /**
     * The returned Int comes straight from the engine's static helper; nothing here checks or
     * alters it.
     */
    override fun onSetSurface(surface: VideoSurface?, rawSurface: Surface?): Int =
        TTVideoEngineImpl.g(target as TTVideoEngineImpl?, surface, rawSurface)

    /**
     * Target is itself a start-up callback, and it is passed with the result to a static helper.
     */
    override fun onSuccess(result: WebViewStartUpResult) {
        WebViewCompat.c(target as WebViewCompat.WebViewStartUpCallback?, result)
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean =
        BottomSheetDragHandleView.a(target as BottomSheetDragHandleView?, view, arguments)

    /**
     * Kind 15 draws through the maskable layout helper. Other kinds draw through the navigation
     * view helper, each with target cast to the matching view.
     */
    override fun run(canvas: Canvas) {
        when (kind) {
            15 -> MaskableFrameLayout.b(target as MaskableFrameLayout?, canvas)
            else -> NavigationView.a(target as NavigationView?, canvas)
        }
    }

    /**
     * Converts a seek time in microseconds to a sample number using the target stream metadata, so
     * the binary search works over sample positions.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long = (target as FlacStreamMetadata).getSampleNumber(timeUs)

    /**
     * Ignores the call and returns the same target listener every time, so one listener receives
     * events from all calls.
     */
    override fun create(call: okhttp3.Call): EventListener = target as EventListener

    /**
     * Passes each listener, with the event flags, to a static helper of the target player.
     */
    override fun invoke(listener: Any, flags: FlagSet) {
        SimpleBasePlayer.s(target as SimpleBasePlayer?, listener as Player.Listener, flags)
    }

    /**
     * Kind 21 ignores value and starts updates with the source's own stored options. Any other
     * kind passes value, as a possibly null Location, to the receiver.
     */
    override fun onSuccess(value: Any?) {
        when (kind) {
            21 -> {
                val source = target as FusedLocationSource
                source.requestUpdates(source.options)
            }
            else -> (target as LocationReceiver).onLocation(value as Location?)
        }
    }

    /**
     * Target is an array of classes here, and the Boolean result comes from the static helper
     * applied to the visited view.
     */
    override fun run(view: View): Boolean = ViewUtils.b(target as Array<Class<*>>?, view)
}
