/*
 * Starts a drama SDK that is reached only through reflection and builds its drama-home page as an
 * AndroidX Fragment for a Flutter plugin. ensureStarted locates DJXSdk, builds an optional config,
 * then calls init and start, and records the outcome in the shared volatile flags. createFragment
 * reads those flags, starts the SDK on demand, and assembles the detail config, the home params
 * and the widget factory. It then unwraps whatever createDramaHome returns into a Fragment. Every
 * SDK call goes through the helpers below, which try several class and method names, convert
 * arguments and absorb failures. The reward and unlock helpers report results back to SDK callback
 * objects.
 */
package bridge.csjdrama

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import dalvik.system.DexFile
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap

/**
 * A process-wide singleton, so the start flags, the activity references and the class cache are
 * shared by every caller.
 */
object DramaBridge {
    private const val TAG = "CsjDramaBridge"
    /**
     * Passed unchanged as the second argument to DJXDramaDetailConfig.obtain and to the
     * DJXDramaUnlockInfo constructor.
     */
    private const val UNLOCK_TYPE_SPECIFIC = 3

    @Volatile
    var channel: MethodChannel? = null

    /**
     * Holds the settings from the last ensureStarted call that reached the SDK. createFragment
     * reuses them when it has to start the SDK itself.
     */
    @Volatile
    var settings: SdkSettings? = null

    /**
     * Set to true only once DJXSdk.isStartSuccess has returned true. After that, ensureStarted
     * skips init and start and just updates the settings.
     */
    @Volatile
    var started = false

    /**
     * True when init and start ran without a recorded error but the SDK did not yet report
     * success. While it stays true, a later ensureStarted call does not run init and start again.
     */
    @Volatile
    var pendingStart = false

    /**
     * Cleared in a finally block before the synchronized lock is released. Only a re-entrant call
     * on the same thread can see it as true.
     */
    @Volatile
    var starting = false

    /**
     * A message here makes ensureStarted report failure, and makes createFragment throw it instead
     * of the "still starting" exception.
     */
    @Volatile
    var startError: String? = null

    @Volatile
    var sdkReady = false

    @Volatile
    var sdkInitDone = false

    /**
     * Weak references keep the bridge from holding activities alive. findActivity tries
     * currentActivity first and fallbackActivity last.
     */
    @Volatile
    var fallbackActivity: WeakReference<Activity>? = null

    @Volatile
    var currentActivity: WeakReference<Activity>? = null

    /**
     * Keyed by simple name plus the candidate list. Only classes that were found are stored, so a
     * lookup that fails is retried, dex scan included, every time.
     */
    val classCache = ConcurrentHashMap<String, Class<*>?>()
    val lookupCache = ConcurrentHashMap<String, Any>()

    /**
     * Returns success with a null message once the SDK is started. It returns success with a
     * "starting" message while start is pending, and failure with a message on any error or thrown
     * exception.
     */
    @Synchronized
    fun ensureStarted(activity: FragmentActivity, sdkSettings: SdkSettings): StartResult {
        // On an already started SDK, only the settings and the personal-recommend flag are
        // refreshed.
        if (started) {
            settings = sdkSettings
            applyPersonalRecommend(sdkSettings.personalRecommend)
            return StartResult(true, null)
        }

        if (starting) {
            return StartResult(false, "短剧 SDK 正在启动")
        }

        starting = true
        try {
            // A blank assetName falls back to the default asset name. The SDK receives
            // effectiveSettings, while the pending shortcut below stores the caller's settings as
            // given.
            val effectiveSettings = sdkSettings.copy(
                assetName = sdkSettings.assetName.ifBlank { "csj_drama_sdk_setting.json" }
            )
            // Runs before the pending shortcut, so a missing asset still fails a call made while
            // start is pending.
            checkConfigAsset(activity, effectiveSettings.assetName)

            val sdkClass = findClass(
                activity,
                "DJXSdk",
                listOf(
                    "com.bytedance.sdk.DJX.DJXSdk",
                    "com.bytedance.sdk.djx.DJXSdk",
                    "com.bytedance.sdk.openadsdk.djx.DJXSdk",
                    "com.bytedance.pangrowth.djx.DJXSdk",
                ),
            ) ?: throw IllegalStateException("穿山甲短剧 SDK 未接入，找不到类：DJXSdk")

            // A start is still pending, so init and start are not called a second time.
            if (pendingStart && startError == null) {
                settings = sdkSettings
                applyPersonalRecommend(sdkSettings.personalRecommend)
                return StartResult(true, "短剧 SDK 正在启动")
            }

            val sdkConfig = buildSdkConfig(activity, effectiveSettings)
            // Cleared before init, so any message found after start belongs to this attempt.
            startError = null

            callInit(activity.application, sdkClass, effectiveSettings.assetName, sdkConfig)
            callStart(sdkClass)
            applyPersonalRecommend(effectiveSettings.personalRecommend)

            // The comparison with true treats null as not started. invokeStatic returns null when
            // the method is missing or every overload throws.
            started = invokeStatic(sdkClass, "isStartSuccess", emptyList()) == true
            pendingStart = !started && startError == null
            settings = effectiveSettings

            if (started) {
                return StartResult(true, null)
            }

            val delayed = startError
            if (delayed != null) {
                return StartResult(false, delayed)
            }
            // No success and no error: the caller is told the SDK is starting. success is true
            // even though it is not usable yet.
            return StartResult(true, "短剧 SDK 正在启动")
        } catch (error: Throwable) {
            val message = error.message ?: error.javaClass.simpleName
            Log.e(TAG, "ensureStarted failed: $message", error)
            return StartResult(false, message)
        } finally {
            starting = false
        }
    }

