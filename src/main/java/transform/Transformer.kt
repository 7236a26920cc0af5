package transform

/** Maps a value of type [A] to one of type [B]. */
interface Transformer<A, B> {
    fun apply(value: A): B
}
