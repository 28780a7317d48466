/*
 * Gives a reader the next chunk of a stored request. It suspends until the producer side signals
 * data, then reports data, end of stream or an error, and releases the request on end or error.
 */
package contentprovider

import kotlinx.coroutines.sync.withLock

suspend fun HostApi.cachedLoad(key: Long, callback: (Result<ReadResponse>) -> Unit) {
    var result: Result<ReadResponse>
    val request = requestStore.getRequest(key)
    if (request == null) {
        callback(Result.failure(Exception("Request not found")))
        return
    }
    val error = request.error
    if (error != null) {
        // An error recorded earlier is returned as a successful response that carries it.
        result = Result.success(ReadResponse(null, false, error))
        releaseRequest(key)
        callback(result)
        return
    }
    // Holding dataSignal before opening readSignal makes the withLock below suspend until another
    // coroutine unlocks dataSignal, because Mutex is not reentrant.
    request.dataSignal.lock()
    request.readSignal.unlock()
    request.dataSignal.withLock {
        // The request is read again because it may have been removed while this coroutine was
        // suspended.
        val current = requestStore.getRequest(key)
        if (current == null) {
            result = Result.failure(Exception("Request not found"))
        } else if (current.finished) {
            result = Result.success(ReadResponse(null, true, null))
            releaseRequest(key)
        } else {
            val currentError = current.error
            if (currentError == null) {
                // Hand out the buffered bytes once and clear them from the stored request
                val cached = requestStore.requests[key]
                val data = if (cached != null) {
                    requestStore.requests[key] = cached.copy(data = null)
                    cached.data
                } else {
                    null
                }
                result = Result.success(ReadResponse(data, false, null))
            } else {
                result = Result.success(ReadResponse(null, false, currentError))
                releaseRequest(key)
            }
        }
    }
    callback(result)
}
