package patch

/** Verdict on a patch request: whether it is accepted, an error code and a message. */
data class ValidationResult(val ok: Boolean, val code: String, val message: String)
