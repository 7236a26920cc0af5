package bridge.csjdrama

/**
 * Options of the drama home page. A blank dramaId counts as absent; topOffset may be fractional.
 */
data class DramaOptions(
    val dramaId: String?,
    val topOffset: Double?,
    val showPageTitle: Boolean,
    val showBackBtn: Boolean,
)
