package engine

import java.security.MessageDigest

/**
 * JCA engine factory: policy.getInstance(name) returns the engine of that kind for the algorithm.
 */
class EngineFactory(@JvmField val policy: Policy) {

    fun interface Policy {
        fun getInstance(algorithm: String): Any
    }

    companion object {
        @JvmField
        val MESSAGE_DIGEST = EngineFactory(Policy { MessageDigest.getInstance(it) })
    }
}
