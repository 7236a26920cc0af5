package queue

import android.content.Context

/** A message in the upload queue, with the context it was made in and its endpoints. */
class UploadMessage(val context: Context?, private val uriConfig: UriConfig) {
    fun getUriConfig(): UriConfig = uriConfig
}

/** Endpoints of a message: [realUris] for messages read back from the database, [sendUris] otherwise. */
class UriConfig(val sendUris: Array<String>, val realUris: Array<String>)
