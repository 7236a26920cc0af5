package reflect

/** Reflective calls of hidden static framework methods. */
object JavaCalls {
    /** Calls the static `setPermissions` of [cls] with [args]; Integer arguments are looked up as int. */
    fun invokeSetPermissions(cls: Class<*>, args: Array<Any?>): Any? {
        val types = args.map {
            when (it) {
                is Int -> Int::class.javaPrimitiveType
                null -> Any::class.java
                else -> it.javaClass
            }
        }.toTypedArray()
        val method = cls.getDeclaredMethod("setPermissions", *types)
        method.isAccessible = true
        return method.invoke(null, *args)
    }
}
