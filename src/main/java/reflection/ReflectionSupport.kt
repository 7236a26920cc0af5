package reflection

import java.lang.reflect.Constructor
import java.util.concurrent.atomic.AtomicInteger

/** Helpers for reflective construction. */
object ReflectionSupport {
    private val accesses = AtomicInteger()

    /** Records one unexpected access failure on each read and returns how many there were. */
    val recordAccess: Int
        get() = accesses.incrementAndGet()

    /** The declaring class and the simple names of the parameter types, e.g. `app.Foo(int, String)`. */
    fun describeConstructor(constructor: Constructor<*>): String =
        constructor.declaringClass.name + constructor.parameterTypes.joinToString(", ", "(", ")") { it.simpleName }
}
