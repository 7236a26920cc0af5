package bridge.csjdrama

/**
 * Start settings for the short-drama SDK. A blank asset name means the default config file.
 */
data class SdkSettings(
    val assetName: String,
    val personalRecommend: Boolean,
    val canUsePhoneState: Boolean,
    val canUseWriteExternal: Boolean,
    val canUseLocation: Boolean,
)