    /**
     * Throws StartingException while the SDK is still starting, and IllegalStateException for
     * every other failure to start or build the page.
     */
    fun createFragment(activity: FragmentActivity, options: DramaOptions): Fragment {
        if (!started) {
            // These defaults are used only when ensureStarted has never stored settings.
            val startSettings = settings ?: SdkSettings(
                assetName = "csj_drama_sdk_setting.json",
                personalRecommend = true,
                canUsePhoneState = false,
                canUseWriteExternal = false,
                canUseLocation = false,
            )
            val startResult = ensureStarted(activity, startSettings)
            if (!startResult.success) {
                throw IllegalStateException(startResult.message ?: "短剧 SDK 未启动")
            }
        }

        val sdkClass = findClass(
            activity,
            "DJXSdk",
            listOf(
                "com.bytedance.sdk.DJX.DJXSdk",
                "com.bytedance.sdk.djx.DJXSdk",
                "com.bytedance.sdk.openadsdk.djx.DJXSdk",
                "com.bytedance.pangrowth.djx.DJXSdk",
            ),
        ) ?: throw IllegalStateException("穿山甲短剧 SDK 未接入，找不到类：DJXSdk")

        // Re-queries the SDK, because a start that was pending may have completed since
        // ensureStarted returned.
        if (invokeStatic(sdkClass, "isStartSuccess", emptyList()) == true) {
            started = true
            pendingStart = false
            startError = null
        }

        if (!started) {
            val delayedError = startError
            if (delayedError != null) {
                throw IllegalStateException(delayedError)
            }
            throw StartingException("短剧 SDK 正在启动")
        }

        // Failures of the static factory() are logged and ignored, so the proxy singleton below
        // gets a chance.
        var widgetFactory = runCatching { createFactory(sdkClass) }
            .onFailure { Log.w(TAG, "DJXSdk.factory failed", it) }
            .getOrNull()

        if (widgetFactory == null) {
            val proxyClass = findClass(
                activity,
                "DJXWidgetFactoryProxy",
                listOf("com.bytedance.sdk.djx.core.DJXWidgetFactoryProxy"),
            )
            // Only a public static no-argument getInstance qualifies. Any exception while calling
            // it leaves widgetFactory null.
            val getInstance = proxyClass
                ?.methods
                ?.firstOrNull {
                    it.name == "getInstance" && it.parameterTypes.isEmpty() && Modifier.isStatic(it.modifiers)
                }
            if (getInstance != null) {
                widgetFactory = runCatching {
                    getInstance.setAccessible(true)
                    getInstance.invoke(null)
                }.getOrNull()
            }
        }

        if (widgetFactory == null) {
            throw IllegalStateException("DJXSdk.factory() 尚未返回短剧组件工厂")
        }

        val detailConfigClass = findClass(
            activity,
            "DJXDramaDetailConfig",
            listOf(
                "com.bytedance.sdk.DJX.model.DJXDramaDetailConfig",
                "com.bytedance.sdk.DJX.DJXDramaDetailConfig",
                "com.bytedance.sdk.djx.model.DJXDramaDetailConfig",
                "com.bytedance.pangrowth.djx.model.DJXDramaDetailConfig",
            ),
        )
        var detailConfig: Any? = null
        if (detailConfigClass != null) {
            val unlockModeClass = findClass(
                activity,
                "DJXDramaUnlockAdMode",
                listOf(
                    "com.bytedance.sdk.DJX.DJXDramaUnlockAdMode",
                    "com.bytedance.sdk.DJX.model.DJXDramaUnlockAdMode",
                    "com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode",
                    "com.bytedance.pangrowth.djx.model.DJXDramaUnlockAdMode",
                ),
            )
            // MODE_SPECIFIC is preferred. MODE_COMMON is read only when MODE_SPECIFIC is missing.
            val adMode = unlockModeClass?.let {
                getStaticField(it, "MODE_SPECIFIC") ?: getStaticField(it, "MODE_COMMON")
            }

            if (adMode != null) {
                val listenerClass = findClass(
                    activity,
                    "IDJXDramaUnlockListener",
                    listOf(
                        "com.bytedance.sdk.DJX.IDJXDramaUnlockListener",
                        "com.bytedance.sdk.DJX.listener.IDJXDramaUnlockListener",
                        "com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener",
                        "com.bytedance.sdk.djx.listener.IDJXDramaUnlockListener",
                        "com.bytedance.pangrowth.djx.listener.IDJXDramaUnlockListener",
                    ),
                )
                // The listener is a dynamic proxy whose calls go to UnlockListenerHandler. If the
                // listener type is missing or is not an interface, null is passed to obtain
                // instead.
                val unlockListener = if (listenerClass != null && listenerClass.isInterface) {
                    Proxy.newProxyInstance(
                        listenerClass.classLoader,
                        arrayOf(listenerClass),
                        UnlockListenerHandler(activity, listenerClass),
                    )
                } else {
                    null
                }

                // Three-argument obtain is tried first. If it yields null, the no-argument obtain
                // and then a no-argument constructor are tried in turn.
                detailConfig = invokeStatic(
                    detailConfigClass,
                    "obtain",
                    listOf(adMode, UNLOCK_TYPE_SPECIFIC, unlockListener),
                )
            }
            if (detailConfig == null) {
                detailConfig = invokeStatic(detailConfigClass, "obtain", emptyList())
                if (detailConfig == null) {
                    detailConfig = detailConfigClass.declaredConstructors
                        .firstOrNull { it.parameterCount == 0 }
                        ?.also { it.isAccessible = true }
                        ?.newInstance()
                }
            }
            if (detailConfig != null) {
                // invokeSingleArg calls every one-argument overload of each name and ignores
                // failures, so setter names the SDK lacks are no-ops.
                invokeSingleArg(detailConfig, "hideRewardDialog", true)
                // A blank or null dramaId is skipped. The String reaches only setters whose
                // parameter accepts a String, because convertArg does not parse text into numbers.
                val dramaId = options.dramaId?.takeIf { it.isNotBlank() }
                if (dramaId != null) {
                    invokeSingleArg(detailConfig, "topDramaId", dramaId)
                    invokeSingleArg(detailConfig, "setTopDramaId", dramaId)
                    invokeSingleArg(detailConfig, "dramaId", dramaId)
                    invokeSingleArg(detailConfig, "setDramaId", dramaId)
                }
                // The offset is passed in its own type. convertArg adapts it to an Int, Long,
                // Float or Double parameter.
                options.topOffset?.let { offset ->
                    invokeSingleArg(detailConfig, "topOffset", offset)
                    invokeSingleArg(detailConfig, "setTopOffset", offset)
                }
                invokeSingleArg(detailConfig, "adListener", DramaAdListener())
            }
        }

        val paramsClass = findClass(
            activity,
            "DJXWidgetDramaHomeParams",
            listOf(
                "com.bytedance.sdk.DJX.widget.DJXWidgetDramaHomeParams",
                "com.bytedance.sdk.DJX.model.DJXWidgetDramaHomeParams",
                "com.bytedance.sdk.DJX.DJXWidgetDramaHomeParams",
                "com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams",
                "com.bytedance.sdk.djx.widget.DJXWidgetDramaHomeParams",
                "com.bytedance.pangrowth.djx.widget.DJXWidgetDramaHomeParams",
            ),
        )

        var homeParams: Any? = null
        if (paramsClass != null) {
            // Builds the params around detailConfig when one exists. Otherwise it falls back to
            // the no-argument obtain or constructor.
            homeParams = detailConfig?.let { invokeStatic(paramsClass, "obtain", listOf(it)) }
            if (homeParams == null) {
                homeParams = invokeStatic(paramsClass, "obtain", emptyList())
                if (homeParams == null) {
                    homeParams = paramsClass.declaredConstructors
                        .firstOrNull { it.parameterCount == 0 }
                        ?.also { it.isAccessible = true }
                        ?.newInstance()
                }
            }

            if (homeParams != null) {
                val showTitle = options.showPageTitle
                invokeSingleArg(homeParams, "showPageTitle", showTitle)
                invokeSingleArg(homeParams, "setShowPageTitle", showTitle)
                invokeSingleArg(homeParams, "pageTitleVisible", showTitle)
                invokeSingleArg(homeParams, "setPageTitleVisible", showTitle)

                val showBack = options.showBackBtn
                invokeSingleArg(homeParams, "showBackBtn", showBack)
                invokeSingleArg(homeParams, "setShowBackBtn", showBack)
                invokeSingleArg(homeParams, "showBackButton", showBack)
                invokeSingleArg(homeParams, "setShowBackButton", showBack)

                // topDramaId gets the numeric id here. For example "12" becomes 12, while "abc" or
                // a value beyond Int range is skipped.
                options.dramaId?.toIntOrNull()?.let {
                    invokeSingleArg(homeParams, "topDramaId", it)
                }
                options.topOffset?.let {
                    invokeSingleArg(homeParams, "setTopOffset", it.toInt())
                }
            }
        }

        if (homeParams == null) {
            throw IllegalStateException("短剧聚合页参数创建失败")
        }

        // invokeByName returns the first non-null result, so a factory method that returns null
        // counts as missing. The no-argument form is tried next.
        val fragmentResult = invokeByName(widgetFactory, "createDramaHome", listOf(homeParams))
            ?: invokeByName(widgetFactory, "createDramaHome", emptyList())
            ?: throw IllegalStateException("未找到 createDramaHome 聚合页入口")

        // The widget may wrap the fragment; try the known accessors and fields
        var fragment = fragmentResult as? Fragment
        if (fragment == null) {
            // Each of these lookups uses public methods, including inherited ones. A result that
            // is not a Fragment leaves fragment null, so the next accessor is tried.
            fragment = fragmentResult.javaClass.methods
                .firstOrNull { it.name == "getFragment" && it.parameterTypes.isEmpty() }
                ?.let { method -> runCatching { method.setAccessible(true); method.invoke(fragmentResult) as? Fragment }.getOrNull() }
        }
        if (fragment == null) {
            fragment = fragmentResult.javaClass.methods
                .firstOrNull { it.name == "fragment" && it.parameterTypes.isEmpty() }
                ?.let { method -> runCatching { method.setAccessible(true); method.invoke(fragmentResult) as? Fragment }.getOrNull() }
        }
        if (fragment == null) {
            // declaredFields covers only the runtime class itself, not its superclasses.
            fragment = fragmentResult.javaClass.declaredFields
                .firstOrNull { field -> field.name == "fragment" || field.name == "mFragment" }
                ?.let { field -> runCatching { field.setAccessible(true); field.get(fragmentResult) as? Fragment }.getOrNull() }
        }

        return fragment ?: throw IllegalStateException("短剧聚合页未返回 Fragment")
    }

