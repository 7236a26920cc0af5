package aead

/**
 * AES-GCM-SIV parameters: key size in bytes and output-prefix variant. Every variant but GCM_SIV_NO_PREFIX needs a key id.
 */
class AesGcmSivParameters(val keySize: Int, val variant: AeadVariant) {

    fun hasIdRequirement(): Boolean {
        return variant != AeadVariant.GCM_SIV_NO_PREFIX
    }
}
