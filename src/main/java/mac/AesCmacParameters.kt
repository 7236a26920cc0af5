package mac

/**
 * AES-CMAC parameters: key size and tag size in bytes and the output-prefix variant, as checked
 * and set by the parameters builder. Every variant but NO_PREFIX needs a key id.
 */
class AesCmacParameters(val keySize: Int, val tagSize: Int?, val variant: AesCmacVariant?) {

    fun hasIdRequirement(): Boolean {
        return variant != AesCmacVariant.NO_PREFIX
    }
}
