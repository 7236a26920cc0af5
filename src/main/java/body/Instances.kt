package body

import com.apm.insight.f

/**
 * The per-aid crash instances: those the crash SDK registered (com.apm.insight.f.c_3).
 */
object Instances {
    val queue: Collection<f> get() = f.c_3.values
}
