package daead

/**
 * Output-prefix variants of the AES-SIV parameters.
 */
enum class AesSivVariant {
    NO_PREFIX, CRUNCHY, TINK
}
