/*
 * Uploads one file plus text fields as a multipart/form-data POST in the background, reporting
 * progress and the server's reply to the caller. onPreExecute reports 0, and doInBackground runs
 * upload on a worker thread, forwarding its progress through a main-thread Handler. onPostExecute
 * reports 100 and passes the response body, or null, to onComplete. upload returns null whenever
 * the file cannot be opened, the server answers with anything but 200, or an exception or
 * OutOfMemoryError occurs.
 */
package com.fenrovo.android.vbapi

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import com.fenrovo.android.BzSettings
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/**
 * A null data map is sent as no text fields. Either callback may be null.
 */
class UploadTask (
    val context: Context,
    val url: String,
    val data: HashMap<String, String>?,
    val uploadName: String,
    val imageUri: Uri,
    val onProgress: ((progress: Float) -> Unit)?,
    val onComplete: ((result: String?) -> Unit)?
) : AsyncTask<String, Unit, String>() {

    /**
     * Bound to the main looper, so progress callbacks posted from the worker thread run on the UI
     * thread.
     */
    internal val handler = Handler(Looper.getMainLooper())

    override fun onPreExecute() {
        super.onPreExecute()
        onProgress?.invoke(0f)
    }

    /**
     * The vararg arguments are ignored; everything comes from the constructor.
     */
    override fun doInBackground(vararg p0: String): String? {
        return upload(url, data?:HashMap(), arrayOf(imageUri)) {
            handler.post { onProgress?.invoke(it) }
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        onProgress?.invoke(100f)
        onComplete?.invoke(result)
    }

    /**
     * Expects at least one Uri, and only the first one is uploaded.
     */
    fun upload(url: String, data: Map<String, String>, fileUris: Array<Uri>,
               onProgress: ((progress: Float) -> Unit)? = null): String? {
        var connection: HttpURLConnection? = null
        var outputStream: DataOutputStream? = null
        val lineEnd = "\r\n"
        val twoHyphens = "--"
        // The same fixed boundary must appear in the Content-Type header and in every part
        // delimiter.
        val boundary = "*****"
        val maxBufferSize = 1024

        val uri = fileUris.first()
        val fileName: String
        // For content URIs the file name is the current millis plus an extension from the MIME
        // type, e.g. "<millis>.jpg" for image/jpeg. Any other scheme is read as a local file path
        // and keeps its own name.
        val inputStream: InputStream = try {
            when (uri.scheme) {
                "content" -> {
                    val mimeType = context.contentResolver.getType(uri)
                    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                    fileName = if (extension != null) "${System.currentTimeMillis()}.$extension" else "${System.currentTimeMillis()}"
                    context.contentResolver.openInputStream(uri)
                }
                else -> {
                    val file = File(fileUris[0].path)
                    fileName = file.name
                    FileInputStream(file)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } ?: return null

        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.doInput = true
            connection.doOutput = true
            connection.useCaches = false
            // Chunked streaming sends the body in 1024-byte chunks instead of buffering the whole
            // request before sending.
            connection.setChunkedStreamingMode(maxBufferSize)
            connection.requestMethod = "POST"
            connection.setRequestProperty("Connection", "Keep-Alive")
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=$boundary")
            connection.setRequestProperty("User-Agent", BzSettings.HTTP_USER_AGENT)

            outputStream = DataOutputStream(connection.outputStream)
            // Each field is written as a delimiter line, a Content-Disposition line, a blank line,
            // the UTF-8 value and a CRLF.
            for ((key, value) in data) {
                outputStream.writeBytes(twoHyphens + boundary + lineEnd)
                outputStream.writeBytes("Content-Disposition: form-data; name=\"$key\";$lineEnd")
                outputStream.writeBytes(lineEnd)
                outputStream.write(value.toByteArray(Charsets.UTF_8))
                outputStream.writeBytes(lineEnd)
            }

            outputStream.writeBytes(twoHyphens + boundary + lineEnd)
            // The file part carries no Content-Type header of its own.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"$uploadName\";filename=\"$fileName\"$lineEnd")
            outputStream.writeBytes(lineEnd)

            // The total size for progress is taken from available() before reading starts.
            val bytesAvailable = inputStream.available()
            val totalSize = bytesAvailable.toFloat()
            val buffer = ByteArray(maxBufferSize)
            var bytesRead = inputStream.read(buffer, 0, maxBufferSize)
            onProgress?.invoke(0f)

            // progress is reported at most every 300 ms
            var lastProgressTime = System.currentTimeMillis()
            var totalRead = bytesRead
            // Progress is the bytes read over that total; e.g. 5120 of 10240 reports 50.
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead)
                bytesRead = inputStream.read(buffer, 0, maxBufferSize)
                totalRead += bytesRead
                if (System.currentTimeMillis() - lastProgressTime > 300) {
                    lastProgressTime = System.currentTimeMillis()
                    onProgress?.invoke(totalRead / totalSize * 100)
                }
            }
            onProgress?.invoke(100f)

            outputStream.writeBytes(lineEnd)
            // A closing delimiter, the boundary followed by "--", ends the multipart body.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd)

            // Reading the response code completes the request and waits for the server.
            val responseCode = connection.responseCode
            connection.responseMessage
            if (responseCode != 200) {
                return null
            }

            // Response lines are joined without their line breaks.
            val reader = BufferedReader(InputStreamReader(connection.inputStream))
            val response = StringBuffer()
            while (true) {
                val line = reader.readLine() ?: break
                response.append(line)
            }
            reader.close()
            return response.toString()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            // The connection is released and both streams are closed on every exit path, including
            // the early null returns inside the try.
            connection?.disconnect()
            inputStream.close()
            outputStream?.flush()
            outputStream?.close()
        }
    }
}
