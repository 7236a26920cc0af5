package crash

import body.CrashBody

/**
 * The steps of assembling a crash report: collect fills the body for a step, and afterCollect
 * runs once the step's data is complete.
 */
interface CrashCallback {
    fun collect(step: Int, body: CrashBody): CrashBody

    fun afterCollect(step: Int, body: CrashBody): CrashBody
}
