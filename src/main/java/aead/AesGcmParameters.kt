package aead

/**
 * AES-GCM parameters: key size in bytes and output-prefix variant. Every variant but GCM_NO_PREFIX needs a key id.
 */
class AesGcmParameters(val keySize: Int, val variant: AeadVariant) {

    fun hasIdRequirement(): Boolean {
        return variant != AeadVariant.GCM_NO_PREFIX
    }
}
