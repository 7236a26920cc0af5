package rules

/**
 * A custom crash rule, reported with its id.
 */
class CrashRule(val id: String?)
