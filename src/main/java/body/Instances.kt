package body

import com.apm.insight.f
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The per-aid crash instances, in the order they were registered.
 */
object Instances {
    val queue = ConcurrentLinkedQueue<f>()
}
