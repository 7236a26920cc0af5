package daead

/**
 * AES-SIV parameters: key size in bytes and output-prefix variant. Every variant but NO_PREFIX needs a key id.
 */
class AesSivParameters(val keySize: Int, val variant: AesSivVariant) {

    fun hasIdRequirement(): Boolean {
        return variant != AesSivVariant.NO_PREFIX
    }
}
