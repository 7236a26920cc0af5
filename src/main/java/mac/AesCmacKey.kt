package mac

import bytes.Bytes
import common.KeyMaterial

/**
 * AES-CMAC key: its parameters, secret bytes, output prefix and key id (null when none is required).
 */
class AesCmacKey(
    val parameters: AesCmacParameters,
    val keyMaterial: KeyMaterial,
    val outputPrefix: Bytes,
    val idRequirement: Int?
)
