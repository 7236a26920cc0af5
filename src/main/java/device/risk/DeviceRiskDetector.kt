/*
 * Collects Android device and app risk signals into one flat map keyed by signal name.
 * collectSignals is the single entry point: it calls private probes that read Build fields, system
 * settings, package manager data, procfs files, loopback sockets and shell commands. Most probes
 * wrap their calls in runCatching, so a failure becomes a default value such as false or null
 * instead of an exception. The companion object holds the fixed path, package, property and name
 * lists the probes match against, plus shared helpers for system properties, SIM operator checks
 * and emulator names. Nothing is cached, so each collectSignals call repeats every probe,
 * including ones that block on processes, sockets or file reads.
 */
package device.risk

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Debug
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.accessibility.AccessibilityManager

import java.io.File
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.security.MessageDigest
import java.util.Locale

/**
 * Keeps no state besides the context, which every settings, package manager and system service
 * lookup goes through.
 */
class DeviceRiskDetector(val context: Context) {

    /**
     * Builds a new map on each call; hook and proxy results are computed once up front because
     * each feeds several keys. "imagesCount" is always present with a null value, and adb over
     * Wi-Fi is reported as false below API 30 without reading the setting.
     */
    fun collectSignals(): Map<String, Any?> {
        val hookClasses = collectHookClasses()
        val proxyInfo = collectProxyInfo()
        return mapOf(
            "platform" to "android",
            "sdkInt" to Build.VERSION.SDK_INT,
            "brand" to Build.BRAND.orEmpty(),
            "model" to Build.MODEL.orEmpty(),
            "deviceId" to readAndroidId(),
            "signatureSha256" to readSignatureSha256(),
            "installerPackageName" to readInstallerPackageName(),
            "isAccessibilityEnabled" to isAccessibilityEnabled(),
            "isDeveloperMode" to isSettingEnabled("development_settings_enabled"),
            "isAdbEnabled" to isSettingEnabled("adb_enabled"),
            "isAdbWifiEnabled" to if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) isSettingEnabled("adb_wifi_enabled") else false,
            "isAppDebuggable" to ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0),
            "isDebuggerAttached" to (Debug.isDebuggerConnected() || Debug.waitingForDebugger()),
            "isRoot" to isRooted(),
            "noSim" to isNoSim(),
            "isVpn" to isVpnEnabled(),
            "isSimulator" to isEmulator(),
            "isHookDetected" to hookClasses.isNotEmpty(),
            "hookSignals" to hookClasses,
            "hasSystemProxy" to proxyInfo.hasSystemProxy,
            "proxyHost" to proxyInfo.proxyHost,
            "proxyPort" to proxyInfo.proxyPort,
            "httpProxy" to proxyInfo.httpProxy,
            "isMockLocationEnabled" to isMockLocationEnabled(),
            "imagesCount" to null,
        )
    }

    /**
     * A linked set drops duplicate signals, for example two identical maps lines. Each entry is
     * prefixed by its source, so after sorting, class hits come first, then file, map and port
     * hits. An empty result makes isHookDetected false.
     */
    private fun collectHookClasses(): List<String> {
        val signals = linkedSetOf<String>()
        for (className in hookClassNames) {
            // Counts a class only if Class.forName resolves it; any throwable from the lookup just
            // means no hit.
            if (runCatching { Class.forName(className) }.isSuccess) {
                signals.add("class:$className")
            }
        }
        for (path in hookFilePaths) {
            if (File(path).exists()) {
                signals.add("file:$path")
            }
        }
        signals.addAll(collectFridaMapsSignals())
        signals.addAll(collectFridaPortSignals())
        return signals.sorted()
    }

    /**
     * Scans this process's own memory map line by line, and each matching line becomes one "map:"
     * signal holding the whole trimmed line. An unreadable file or any read error yields an empty
     * list.
     */
    private fun collectFridaMapsSignals(): List<String> {
        return runCatching {
            val mapsFile = File("/proc/self/maps")
            if (!mapsFile.canRead()) {
                emptyList()
            } else {
                // useLines closes the reader after the lambda, which is why toList runs inside it
                // rather than returning the lazy sequence.
                mapsFile.useLines { lines ->
                    lines.filter { line ->
                        line.contains("frida", ignoreCase = true) ||
                            line.contains("gum-js-loop", ignoreCase = true) ||
                            line.contains("gmain", ignoreCase = true) ||
                            line.contains("linjector", ignoreCase = true) ||
                            line.contains("re.frida", ignoreCase = true) ||
                            line.contains("substrate", ignoreCase = true) ||
                            line.contains("xposed", ignoreCase = true) ||
                            line.contains("lspd", ignoreCase = true)
                    }.map { "map:${it.trim()}" }.toList()
                }
            }
        }.getOrDefault(emptyList())
    }

    private fun collectFridaPortSignals(): List<String> {
        return fridaPorts.filter { port ->
            runCatching {
                Socket().use { socket ->
                    socket.connect(InetSocketAddress("127.0.0.1", port), 80)
                }
            }.isSuccess
        }.map { "port:$it" }
    }

    private fun collectProxyInfo(): ProxyInfo {
        val systemHost = System.getProperty("http.proxyHost").orEmpty().trim()
        val systemPort = System.getProperty("http.proxyPort")?.toIntOrNull()
        val globalProxy = runCatching {
            Settings.Global.getString(context.contentResolver, "http_proxy")
        }.getOrNull()?.trim()
        val globalHost = globalProxy?.takeIf { it.isNotBlank() }?.substringBefore(':')?.takeIf { it.isNotBlank() }
        val globalPort = globalProxy?.substringAfter(':')?.toIntOrNull()
        val proxyHost = systemHost.ifBlank { globalHost }.orEmpty()
        val proxyPort = systemPort ?: globalPort
        // A host of any value or a positive port is enough; an empty host with port 0 reports no
        // proxy.
        val hasSystemProxy = proxyHost.isNotBlank() || (proxyPort != null && proxyPort > 0)
        return ProxyInfo(
            hasSystemProxy = hasSystemProxy,
            proxyHost = proxyHost.takeIf { it.isNotBlank() },
            proxyPort = proxyPort,
            httpProxy = globalProxy?.takeIf { it.isNotBlank() },
        )
    }

    /**
     * Returns an empty string, never null, when the ID cannot be read.
     */
    private fun readAndroidId(): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    }

    /**
     * Hashes the first signing certificate's bytes with SHA-256 and returns 64 lowercase hex
     * characters. Null comes back when package info, signing info or the signature list is
     * missing, or when any lookup throws.
     */
    private fun readSignatureSha256(): String? {
        val signatureBytes = runCatching {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                    val info = context.packageManager.getPackageInfo(
                        context.packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES,
                    )
                    val signingInfo = info.signingInfo ?: return@runCatching null
                    // With several signers the current APK signers are used; otherwise the signing
                    // certificate history is used, and only its first entry is hashed.
                    val signatures = if (signingInfo.hasMultipleSigners()) {
                        signingInfo.apkContentsSigners
                    } else {
                        signingInfo.signingCertificateHistory
                    }
                    signatures?.firstOrNull()?.toByteArray()
                }
                else -> {
                    @Suppress("DEPRECATION")
                    val info = context.packageManager.getPackageInfo(
                        context.packageName,
                        PackageManager.GET_SIGNATURES,
                    )
                    info.signatures?.firstOrNull()?.toByteArray()
                }
            }
        }.getOrNull() ?: return null
        return MessageDigest.getInstance("SHA-256").digest(signatureBytes).toHex()
    }

    /**
     * From API 30 the installing package is preferred, then the initiating and originating
     * packages, so the first non-null of the three is returned. Older releases use the single
     * installer name; any exception gives null.
     */
    private fun readInstallerPackageName(): String? {
        return runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val info = context.packageManager.getInstallSourceInfo(context.packageName)
                info.installingPackageName ?: info.initiatingPackageName ?: info.originatingPackageName
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName)
            }
        }.getOrNull()
    }

    /**
     * FEEDBACK_ALL_MASK covers every feedback type, so any enabled accessibility service at all
     * makes this true. A missing manager or a throwing query gives false.
     */
    private fun isAccessibilityEnabled(): Boolean {
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return false
        return runCatching {
            manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK).isNotEmpty()
        }.getOrDefault(false)
    }

    /**
     * Reads a global integer setting with default 0; only the exact value 1 counts, so 2 or a
     * missing key gives false, as does a read error.
     */
    fun isSettingEnabled(key: String): Boolean {
        return runCatching {
            Settings.Global.getInt(context.contentResolver, key, 0) == 1
        }.getOrDefault(false)
    }

    /**
     * Compares the raw secure-setting string with "1"; a null value or an exception gives false.
     */
    private fun isMockLocationEnabled(): Boolean {
        return runCatching {
            Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ALLOW_MOCK_LOCATION,
            ) == "1"
        }.getOrDefault(false)
    }

    /**
     * The checks run in order with short-circuit ||, so the file checks, package lookups and
     * finally the process-spawning su probe only run when earlier checks found nothing.
     */
    private fun isRooted(): Boolean {
        return Build.TAGS?.contains("test-keys") == true ||
            suBinaryPaths.any { path -> File(path).exists() } ||
            magiskPaths.any { path -> File(path).exists() } ||
            rootPackages.any { pkg -> isPackageInstalled(pkg) } ||
            hasSuShell()
    }

    /**
     * A name the package manager cannot return, which makes getPackageInfo throw, falls back to
     * the shell "pm path" command. That command prints lines starting with "package:" for an
     * installed package, so output such as "package:/data/app/.../base.apk" counts. Any failure in
     * the fallback gives false.
     */
    fun isPackageInstalled(packageName: String): Boolean {
        if (runCatching { context.packageManager.getPackageInfo(packageName, 0) }.isSuccess) {
            return true
        }
        return runCatching {
            val process = Runtime.getRuntime().exec(arrayOf("pm", "path", packageName))
            val output = process.inputStream.bufferedReader().use { it.readText().trim() }
            // The whole output is read before waiting, so the process cannot stall on a full
            // output pipe.
            process.waitFor()
            // destroy closes the process's other pipes.
            process.destroy()
            output.startsWith("package:")
        }.getOrDefault(false)
    }

    /**
     * Any strong signal alone makes the device an emulator: an emulator package, an emulator
     * device file, an x86 ABI, an x86 CPU vendor string, a known hardware or board name, a known
     * model, product or fingerprint name. Weaker signals are summed into vmScore instead. Every
     * Build string is lowercased with Locale.US so the comparisons do not depend on the user's
     * locale.
     */
    fun isEmulator(): Boolean {
        val fingerprintValue = Build.FINGERPRINT.orEmpty().lowercase(Locale.US)
        val modelValue = Build.MODEL.orEmpty().lowercase(Locale.US)
        val manufacturerValue = Build.MANUFACTURER.orEmpty().lowercase(Locale.US)
        val brandValue = Build.BRAND.orEmpty().lowercase(Locale.US)
        val productValue = Build.PRODUCT.orEmpty().lowercase(Locale.US)
        val hardwareValue = Build.HARDWARE.orEmpty().lowercase(Locale.US)
        val deviceValue = Build.DEVICE.orEmpty().lowercase(Locale.US)
        val boardValue = Build.BOARD.orEmpty().lowercase(Locale.US)
        val bootloaderValue = Build.BOOTLOADER.orEmpty().lowercase(Locale.US)
        val runtimeHardware = getSystemProperty("ro.hardware").orEmpty().lowercase(Locale.US)

        val hasEmulatorPackage = emulatorPackages.any(::isPackageInstalled)
        val hasEmulatorFile = emulatorDevicePaths.any { path -> File(path).exists() }
        // Matches both "x86" and "x86_64" ABIs, since the check is a substring test.
        val supportsX86 = Build.SUPPORTED_ABIS.any { abi -> abi.contains("x86") }
        val cpuLooksVirtual = runCatching {
            // Reads the whole CPU info file; a line naming either x86 CPU vendor marks the CPU as
            // virtual.
            val cpuInfo = File("/proc/cpuinfo").bufferedReader().use { it.readLines() }
            cpuInfo.any { line ->
                val lower = line.lowercase(Locale.US)
                lower.contains("genuineintel") || lower.contains("authenticamd")
            }
        }.getOrDefault(false)
        // Exact names are compared against hardware, the ro.hardware property and board, while
        // hints only need to appear inside one of those three values.
        val hardwareLooksVirtual = (
            emulatorHardwareNames.any { known -> known == hardwareValue || known == runtimeHardware || known == boardValue } ||
                emulatorHardwareHints.any { hint -> hardwareValue.contains(hint) || runtimeHardware.contains(hint) || boardValue.contains(hint) }
            )
        // A model such as "android sdk built for x86" matches through the substring list, while
        // "sdk_x86" matches the exact device-name set.
        val deviceLooksVirtual = listOf(modelValue, productValue, deviceValue, manufacturerValue, brandValue, bootloaderValue).any(::matchesEmulatorModel) ||
            emulatorProductNames.any { known -> fingerprintValue.contains(known) }
        val buildLooksVirtual =
            fingerprintValue.startsWith("generic") ||
                fingerprintValue.startsWith("unknown")

        // Weaker hints only count when at least two of them agree.
        var vmScore = 0
        if (buildLooksVirtual) vmScore++
        if (brandValue.startsWith("generic") && deviceValue.startsWith("generic")) vmScore++
        vmScore += emulatorSystemProps.count { key ->
            val rawValue = getSystemProperty(key).orEmpty()
            val value = rawValue.lowercase(Locale.US)
            // Unset properties arrive here as an empty string, since getSystemProperty maps both
            // failure and an empty value to null.
            if (value.isEmpty()) {
                false
            } else {
                when {
                    key.startsWith("init.svc.") -> value == "running" || value == "1"
                    key == "ro.kernel.qemu" || key == "ro.boot.qemu" -> value == "1"
                    // For these two keys, any non-empty value is a hit.
                    key == "qemu.hw.mainkeys" || key == "qemu.sf.fake_camera" -> true
                    key == "ro.build.hv.platform" -> value == "vbox" || value.contains("qemu") || value.contains("vbox")
                    else -> value.contains("vbox") || value.contains("qemu") || value.contains("microvirt") || value.contains("bluestacks") || value == "nox"
                }
            }
        }.coerceAtMost(2)
        // Looks for emulator translation or vendor library names among this process's mapped
        // files; this adds one point at most.
        val hasAccelerationHints = runCatching {
            val mapsFile = File("/proc/self/maps")
            if (!mapsFile.canRead()) {
                false
            } else {
                mapsFile.useLines { lines ->
                    lines.any { line ->
                        val lower = line.lowercase(Locale.US)
                        lower.contains("libhoudini") ||
                            lower.contains("/houdini") ||
                            lower.contains("libnox") ||
                            lower.contains("nox-prop") ||
                            lower.contains("vphone") ||
                            lower.contains("microvirt") ||
                            lower.contains("bluestacks") ||
                            lower.contains("ldplayer") ||
                            lower.contains("/nemu") ||
                            lower.contains("/mumu")
                    }
                }
            }
        }.getOrDefault(false)
        if (hasAccelerationHints) {
            vmScore++
        }

        // With a fingerprint starting with "generic" (1 point) and a matching acceleration library
        // (1 point), vmScore is 2 and the result is true even though no strong signal fired.
        return hasEmulatorPackage ||
            hasEmulatorFile ||
            supportsX86 ||
            cpuLooksVirtual ||
            hardwareLooksVirtual ||
            deviceLooksVirtual ||
            vmScore >= 2
    }

    /**
     * True means no usable SIM was found. A missing telephony service gives true, but any
     * exception thrown while inspecting gives false.
     */
    private fun isNoSim(): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return true
        return runCatching {
            when (tm.simState) {
                // These three states end the check immediately with true, before any operator
                // codes are examined.
                TelephonyManager.SIM_STATE_ABSENT,
                TelephonyManager.SIM_STATE_UNKNOWN,
                TelephonyManager.SIM_STATE_NOT_READY,
                -> return@runCatching true
            }

            // Before API 26 phoneCount is not called, so only the default SIM is checked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return@runCatching isSimSuspicious(tm)
            }

            // If reading the slot count throws, one slot is assumed, which also falls back to the
            // default SIM check.
            val phoneCount = runCatching { tm.phoneCount }.getOrDefault(1)
            if (phoneCount <= 1) {
                return@runCatching isSimSuspicious(tm)
            }

            // With several slots, the device has a SIM only if some slot holds a usable, non-virtual one.
            var inspectedCount = 0
            var virtualCount = 0
            // Slots whose per-subscription manager cannot be created are skipped and do not count
            // as inspected.
            repeat(phoneCount) { slotIndex ->
                val slotTm = runCatching {
                    @Suppress("DEPRECATION")
                    tm.createForSubscriptionId(SubscriptionManager.getSubscriptionId(slotIndex))
                }.getOrNull() ?: return@repeat
                inspectedCount++
                if (
                    slotTm.simState == TelephonyManager.SIM_STATE_ABSENT ||
                    slotTm.simState == TelephonyManager.SIM_STATE_UNKNOWN ||
                    slotTm.simState == TelephonyManager.SIM_STATE_NOT_READY ||
                    isSimSuspicious(slotTm)
                ) {
                    virtualCount++
                }
            }
            // With two slots where slot 0 passes and slot 1 is absent, virtualCount is 1 against 2
            // inspected, so the result is false. If no slot could be inspected, the default SIM is
            // checked instead.
            if (inspectedCount <= 0) isSimSuspicious(tm) else virtualCount >= inspectedCount
        }.getOrDefault(false)
    }

    /**
     * Either a VPN transport on the active network from API 23, or an up interface with a
     * tunnel-like name, is enough.
     */
    private fun isVpnEnabled(): Boolean {
        val hasVpnFromTransport = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // A null manager or no active network leaves capabilities null, which reads as no VPN.
            val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        } else {
            false
        }
        return hasVpnFromTransport || hasVpnInterface()
    }

    /**
     * Only interfaces that are up are considered; names are lowercased and matched by substring.
     * Any exception while enumerating gives false.
     */
    private fun hasVpnInterface(): Boolean = runCatching {
        val interfaces = NetworkInterface.getNetworkInterfaces() ?: return@runCatching false
        while (interfaces.hasMoreElements()) {
            val networkInterface = interfaces.nextElement()
            val name = networkInterface.name.lowercase(Locale.US)
            if (!networkInterface.isUp) {
                continue
            }
            if (
                name.contains("tun") ||
                name.contains("ppp") ||
                name.contains("utun")
            ) {
                return@runCatching true
            }
        }
        false
    }.getOrDefault(false)

    /**
     * First asks the shell's which for each probe name; a zero exit code together with a printed
     * path means a match. Then it tries running "id" through su, where a zero exit code counts as
     * root. If su cannot be started at all, exec throws and the result is false.
     */
    private fun hasSuShell(): Boolean = runCatching {
        val probes = arrayOf("su", "dusk")
        for (probe in probes) {
            val process = Runtime.getRuntime().exec(arrayOf("which", probe))
            val path = process.inputStream.bufferedReader().use { it.readText().trim() }
            process.waitFor()
            // The exit code stays readable after destroy, which closes the process's other pipes.
            process.destroy()
            if (process.exitValue() == 0 && path.isNotEmpty()) {
                return@runCatching true
            }
        }
        val process = Runtime.getRuntime().exec(arrayOf("su", "-c", "id"))
        // Keeps a su prompt that never answers from blocking waitFor().
        val watcher = Thread {
            try {
                Thread.sleep(1500)
                process.destroy()
            } catch (_: InterruptedException) {
            } catch (_: Throwable) {
            }
        }.apply {
            isDaemon = true
            start()
        }
        val exitCode = process.waitFor()
        // Wakes the watcher out of its sleep once su has already exited, so it does not destroy
        // the finished process later.
        watcher.interrupt()
        exitCode == 0
    }.getOrDefault(false)

    /**
     * Carries the proxy results from collectProxyInfo into four separate map entries; blank
     * strings are stored as null.
     */
    private data class ProxyInfo(
        val hasSystemProxy: Boolean,
        val proxyHost: String?,
        val proxyPort: Int?,
        val httpProxy: String?,
    )

    companion object {
        // Existence of any one of these paths marks the device rooted; the list also includes
        // superuser APK and busybox locations.
        val suBinaryPaths = listOf(
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/vendor/bin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su",
            "/su/bin/sush",
            "/system/app/Superuser.apk",
            "/system/app/SuperSU.apk",
            "/system/xbin/busybox",
            "/system/bin/busybox",
        )

        // Checked only by isRooted through file existence; several of these directories sit under
        // /data/adb.
        val magiskPaths = listOf(
            "/sbin/.magisk",
            "/data/adb/magisk",
            "/data/adb/magisk.db",
            "/data/adb/magisk.img",
            "/data/adb/modules",
            "/data/adb/zygisk",
            "/data/adb/ksu",
            "/data/adb/ksud",
            "/data/adb/ap",
            "/data/adb/apd",
            "/debug_ramdisk/.magisk",
            "/debug_ramdisk/magisk",
        )

        // Compared in isSimSuspicious after each operator code has been reduced to its digits, so
        // "460-000" matches "460000".
        val testSimOperators = setOf(
            "460000",
            "00101",
            "001001",
            "310000",
            "000000",
            "123456",
        )

        // Each name costs a package manager lookup, and possibly a "pm path" process, whenever
        // isRooted gets this far.
        val rootPackages = listOf(
            "me.weishu.kernelsu",
            "com.rifsxd.ksunext",
            "com.topjohnwu.magisk",
            "io.github.huskydg.magisk",
            "io.github.vvb2060.magisk",
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.kingroot.kinguser",
            "com.kingo.root",
            "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global",
            "com.alephzain.framaroot",
        )

        // Checked one by one through isPackageInstalled, stopping at the first installed package.
        val emulatorPackages = listOf(
            "com.netease.mumu.cloner",
            "com.mumu.store",
            "com.mumu.launcher",
            "com.mumu.shared.sdk",
            "com.mumu.acc",
            "com.nemu.nlp",
            "com.nemu.oaidmanager",
            "com.bignox.app",
            "com.bignox.app.store",
            "com.bignox.app.store.hd",
            "com.bignox.launcher",
            "com.bignox.google.installer",
            "com.nox.mopen.app",
            "com.vphone.launcher",
            "com.vphone.helper",
            "com.vphone.vphone",
            "com.microvirt.guide",
            "com.microvirt.installer",
            "com.microvirt.launcher",
            "com.microvirt.market",
            "com.microvirt.tools",
            "com.microvirt.download",
            "com.microvirt.memuime",
            "com.ldmnq.launcher3",
            "com.android.flysilkworm",
            "com.ldmnq",
            "com.bluestacks",
            "com.bluestacks.settings",
            "com.bluestacks.appmart",
            "com.bluestacks.home",
            "com.bluestacks.bstfolder",
            "com.genymotion.superuser",
            "com.genymotion.genyd",
            "com.google.android.launcher.layouts.genymotion",
            "me.haima.androidassist",
            "cn.itools.vm.launcher",
        )

        // Read through getSystemProperty; the scoring rules in isEmulator depend on each key's
        // prefix or exact name.
        val emulatorSystemProps = listOf(
            "ro.build.hv.platform",
            "ro.kernel.qemu",
            "ro.boot.qemu",
            "init.svc.qemud",
            "init.svc.qemu-props",
            "init.svc.noxd",
            "init.svc.microvirtd",
            "qemu.hw.mainkeys",
            "qemu.sf.fake_camera",
        )

        // Matched exactly against lowercased Build values; emulatorModelNames below are matched as
        // substrings instead.
        val emulatorDeviceNames = setOf(
            "sdk",
            "google_sdk",
            "sdk_x86",
            "sdk_x86_64",
            "sdk_google",
            "sdk_gphone64_arm64",
            "sdk_gphone64_x86_64",
            "vbox86p",
            "emulator",
            "genymotion",
            "andy",
            "droid4x",
            "ttvm",
            "nox",
        )

        val emulatorModelNames = listOf(
            "sdk_gphone",
            "google_sdk",
            "android sdk built for x86",
            "genymotion",
            "vbox86",
            "tiantian",
            "ttvm",
            "droid4x",
            "microvirt",
            "bluestacks",
            "ldplayer",
            "vphone",
            "itoolsavm",
            "leapdroid",
        )

        // Matched as substrings of the lowercased fingerprint.
        val emulatorProductNames = listOf(
            "generic/sdk",
            "sdk_gphone",
            "vbox86",
            "goldfish",
            "ranchu",
            "genymotion",
            "ttvm",
            "/nox",
            "vphone",
            "microvirt",
        )

        // Matched exactly against hardware, ro.hardware and board, while emulatorHardwareHints
        // below are matched as substrings of the same values.
        val emulatorHardwareNames = setOf(
            "goldfish",
            "ranchu",
            "vbox86",
            "vbox86p",
            "nox",
            "ttvm",
            "android_x86",
        )

        val emulatorHardwareHints = listOf(
            "goldfish",
            "ranchu",
            "vbox86",
            "ttvm",
            "microvirt",
        )

        // Existence of any of these files or sockets marks an emulator without scoring.
        val emulatorDevicePaths = listOf(
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/sys/qemu_trace",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/system/bin/qemu-props",
            "/system/bin/nox-prop",
            "/system/bin/noxd",
            "/system/bin/nox-vbox-sf",
            "/fstab.nox",
            "/init.nox.rc",
            "/ueventd.nox.rc",
            "/system/bin/microvirt-prop",
            "/system/bin/microvirtd",
            "/system/lib/libdroid4x.so",
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd",
            "/data/.bluestacks.prop",
            "/system/bin/windroyed",
            "/system/bin/ttVM-prop",
        )

        // Resolved through Class.forName from this class's loader; a successful load produces a
        // "class:" signal.
        val hookClassNames = listOf(
            "de.robv.android.xposed.XposedBridge",
            "de.robv.android.xposed.XC_MethodHook",
            "com.saurik.substrate.MS\$Hook",
            "org.lsposed.lspd.core.Main",
            "org.lsposed.hiddenapibypass.HiddenApiBypass",
        )

        // Existence of any of these produces a "file:" signal; some of the same directories also
        // appear in magiskPaths.
        val hookFilePaths = listOf(
            "/system/framework/XposedBridge.jar",
            "/system/lib/libsubstrate.so",
            "/system/lib64/libsubstrate.so",
            "/sbin/.magisk",
            "/data/adb/magisk",
            "/data/adb/zygisk",
            "/data/adb/modules",
            "/data/local/tmp/frida-server",
            "/data/local/tmp/re.frida.server",
        )

        // Loopback ports tried by collectFridaPortSignals, each with an 80 ms connect timeout.
        val fridaPorts = listOf(27042, 27043)

        // Calls the hidden SystemProperties.get(String) through reflection. The value is trimmed,
        // and an empty string becomes null, so callers cannot tell an unset property from a failed
        // lookup.
        fun getSystemProperty(key: String): String? {
            return runCatching {
                @Suppress("PrivateApi")
                val method = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String::class.java)
                (method.invoke(null, key) as? String)?.trim().orEmpty().ifEmpty { null }
            }.getOrNull()
        }

        // Gathers the SIM operator, network operator and system operator property, keeps only
        // their digits, and drops empty results before checking them.
        fun isSimSuspicious(tm: TelephonyManager): Boolean {
            val simOperator = runCatching { tm.simOperator?.trim().orEmpty() }.getOrDefault("")
            val networkOperator = runCatching { tm.networkOperator?.trim().orEmpty() }.getOrDefault("")
            val systemOperator = getSystemProperty("gsm.sim.operator.numeric").orEmpty().trim()
            val operators = listOf(simOperator, networkOperator, systemOperator)
                .map { operator -> operator.filter(Char::isDigit) }
                .filter { operator -> operator.isNotEmpty() }

            if (operators.isNotEmpty() && operators.any { operator -> operator in testSimOperators }) {
                return true
            }

            if (operators.isNotEmpty()) {
                for (operator in operators) {
                    // For example, "4600000" is caught by the later check, because its suffix
                    // after "460", "0000", is all zeros, while "00101" is caught here by its
                    // prefix.
                    if (operator == "460000" || operator.startsWith("001")) {
                        return true
                    }
                    if (operator.startsWith("460") && operator.length >= 6) {
                        val suffix = operator.substring(3)
                        if (suffix.all { it == '0' }) {
                            return true
                        }
                    }
                }
            }

            // A SIM that reports a state but no operator code at all is treated as suspicious.
            if (operators.isEmpty()) {
                // Reached only when all three operator sources were empty.
                val simState = tm.simState
                if (
                    simState != TelephonyManager.SIM_STATE_ABSENT &&
                    simState != TelephonyManager.SIM_STATE_UNKNOWN &&
                    simState != TelephonyManager.SIM_STATE_NOT_READY
                ) {
                    return true
                }
            }
            return false
        }

        // An empty Build value never matches, since every string contains the empty string and the
        // substring check would otherwise succeed.
        fun matchesEmulatorModel(value: String): Boolean {
            if (value.isEmpty()) return false
            if (value in emulatorDeviceNames) return true
            return emulatorModelNames.any { known -> value.contains(known) }
        }

        // Writes two lowercase hex digits per byte, high nibble first; masking with 0xFF turns the
        // byte -1 into 255, written as "ff", and 0x0A becomes "0a".
        private fun ByteArray.toHex(): String {
            val chars = CharArray(size * 2)
            forEachIndexed { index, value ->
                val unsigned = value.toInt() and 0xFF
                chars[index * 2] = "0123456789abcdef"[unsigned ushr 4]
                chars[index * 2 + 1] = "0123456789abcdef"[unsigned and 0x0F]
            }
            return String(chars)
        }
    }
}
