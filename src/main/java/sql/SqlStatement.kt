package sql

/** SQL text with its bind arguments. */
class SqlStatement(val sql: String?, val arguments: List<Any?>?)
