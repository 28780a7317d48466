/*
 * Reads a content URI's size through a read-only file descriptor and reports it on the main
 * thread, reporting null when no descriptor is returned.
 */
package contentprovider

import android.content.ContentResolver
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fileSize(uri: String, resolver: ContentResolver, callback: (Result<Long?>) -> Unit) {
    try {
        val fd = resolver.openFileDescriptor(Uri.parse(uri), "r")
        val size = fd?.statSize
        fd?.close()
        withContext(Dispatchers.Main) { callback(Result.success(size)) }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { callback(Result.failure(e)) }
    }
}
