/*
 * The HostApi that MainActivity creates: reads each request's url through the ContentResolver
 * from byte offset headers, one chunk each time cachedLoad opens readSignal, and opens
 * dataSignal once the chunk, the end or the error is stored.
 */
package contentprovider

import android.content.ContentResolver
import android.net.Uri
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * The coroutines it launches run on the main thread through MainScope, so cancelling the host
 * cancels every producer it has started.
 */
class ResolverHost(
    override val contentResolver: ContentResolver?
) : HostApi, CoroutineScope by MainScope() {
    /**
     * Shared with MethodCallHandler through HostApi; produce writes a request's entries and
     * cachedLoad reads them.
     */
    override val requestStore = RequestStore()

    override fun releaseRequest(key: Long) {
        launch { releaseSuspend(key) }
    }

    override suspend fun startRequest(key: Long, headers: Long, callback: (Result<Any?>) -> Unit, url: String) {
        // readSignal starts locked, so the producer waits for the first cachedLoad before it reads
        // anything; dataSignal starts open.
        val request = Request(null, false, null, Mutex(), Mutex(true))
        requestStore.add(key, request)
        // The reply below does not wait for any read, because produce first suspends on
        // readSignal.
        launch { produce(key, request, headers, url) }
        callback(Result.success(null))
    }

    private suspend fun produce(key: Long, request: Request, headers: Long, url: String) {
        var stream: InputStream? = null
        try {
            while (true) {
                // Each pass takes readSignal again, so one chunk is read for each time the reading
                // side opens it.
                request.readSignal.lock()
                // A request released while the producer waited stops here without opening the
                // stream.
                if (requestStore.getRequest(key) == null) break
                val chunk = try {
                    withContext(Dispatchers.IO) {
                        // The stream opens on the first read and skips the first headers bytes, so
                        // a request started at 100 reads from byte 100 on; a null resolver or
                        // stream throws and is stored as the error.
                        val input = stream ?: contentResolver!!.openInputStream(Uri.parse(url))!!
                            .also { stream = it; it.skip(headers) }
                        val buffer = ByteArray(8192)
                        val n = input.read(buffer)
                        // A negative count marks the end and becomes null; for a 19900-byte
                        // remainder the chunks can be 8192, 8192 and 3516.
                        if (n < 0) null else buffer.copyOf(n)
                    }
                } catch (e: Exception) {
                    // A failed open or read becomes the chunk itself, and the when below turns it
                    // into the error.
                    e
                }
                // A release during the read drops the chunk.
                val current = requestStore.getRequest(key) ?: break
                // copy keeps the same two mutexes, so the request held here still signals the
                // stored one; data is replaced, not appended.
                requestStore.requests[key] = when (chunk) {
                    is ByteArray -> current.copy(data = chunk)
                    null -> current.copy(finished = true)
                    else -> current.copy(error = chunk.toString())
                }
                // Mutex.unlock throws when the mutex is not locked, so the reading side must hold
                // dataSignal at this point.
                request.dataSignal.unlock()
                if (chunk !is ByteArray) break
            }
        } finally {
            // NonCancellable lets the close run even after the host scope is cancelled.
            withContext(NonCancellable + Dispatchers.IO) { stream?.close() }
        }
    }
}
