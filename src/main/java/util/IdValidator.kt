package util

/** Tells a usable id from an empty one or a placeholder made only of '0' and '-'. */
object IdValidator {
    fun isValid(id: String?): Boolean = !id.isNullOrEmpty() && id.any { it != '0' && it != '-' }
}
