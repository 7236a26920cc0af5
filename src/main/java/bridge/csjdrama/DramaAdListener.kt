package bridge.csjdrama

/**
 * Ad listener handed to the drama detail config. It takes no SDK type, so the bridge does not link
 * against the SDK; an SDK that wants its own listener type drops it.
 */
class DramaAdListener
