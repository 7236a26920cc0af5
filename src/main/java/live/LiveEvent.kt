package live

/** Data of one ad event in a live room. [actionType] is 1 for a click, 2 for a draw. */
class LiveEvent(
    val roomId: Long,
    val anchorId: String?,
    val enterFromMerge: EnterFromMerge,
    val enterMethod: EnterMethod,
    val actionType: Int,
    val requestId: String?,
    val duration: Long,
)

/** Where the user came into the room from; its value is sent as enter_from_merge. */
enum class EnterFromMerge(private val value: String) {
    FEED("feed"),
    DRAW("draw"),
    ;

    fun getValue(): String = value
}

/** How the user came into the room; the lower-case name is sent as enter_method. */
enum class EnterMethod { CARD, COVER }
