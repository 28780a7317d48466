/*
 * Removes a stored request and unlocks both of its signals so that suspended coroutines can
 * resume.
 */
package contentprovider

suspend fun HostApi.releaseSuspend(key: Long) {
    val request = requestStore.removeRequest(key)
    request?.readSignal?.unlock()
    request?.dataSignal?.unlock()
}
