/*
 * Checks whether a content URI can be opened and reports true or false on the main thread; it
 * never reports a failure result.
 */
package contentprovider

import android.net.Uri
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

suspend fun HostApi.streamOpen(uri: String, callback: (Result<Boolean>) -> Unit) {
    val resolver = contentResolver
    if (resolver == null) {
        withContext(Dispatchers.Main) { callback(Result.success(false)) }
        return
    }
    var stream: InputStream? = null
    try {
        stream = resolver.openInputStream(Uri.parse(uri))
        withContext(Dispatchers.Main) { callback(Result.success(true)) }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { callback(Result.success(false)) }
    } finally {
        // Runs on every path, a cancelled one too, and closes any opened stream on the IO dispatcher.
        withContext(NonCancellable + Dispatchers.IO) { stream?.close() }
    }
}
