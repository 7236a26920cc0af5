package daead

import bytes.Bytes
import common.KeyMaterial

/**
 * AES-SIV key: its parameters, secret bytes, output prefix and key id (null when none is required).
 */
class AesSivKey(
    val parameters: AesSivParameters,
    val keyMaterial: KeyMaterial,
    val outputPrefix: Bytes,
    val idRequirement: Int?
)
