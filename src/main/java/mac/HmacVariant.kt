package mac

/**
 * Output-prefix variants of the HMAC parameters; LEGACY and CRUNCHY both take the legacy prefix.
 */
enum class HmacVariant {
    NO_PREFIX, LEGACY, CRUNCHY, TINK
}
