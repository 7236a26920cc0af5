package construct

/** Makes an instance of [T]. */
interface InstanceFactory<T> {
    fun construct(): T
}
