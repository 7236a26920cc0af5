package rules

import java.util.concurrent.atomic.AtomicInteger

object Portraits {
    /** How many portraits were taken, reported with each custom crash. */
    val count = AtomicInteger()
}
