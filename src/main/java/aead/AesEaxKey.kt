package aead

import bytes.Bytes
import common.KeyMaterial

/**
 * AES-EAX key: its parameters, secret bytes, output prefix and key id (null when none is required).
 */
class AesEaxKey(
    val parameters: AesEaxParameters,
    val keyMaterial: KeyMaterial,
    val outputPrefix: Bytes,
    val idRequirement: Int?
)
