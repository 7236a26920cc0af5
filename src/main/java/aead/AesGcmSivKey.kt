package aead

import bytes.Bytes
import common.KeyMaterial

/**
 * AES-GCM-SIV key: its parameters, secret bytes, output prefix and key id (null when none is required).
 */
class AesGcmSivKey(
    val parameters: AesGcmSivParameters,
    val keyMaterial: KeyMaterial,
    val outputPrefix: Bytes,
    val idRequirement: Int?
)
