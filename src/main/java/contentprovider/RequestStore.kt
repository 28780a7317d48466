/*
 * Requests by key, each with the chunk last read, its end or error, and the two signals that
 * cachedLoad and the producer pass between them.
 */
package contentprovider

import kotlinx.coroutines.sync.Mutex

data class Request(
    val data: ByteArray?,
    val finished: Boolean,
    val error: String?,
    val dataSignal: Mutex,
    val readSignal: Mutex
)

data class ReadResponse(val data: ByteArray?, val finished: Boolean, val error: String?)

class RequestStore {
    val requests: MutableMap<Long, Request> = HashMap()

    fun add(key: Long, request: Request) {
        requests[key] = request
    }

    fun getRequest(key: Long): Request? = requests[key]

    fun removeRequest(key: Long): Request? = requests.remove(key)
}
