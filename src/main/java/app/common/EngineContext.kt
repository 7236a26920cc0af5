package app.common

/** Context of one SDK engine instance, holding its init config. */
class EngineContext(val config: InitConfig)

/** Init config of the SDK engine. */
class InitConfig(private val gaidTimeOutMilliSeconds: Long = 3000L) {
    /** How long to wait for the Google advertising id, in ms. */
    fun getGaidTimeOutMilliSeconds(): Long = gaidTimeOutMilliSeconds
}
