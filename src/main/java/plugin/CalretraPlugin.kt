/*
 * Connects the Dart side to the ad components on Android. On engine attach it binds the
 * "calretra_sdk" method channel to a shared handler, lazily creates the registry singleton, and
 * registers five platform view factories, each with its own view-type number. On activity attach
 * and reattach it stores the activity weakly and passes the application to the SDK initializer,
 * lifecycle tracker and task scheduler. The detach callbacks undo these steps.
 */
package plugin

import core.AdLifecycleTracker
import core.AdTaskScheduler
import core.AdscopeChannelHandler
import core.AdscopeRegistry
import core.SdkInitializer
import holder.ActivityHolder
import platformview.AdViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import java.lang.ref.WeakReference

class CalretraPlugin: FlutterPlugin, ActivityAware {
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    val channelHandler = AdscopeChannelHandler.instance
    // A channel is created only when none is held, so a repeated attach keeps the existing
    // channel; onDetachedFromEngine nulls it so the next attach builds a fresh one.
    if (channelHandler.channel == null) {
      val channel = MethodChannel(flutterPluginBinding.binaryMessenger, "calretra_sdk")
      channelHandler.channel = channel
      channel.setMethodCallHandler(channelHandler)
    }



      // The outer check skips the lock once the registry exists; the inner check under the lock
      // stops two threads that both saw null from each creating an instance.
      if (AdscopeRegistry.instance == null) {
          synchronized(AdscopeRegistry.lock) {
              if (AdscopeRegistry.instance == null) {
                  AdscopeRegistry.instance=AdscopeRegistry()
              }
          }
      }

      // Last argument selects the view type: 0 banner, 1 draw, 2 native, 3 splash, 4 unified
      flutterPluginBinding.platformViewRegistry.registerViewFactory("xyz.calretra.amps/splash_view_id",
          AdViewFactory(flutterPluginBinding.binaryMessenger, StandardMessageCodec.INSTANCE, 3)
      )

      flutterPluginBinding.platformViewRegistry.registerViewFactory("xyz.calretra.amps/native_view_id",
          AdViewFactory(flutterPluginBinding.binaryMessenger, StandardMessageCodec.INSTANCE, 2)
      )

      flutterPluginBinding.platformViewRegistry.registerViewFactory("xyz.calretra.amps/draw_view_id",
          AdViewFactory(flutterPluginBinding.binaryMessenger, StandardMessageCodec.INSTANCE, 1)
      )

      flutterPluginBinding.platformViewRegistry.registerViewFactory("xyz.calretra.amps/unified_view_id",
          AdViewFactory(flutterPluginBinding.binaryMessenger, StandardMessageCodec.INSTANCE, 4)
      )

      flutterPluginBinding.platformViewRegistry.registerViewFactory("xyz.calretra.amps/banner_view_id",
          AdViewFactory(flutterPluginBinding.binaryMessenger, StandardMessageCodec.INSTANCE, 0)
      )



  }

  /**
   * The handler is detached from the channel before the field is cleared, so further Dart calls no
   * longer reach the shared handler.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
      SdkInitializer.getInstance().detach()
      AdLifecycleTracker.getInstance().detach()
      AdTaskScheduler.getInstance().stop()
      val channelHandler = AdscopeChannelHandler.instance
      channelHandler.channel?.setMethodCallHandler(null)
      channelHandler.channel = null
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
      // A weak reference keeps the holder from retaining the activity after it is destroyed.
      ActivityHolder.activityRef = binding.activity?.let { WeakReference(it) }

      // 在 Activity 可用时进行初始化
      // 从 binding 获取 Application Context 并传递给各个组件
      val application = binding.activity.application

      // 初始化 SDK
      SdkInitializer.getInstance().attach(application)

      // 初始化生命周期跟踪器
      AdLifecycleTracker.getInstance().attach(application)

      // 启动广告任务调度器
      AdTaskScheduler.getInstance().start(application)

  }

  /**
   * Only the activity reference is dropped here; the components stay attached because reattach
   * calls attach and start again.
   */
  override fun onDetachedFromActivityForConfigChanges() {
      ActivityHolder.activityRef = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
      ActivityHolder.activityRef = binding.activity?.let { WeakReference(it) }

      // The application object, not the activity, goes to the components, so they hold a context
      // that outlives activity recreation.
      val application = binding.activity.application

      // 重新初始化 SDK（配置变更后）
      SdkInitializer.getInstance().attach(application)

      // 重新初始化生命周期跟踪器
      AdLifecycleTracker.getInstance().attach(application)

      // 重新启动广告任务调度器
      AdTaskScheduler.getInstance().start(application)
  }

  /**
   * Same component teardown as engine detach, but the method channel stays bound.
   */
  override fun onDetachedFromActivity() {
      ActivityHolder.activityRef = null

      // 清理所有组件
      SdkInitializer.getInstance().detach()
      AdLifecycleTracker.getInstance().detach()
      AdTaskScheduler.getInstance().stop()

  }

}
