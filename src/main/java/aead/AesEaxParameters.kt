package aead

/**
 * AES-EAX parameters: key size in bytes and output-prefix variant. Every variant but EAX_NO_PREFIX needs a key id.
 */
class AesEaxParameters(val keySize: Int, val variant: AeadVariant) {

    fun hasIdRequirement(): Boolean {
        return variant != AeadVariant.EAX_NO_PREFIX
    }
}
