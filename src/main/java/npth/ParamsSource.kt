/*
 * A supplier of a mutable parameter map, which may be null.
 */
package npth

interface ParamsSource {
    fun getParams(): MutableMap<String, Any?>?
}
