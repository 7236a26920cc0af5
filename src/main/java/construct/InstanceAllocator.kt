package construct

import java.lang.reflect.InvocationTargetException

/** Makes an instance of a class without running any of its constructors, through sun.misc.Unsafe. */
class InstanceAllocator private constructor() {
    private val unsafe: Any by lazy {
        val field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe")
        field.isAccessible = true
        field.get(null)
    }

    /** Fails with the InstantiationException as it comes for an interface or an abstract class. */
    fun allocate(type: Class<*>): Any? = try {
        unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, type)
    } catch (e: InvocationTargetException) {
        throw e.cause as? Exception ?: e
    }

    companion object {
        val shared = InstanceAllocator()
    }
}
