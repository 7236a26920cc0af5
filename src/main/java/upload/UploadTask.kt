package upload

import app.common.EventPack
import app.common.EventUploader
import com.apm.insight.IUploadCallback
import com.apm.insight.g_2
import org.json.JSONObject

/**
 * Packs one event (its name, time and the upload, body and query maps) into a JSON record, posts it
 * to the crash SDK's configured upload URL and tells [callback] whether it was sent; with no URL set
 * nothing is sent and the callback is told the failure.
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
        val url = g_2.g.uploadUrl
        val sent = url != null && EventUploader(url).upload(EventPack().apply { this.body = record })
        callback?.onUploadResult(sent)
    }
}