    /**
     * Opens and closes the asset at once only to prove it exists. Any failure becomes an exception
     * naming the expected assets path.
     */
    fun checkConfigAsset(activity: FragmentActivity, assetName: String) {
        runCatching { activity.assets.open(assetName).use { } }.getOrElse {
            throw IllegalStateException("缺少穿山甲短剧配置文件：android/app/src/main/assets/$assetName")
        }
    }

    /**
     * Returns null when the config class, its Builder, a no-argument Builder constructor or
     * build() is missing. callInit then passes null as the config argument.
     */
    fun buildSdkConfig(activity: FragmentActivity, settings: SdkSettings): Any? {
        val configClass = findClass(
            activity,
            "DJXSdkConfig",
            listOf(
                "com.bytedance.sdk.DJX.DJXSdkConfig",
                "com.bytedance.sdk.DJX.DJXSDKConfig",
                "com.bytedance.sdk.djx.DJXSdkConfig",
                "com.bytedance.pangrowth.djx.DJXSdkConfig",
            ),
        ) ?: findClass(
            activity,
            "DJXConfig",
            emptyList(),
        ) ?: return null

        val builderClass = configClass.declaredClasses.firstOrNull { it.simpleName == "Builder" }
            ?: findClass(activity, "${configClass.simpleName}\$Builder", emptyList())
            ?: return null

        val builderConstructor = builderClass.declaredConstructors
            .firstOrNull { it.parameterCount == 0 }
            ?: return null
        builderConstructor.isAccessible = true
        val builder = builderConstructor.newInstance() ?: return null

        // Each setting is sent under every setter name the code knows. Names the builder lacks are
        // silently skipped.
        invokeSingleArg(builder, "debug", false)
        invokeSingleArg(builder, "setDebug", false)
        invokeSingleArg(builder, "personalRecommend", settings.personalRecommend)
        invokeSingleArg(builder, "setPersonalRecommend", settings.personalRecommend)
        invokeSingleArg(builder, "setPersonalRecommendEnabled", settings.personalRecommend)
        invokeSingleArg(builder, "canUsePhoneState", settings.canUsePhoneState)
        invokeSingleArg(builder, "setCanUsePhoneState", settings.canUsePhoneState)
        invokeSingleArg(builder, "canUseWriteExternal", settings.canUseWriteExternal)
        invokeSingleArg(builder, "setCanUseWriteExternal", settings.canUseWriteExternal)
        invokeSingleArg(builder, "canUseLocation", settings.canUseLocation)
        invokeSingleArg(builder, "setCanUseLocation", settings.canUseLocation)

        return invokeByName(builder, "build", emptyList())
    }

