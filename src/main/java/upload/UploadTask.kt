package upload

import com.apm.insight.IUploadCallback
import org.json.JSONObject
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Packs one event (its name, time and the upload, body and query maps) into a JSON record and
 * queues it in [pending], from which the SDK's uploader sends it with [callback].
 */
class UploadTask(
    private val time: Long,
    private val event: String,
    private val upload: Map<*, *>?,
    private val body: Map<*, *>?,
    private val query: Map<*, *>?,
    val callback: IUploadCallback?,
) : Runnable {
    override fun run() {
        val record = JSONObject()
        record.put("event", event)
        record.put("time", time)
        upload?.let { record.put("upload", JSONObject(it)) }
        body?.let { record.put("body", JSONObject(it)) }
        query?.let { record.put("query", JSONObject(it)) }
        pending.add(record)
    }

    companion object {
        /** Records waiting for the uploader. */
        val pending = ConcurrentLinkedQueue<JSONObject>()
    }
}
