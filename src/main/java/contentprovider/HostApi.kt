/*
 * What MethodCallHandler calls on its target: the stored requests, the resolver that files are
 * read through, and the start and release of a request.
 */
package contentprovider

import android.content.ContentResolver
import kotlinx.coroutines.CoroutineScope

interface HandlerTarget

interface HostApi : HandlerTarget, CoroutineScope {
    val requestStore: RequestStore
    val contentResolver: ContentResolver?
    fun releaseRequest(key: Long)
    suspend fun startRequest(key: Long, headers: Long, callback: (Result<Any?>) -> Unit, url: String)
}
