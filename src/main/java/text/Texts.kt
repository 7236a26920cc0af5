package text

/**
 * String joining for messages and names.
 */
object Texts {

    fun concat(first: String, second: String): String {
        return first + second
    }

    fun concatInt(text: String, value: Int): String {
        return text + value
    }
}
