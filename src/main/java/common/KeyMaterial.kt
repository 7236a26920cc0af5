package common

import bytes.Bytes

/**
 * Secret key bytes handed to the key builders together with their parameters.
 */
class KeyMaterial(val bytes: Bytes)
