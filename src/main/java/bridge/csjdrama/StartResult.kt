package bridge.csjdrama

/**
 * (true, null) started; (true, message) still starting; (false, message) failed.
 */
data class StartResult(val success: Boolean, val message: String?)
