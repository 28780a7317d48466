/*
 * Removes a stored request and unlocks whichever of its signals is locked, so that suspended
 * coroutines can resume.
 */
package contentprovider

suspend fun HostApi.releaseSuspend(key: Long) {
    val request = requestStore.removeRequest(key)
    request?.readSignal?.takeIf { it.isLocked }?.unlock()
    request?.dataSignal?.takeIf { it.isLocked }?.unlock()
}
