/*
 * Robolectric tests that fix the behaviour expected of DeviceRiskDetector. A settings flag counts
 * only when it equals 1, and packages are found through the package manager. Proxy host and port
 * come from separate sources, SIM operator strings are judged together with SIM state, and
 * emulator checks combine model names with system properties. Each test writes fake state into
 * Robolectric's settings, shadows or system properties, then queries the detector.
 */
package device.risk

import android.content.Context
import android.content.pm.PackageInfo
import android.provider.Settings
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class DeviceRiskDetectorTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One detector over the Robolectric application; JUnit builds a new test instance for each
     * test method, so every test gets its own detector.
     */
    private val detector = DeviceRiskDetector(app)

    @Test
    fun settingsCountOnlyWhenExactlyOne() {
        // An unset key reads as false, and the value 2 is false too, so the check is equality with
        // 1, not any non-zero value.
        assertFalse(detector.isSettingEnabled("development_settings_enabled"))
        Settings.Global.putInt(app.contentResolver, "development_settings_enabled", 2)
        assertFalse(detector.isSettingEnabled("development_settings_enabled"))
        Settings.Global.putInt(app.contentResolver, "development_settings_enabled", 1)
        assertTrue(detector.isSettingEnabled("development_settings_enabled"))
    }

    @Test
    fun packageInstalledThroughThePackageManager() {
        assertFalse(detector.isPackageInstalled("com.example.absent"))
        // The package is installed through the shadow package manager, so the detector must
        // consult PackageManager to see it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.present" })
        assertTrue(detector.isPackageInstalled("com.example.present"))
    }

    @Test
    fun proxyHostAndPortFallBackIndependently() {
        // The http_proxy setting holds host:port, so proxy.test:8888 yields host proxy.test and
        // the number 8888, not a string.
        Settings.Global.putString(app.contentResolver, "http_proxy", "proxy.test:8888")
        var signals = detector.collectSignals()
        assertEquals(true, signals["hasSystemProxy"])
        assertEquals("proxy.test", signals["proxyHost"])
        assertEquals(8888, signals["proxyPort"])
        // Only the JVM host property is set: the host switches to sys.test while the port still
        // comes from the setting, so each falls back on its own.
        System.setProperty("http.proxyHost", "sys.test")
        try {
            signals = detector.collectSignals()
            assertEquals("sys.test", signals["proxyHost"])
            assertEquals(8888, signals["proxyPort"])
        } finally {
            // Cleared in finally so a failing assertion cannot leave the JVM property set for
            // later tests in the same process.
            System.clearProperty("http.proxyHost")
        }
        // ':0' has an empty host and port 0, so no proxy and no host are reported, yet the raw
        // setting still comes back under httpProxy.
        Settings.Global.putString(app.contentResolver, "http_proxy", ":0")
        signals = detector.collectSignals()
        assertEquals(false, signals["hasSystemProxy"])
        assertNull(signals["proxyHost"])
        assertEquals(":0", signals["httpProxy"])
        // No ANDROID_ID was written here, so a new detector reports deviceId as an empty string
        // rather than null.
        assertEquals("", DeviceRiskDetector(app).collectSignals()["deviceId"])
    }

    @Test
    fun simOperatorRules() {
        val tm = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(tm).setSimOperator("00101")
        assertTrue(DeviceRiskDetector.isSimSuspicious(tm))
        shadowOf(tm).setSimOperator("460-00")
        assertFalse(DeviceRiskDetector.isSimSuspicious(tm))
        shadowOf(tm).setSimOperator("310260")
        assertFalse(DeviceRiskDetector.isSimSuspicious(tm))
        shadowOf(tm).setSimOperator("4600000")
        assertTrue(DeviceRiskDetector.isSimSuspicious(tm))
        shadowOf(tm).setSimOperator("")
        // An empty operator is not suspicious while no SIM is present, but the same empty operator
        // with the SIM ready is.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertFalse(DeviceRiskDetector.isSimSuspicious(tm))
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY)
        assertTrue(DeviceRiskDetector.isSimSuspicious(tm))
    }

    @Test
    fun emulatorModelsAndSystemProperties() {
        assertTrue(DeviceRiskDetector.matchesEmulatorModel("sdk_gphone64_arm64"))
        // An empty model and an ordinary device name must not match; a generic SDK image name
        // must.
        assertFalse(DeviceRiskDetector.matchesEmulatorModel(""))
        assertFalse(DeviceRiskDetector.matchesEmulatorModel("pixel 8"))
        // Robolectric's own build reports robolectric hardware, read through the same helper the
        // detector uses.
        assertEquals("robolectric", DeviceRiskDetector.getSystemProperty("ro.hardware"))
        ShadowSystemProperties.override("x.blank", " ")
        // A value of only whitespace reads as null, the same as an unset property.
        assertNull(DeviceRiskDetector.getSystemProperty("x.blank"))
        // Two agreeing qemu properties make an emulator on any host: Robolectric's own build
        // ("robolectric" hardware, armeabi-v7a) matches none of the strong signals.
        ShadowSystemProperties.override("ro.kernel.qemu", "1")
        ShadowSystemProperties.override("init.svc.qemud", "running")
        assertTrue(detector.isEmulator())
    }
}
