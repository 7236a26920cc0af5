package aead

import bytes.Bytes
import common.KeyMaterial

/**
 * AES-GCM key: its parameters, secret bytes, output prefix and key id (null when none is required).
 */
class AesGcmKey(
    val parameters: AesGcmParameters,
    val keyMaterial: KeyMaterial,
    val outputPrefix: Bytes,
    val idRequirement: Int?
)
