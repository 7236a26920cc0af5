package mac

/**
 * HMAC parameters: key size in bytes and output-prefix variant. Every variant but NO_PREFIX needs a key id.
 */
class HmacParameters(val keySize: Int, val variant: HmacVariant) {

    fun hasIdRequirement(): Boolean {
        return variant != HmacVariant.NO_PREFIX
    }
}