    /**
     * Throws NoSuchMethodException when there is no public static no-argument factory().
     */
    fun createFactory(sdkClass: Class<*>): Any? {
        val method = sdkClass.methods.firstOrNull {
            it.name == "factory" && it.parameterTypes.isEmpty() && Modifier.isStatic(it.modifiers)
        } ?: throw NoSuchMethodException("${sdkClass.name}.factory()")
        return try {
            method.isAccessible = true
            method.invoke(null)
        } catch (error: InvocationTargetException) {
            // Unwraps the reflection wrapper, so callers log the exception the SDK itself threw.
            throw error.targetException ?: error
        }
    }

    /**
     * findClass gets a null context here, so it uses this class's loader and never scans dex.
     */
    fun applyPersonalRecommend(enabled: Boolean) {
        val updateClass = findClass(
            null,
            "DJXUpdate",
            listOf(
                "com.bytedance.sdk.DJX.DJXUpdate",
                "com.bytedance.sdk.djx.DJXUpdate",
                "com.bytedance.pangrowth.djx.DJXUpdate",
            ),
        ) ?: return
        // invokeStatic returns null for a void method too, so a successful void setter does not
        // stop the next name from being tried as well.
        if (invokeStatic(updateClass, "setPersonalRecommend", listOf(enabled)) != null) {
            return
        }
        if (invokeStatic(updateClass, "setPersonalRecommendEnabled", listOf(enabled)) != null) {
            return
        }
        invokeStatic(updateClass, "setPersonalRec", listOf(enabled, null))
    }

