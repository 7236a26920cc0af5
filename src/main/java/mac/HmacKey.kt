package mac

import bytes.Bytes
import common.KeyMaterial

/**
 * HMAC key: its parameters, secret bytes, output prefix and key id (null when none is required).
 */
class HmacKey(
    val parameters: HmacParameters,
    val keyMaterial: KeyMaterial,
    val outputPrefix: Bytes,
    val idRequirement: Int?
)
