package stack

import java.io.PrintWriter
import java.io.StringWriter
import org.json.JSONArray
import org.json.JSONObject

object StackUtils {
    /** The full text of a throwable's stack trace with its causes; "" for null. */
    fun getStackTrace(throwable: Throwable?): String {
        if (throwable == null) {
            return ""
        }
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    fun format(trace: Array<StackTraceElement>): String {
        val builder = StringBuilder()
        for (element in trace) {
            builder.append("\tat ").append(element).append('\n')
        }
        return builder.toString()
    }

    /** The stacks of all live threads except the named one, whose stack is reported apart. */
    fun getAllThreadStacks(skipName: String?): Any? {
        val array = JSONArray()
        for ((thread, trace) in Thread.getAllStackTraces()) {
            if (thread.name != skipName) {
                array.put(JSONObject().put("thread_name", thread.name).put("thread_stack", format(trace)))
            }
        }
        return array
    }
}