    /**
     * Tries each public init overload in sorted order. It stops at the first call that returns
     * without throwing, and throws if none does.
     */
    fun callInit(application: Application, sdkClass: Class<*>, assetName: String, config: Any?) {
        // The sort keys are (size != 3, size), so overloads taking 1, 2 and 3 parameters run in
        // the order 3, 1, 2.
        val methods = sdkClass.methods
            .filter { it.name == "init" }
            .sortedWith { left, right ->
                // Three-argument overloads first, then by argument count
                compareValuesBy(left, right, { it.parameterTypes.size != 3 }, { it.parameterTypes.size })
            }

        for (method in methods) {
            val params = method.parameterTypes
            val args = when (params.size) {
                0 -> emptyArray<Any?>()
                // The first parameter must accept the Application, either because its type is a
                // supertype of the runtime class or because it is Context or a supertype of
                // Context.
                1 -> if (params[0].isAssignableFrom(application.javaClass) || params[0].isAssignableFrom(Context::class.java)) {
                    arrayOf<Any?>(application)
                } else {
                    continue
                }
                2 -> if (params[0].isAssignableFrom(application.javaClass) || params[0].isAssignableFrom(Context::class.java)) {
                    // assetName goes in as a String with no conversion. An overload whose second
                    // parameter is not a String throws and is skipped.
                    arrayOf<Any?>(application, assetName)
                } else {
                    continue
                }
                3 -> if (params[0].isAssignableFrom(application.javaClass) || params[0].isAssignableFrom(Context::class.java)) {
                    arrayOf<Any?>(application, assetName, convertArg(config, params[2]))
                } else {
                    continue
                }
                else -> continue
            }

            try {
                method.isAccessible = true
                method.invoke(null, *args)
                return
            } catch (error: Throwable) {
                Log.w(TAG, "DJXSdk.init candidate failed: ${methodSignature(method)}", error)
            }
        }

        throw IllegalStateException("未找到可调用的 DJXSdk.init 方法")
    }

