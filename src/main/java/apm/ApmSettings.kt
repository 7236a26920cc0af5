/*
 * Reads one integer setting; true only when it equals 1.
 */
package apm

import settings.Settings

object ApmSettings {
    fun forceApmCrash(): Boolean {
        return Settings.getInt("custom_event_settings", "npth_simple_setting", "force_apm_crash") == 1
    }
}
