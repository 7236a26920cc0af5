package mac

/**
 * Output-prefix variants of the AES-CMAC parameters; LEGACY and CRUNCHY both take the legacy prefix.
 */
enum class AesCmacVariant {
    NO_PREFIX, LEGACY, CRUNCHY, TINK
}