    fun callStart(sdkClass: Class<*>) {
        // The sort puts one-parameter overloads first, then the no-argument one. Overloads with
        // two or more parameters are skipped.
        val methods = sdkClass.methods
            .filter { it.name == "start" }
            .sortedWith { left, right ->
                // Overloads taking a callback first, then by argument count
                compareValuesBy(left, right, { it.parameterTypes.size != 1 }, { it.parameterTypes.size })
            }

        for (method in methods) {
            val params = method.parameterTypes
            val args = when (params.size) {
                0 -> emptyArray<Any?>()
                1 -> {
                    // An interface callback is a dynamic proxy handled by InterfaceProxyHandler.
                    // For any other parameter type, null is passed.
                    val callback = if (params[0].isInterface) {
                        Proxy.newProxyInstance(
                            params[0].classLoader,
                            arrayOf(params[0]),
                            InterfaceProxyHandler(params[0]),
                        )
                    } else {
                        null
                    }
                    arrayOf<Any?>(callback)
                }
                else -> continue
            }

            try {
                method.isAccessible = true
                method.invoke(null, *args)
                return
            } catch (error: Throwable) {
                Log.w(TAG, "DJXSdk.start candidate failed: ${methodSignature(method)}", error)
            }
        }

        throw IllegalStateException("未找到可调用的 DJXSdk.start 方法")
    }

    /**
     * Looks up each exact name first, without initializing the class. If all fail and a context is
     * given, it scans the app's dex for the first class with a matching simple name.
     */
    fun findClass(context: Context?, simpleName: String, exactCandidates: List<String>): Class<*>? {
        // For example "DJXSdk|a.DJXSdk,b.DJXSdk". The same simple name with a different candidate
        // list gets its own entry.
        val cacheKey = "$simpleName|${exactCandidates.joinToString(",")}"
        classCache[cacheKey]?.let { return it }

        val loader = context?.classLoader ?: DramaBridge::class.java.classLoader
        var resolved: Class<*>? = exactCandidates
            .asSequence()
            .mapNotNull { candidate ->
                runCatching { Class.forName(candidate, false, loader) }.getOrNull()
            }
            .firstOrNull()

        if (resolved == null && context != null) {
            // Fall back to scanning the app's dex for a class with the same simple name
            resolved = runCatching {
                // Any exception, including one from the Class.forName call on a match, is
                // swallowed by the outer runCatching and yields null. The dex file is closed
                // either way.
                val dexFile = DexFile(context.packageCodePath)
                try {
                    var match: Class<*>? = null
                    val entries = dexFile.entries()
                    while (entries.hasMoreElements()) {
                        val className = entries.nextElement()
                        if (className.substringAfterLast('.') == simpleName) {
                            match = Class.forName(className, false, loader)
                            break
                        }
                    }
                    match
                } finally {
                    runCatching { dexFile.close() }
                }
            }.getOrNull()
        }

        if (resolved != null) {
            classCache[cacheKey] = resolved
        }
        return resolved
    }

    /**
     * Returns the first non-null result among same-named static overloads. Overloads whose
     * argument count or types do not fit throw and are skipped.
     */
    fun invokeStatic(clazz: Class<*>, methodName: String, args: List<Any?>): Any? {
        return clazz.methods
            .filter { it.name == methodName && Modifier.isStatic(it.modifiers) }
            .firstNotNullOfOrNull { method ->
                runCatching { invokeWithArgs(method, null, args) }.getOrNull()
            }
    }

    fun invokeByName(target: Any, methodName: String, args: List<Any?>): Any? {
        return target.javaClass.methods
            .filter { it.name == methodName }
            .firstNotNullOfOrNull { method ->
                runCatching { invokeWithArgs(method, target, args) }.getOrNull()
            }
    }

    /**
     * Unlike invokeByName, success means the call did not throw. A null or void result still
     * counts as invoked.
     */
    fun tryInvoke(target: Any, methodName: String, args: List<Any?>): Boolean {
        for (method in target.javaClass.methods) {
            if (method.name != methodName) {
                continue
            }
            val invoked = runCatching {
                invokeWithArgs(method, target, args)
                true
            }.getOrDefault(false)
            if (invoked) {
                return true
            }
        }
        return false
    }

    /**
     * Hands unlockInfo to the callback's onConfirm. Returns false only when no onConfirm overload
     * could be invoked.
     */
    fun startUnlockFlow(callback: Any, unlockInfo: Any?): Boolean {
        if (tryInvoke(callback, "onConfirm", listOf(unlockInfo))) {
            return true
        }
        Log.w(TAG, "unlockFlowStart failed: onConfirm not found")
        return false
    }

