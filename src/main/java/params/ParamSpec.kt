package params

/** One common parameter: read [jsonKey] as [valueType] from the JSON, write it as [queryKey]. */
class ParamSpec(val valueType: Class<*>, val jsonKey: String, val queryKey: String)
