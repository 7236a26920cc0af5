package database

/** One database call: a method name with named arguments, and a way to report its outcome. */
interface Operation {
    fun getMethod(): String?

    fun any(key: String): Any?

    fun isNoResult(): Boolean

    fun success(result: Any?)

    fun onError(data: Any?, message: String?)
}