    fun invokeSingleArg(target: Any, methodName: String, value: Any?) {
        target.javaClass.methods.forEach { method ->
            if (method.name == methodName && method.parameterTypes.size == 1) {
                runCatching { invokeWithArgs(method, target, listOf(value)) }
            }
        }
    }

    /**
     * Converts each argument to its parameter type before invoking. Reflection rejects a null or
     * unconverted value for a primitive parameter, and callers catch that.
     */
    fun invokeWithArgs(method: Method, target: Any?, args: List<Any?>): Any? {
        val params = method.parameterTypes
        if (params.size != args.size) {
            throw IllegalArgumentException("argument count mismatch")
        }
        val converted = args.mapIndexed { index, value -> convertArg(value, params[index]) }.toTypedArray()
        method.isAccessible = true
        return method.invoke(target, *converted)
    }

    /**
     * Returns the value when it already fits the type. For example 5L becomes 5 for an int, 1.9
     * becomes 1, and 42 becomes "42" for a String.
     */
    fun convertArg(value: Any?, paramType: Class<*>): Any? {
        if (value == null) {
            return null
        }
        if (paramType.isInstance(value)) {
            return value
        }
        return when {
            // A non-Boolean value for a boolean parameter becomes null, which then fails the call
            // for a primitive parameter.
            paramType == Boolean::class.javaPrimitiveType || paramType == Boolean::class.javaObjectType ->
                value as? Boolean
            paramType == Int::class.javaPrimitiveType || paramType == Int::class.javaObjectType ->
                (value as? Number)?.toInt()
            paramType == Long::class.javaPrimitiveType || paramType == Long::class.javaObjectType ->
                (value as? Number)?.toLong()
            paramType == Float::class.javaPrimitiveType || paramType == Float::class.javaObjectType ->
                (value as? Number)?.toFloat()
            paramType == Double::class.javaPrimitiveType || paramType == Double::class.javaObjectType ->
                (value as? Number)?.toDouble()
            paramType == String::class.java ->
                value.toString()
            else -> value
        }
    }

    fun getStaticField(clazz: Class<*>, name: String): Any? {
        // Only public fields, inherited ones included, are visible to getField. A missing field
        // yields null.
        return runCatching { clazz.getField(name).get(null) }.getOrNull()
    }

    /**
     * Map keys are stringified and null values become "", so {1: null} becomes {"1": ""}. If the
     * reward object cannot be built or onRewardVerify fails, the callback gets onError instead.
     */
    fun reportReward(
        context: Context?,
        callback: Any,
        resultMap: Map<*, *>?,
        reportShow: Boolean,
    ) {
        // onShow is sent the string "0" before the reward result when reportShow is set.
        if (reportShow) {
            tryInvoke(callback, "onShow", listOf("0"))
        }

        val rewardClass = findClass(
            context,
            "DJXRewardAdResult",
            listOf(
                "com.bytedance.sdk.DJX.DJXRewardAdResult",
                "com.bytedance.sdk.djx.DJXRewardAdResult",
                "com.bytedance.pangrowth.djx.DJXRewardAdResult",
            ),
        )
        var reward: Any? = null
        if (rewardClass != null) {
            // Takes the first public constructor with two parameters and passes true plus the
            // string-keyed map.
            val constructor = rewardClass.constructors.firstOrNull { it.parameterTypes.size == 2 }
            if (constructor != null) {
                val safeMap = (resultMap ?: emptyMap<Any?, Any?>())
                    .mapKeys { it.key.toString() }
                    .mapValues { it.value ?: "" }
                reward = runCatching { constructor.newInstance(true, safeMap) }
                    .onFailure { Log.w(TAG, "create DJXRewardAdResult failed", it) }
                    .getOrNull()
            }
        }

        if (reward != null && tryInvoke(callback, "onRewardVerify", listOf(reward))) {
            return
        }

        Log.w(TAG, "custom unlock success but onRewardVerify failed")
        tryInvoke(callback, "onError", emptyList())
    }

