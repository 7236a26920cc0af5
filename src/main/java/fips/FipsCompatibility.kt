package fips

/**
 * FIPS gate for the crypto primitives. Kind 1 marks an algorithm outside FIPS 140-2, usable
 * unless the FIPS-only mode is on; this plug-in never turns that mode on.
 */
object FipsCompatibility {

    private const val FIPS_ONLY = false

    fun isCompatible(kind: Int): Boolean {
        return kind != 1 || !FIPS_ONLY
    }
}
