package aead

/**
 * Output-prefix variants of the AES-EAX, AES-GCM and AES-GCM-SIV parameters.
 */
enum class AeadVariant {
    EAX_NO_PREFIX, EAX_CRUNCHY, EAX_TINK,
    GCM_NO_PREFIX, GCM_CRUNCHY, GCM_TINK,
    GCM_SIV_NO_PREFIX, GCM_SIV_CRUNCHY, GCM_SIV_TINK
}