    /**
     * The callback always gets onError. The toast appears only if an activity is found and is
     * still alive when the UI thread runs it.
     */
    fun reportError(context: Context?, callback: Any, message: String) {
        tryInvoke(callback, "onError", emptyList())
        val activity = findActivity(context) ?: return
        activity.runOnUiThread {
            if (isAlive(activity)) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns null when any of the three classes, either static field or a seven-parameter
     * constructor is missing, or when construction throws.
     */
    fun createUnlockInfo(context: Context?, media: Any?, authAd: Boolean): Any? {
        val unlockInfoClass = findClass(
            context,
            "DJXDramaUnlockInfo",
            listOf(
                "com.bytedance.sdk.DJX.model.DJXDramaUnlockInfo",
                "com.bytedance.sdk.djx.model.DJXDramaUnlockInfo",
                "com.bytedance.pangrowth.djx.model.DJXDramaUnlockInfo",
            ),
        ) ?: return null

        val methodClass = findClass(
            context,
            "DJXDramaUnlockMethod",
            listOf(
                "com.bytedance.sdk.DJX.model.DJXDramaUnlockMethod",
                "com.bytedance.sdk.djx.model.DJXDramaUnlockMethod",
                "com.bytedance.pangrowth.djx.model.DJXDramaUnlockMethod",
            ),
        ) ?: return null

        val unlockTypeClass = findClass(
            context,
            "DJXUnlockModeType",
            listOf(
                "com.bytedance.sdk.DJX.model.DJXUnlockModeType",
                "com.bytedance.sdk.djx.model.DJXUnlockModeType",
                "com.bytedance.pangrowth.djx.model.DJXUnlockModeType",
            ),
        ) ?: return null

        // A missing, non-numeric or null id field becomes 0.
        val mediaId = readNumberField(media, "id")?.toLong() ?: 0L
        val adMethod = getStaticField(methodClass, "METHOD_AD") ?: return null
        val unlockType = getStaticField(unlockTypeClass, "UNLOCKTYPE_DEFAULT") ?: return null

        val constructor = unlockInfoClass.constructors.firstOrNull { it.parameterTypes.size == 7 } ?: return null
        return runCatching {
            constructor.newInstance(
                mediaId,
                UNLOCK_TYPE_SPECIFIC,
                adMethod,
                false,
                "",
                authAd,
                unlockType,
            )
        }.onFailure {
            Log.w(TAG, "create DJXDramaUnlockInfo failed", it)
        }.getOrNull()
    }

    fun findActivity(context: Context?): Activity? {
        // The current activity wins over the one derived from the context.
        currentActivity?.get()?.takeIf { isAlive(it) }?.let { return it }

        var current: Context? = context
        var unwrapped: Activity? = null
        // Walks baseContext links until it reaches an Activity. A wrapper around an Activity, for
        // example, is unwrapped in one or more steps, and a context that is not a ContextWrapper
        // stops the walk.
        while (current is ContextWrapper) {
            if (current is Activity) {
                unwrapped = current
                break
            }
            current = current.baseContext
        }
        if (isAlive(unwrapped)) {
            return unwrapped
        }

        return fallbackActivity?.get()?.takeIf { isAlive(it) }
    }

    /**
     * A null, finishing or destroyed activity counts as not alive.
     */
    fun isAlive(activity: Activity?): Boolean {
        return activity != null &&
            !activity.isFinishing &&
            !activity.isDestroyed
    }

    /**
     * A positive numeric id gives its decimal text, such as 42 becoming "42". Otherwise the
     * identity hash is used, which is fixed for that object but not guaranteed unique.
     */
    fun stringIdOf(media: Any): String {
        val number = readNumberField(media, "id")?.toLong()
        return if (number != null && number > 0) {
            number.toString()
        } else {
            System.identityHashCode(media).toString()
        }
    }

    fun readNumberField(target: Any?, fieldName: String): Number? {
        return runCatching {
            // This return leaves readNumberField itself with null when the target is null or has
            // no public field of that name.
            val field = target?.javaClass?.fields?.firstOrNull { it.name == fieldName } ?: return null
            field.get(target) as? Number
        }.getOrNull()
    }

    /**
     * Primitive types map to a fixed value: true for boolean, zero for the numeric types and the
     * null character for char. Reference types map to null.
     */
    fun defaultValue(clazz: Class<*>): Any? {
        return when (clazz) {
            Boolean::class.javaPrimitiveType -> true
            Byte::class.javaPrimitiveType -> 0.toByte()
            Short::class.javaPrimitiveType -> 0.toShort()
            Int::class.javaPrimitiveType -> 0
            Long::class.javaPrimitiveType -> 0L
            Float::class.javaPrimitiveType -> 0f
            Double::class.javaPrimitiveType -> 0.0
            Char::class.javaPrimitiveType -> '\u0000'
            else -> null
        }
    }

    /**
     * Produces text such as init(android.content.Context,java.lang.String) for the log lines.
     */
    fun methodSignature(method: Method): String {
        return buildString {
            append(method.name)
            append('(')
            append(method.parameterTypes.joinToString(",") { it.name })
            append(')')
        }
    }

    fun dpToPx(context: Context, dp: Int): Int {
        // Rounds to the nearest pixel, so 10 dp at density 2.75 gives 27.5 + 0.5, which becomes
        // 28.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
