/*
 * Turns a Kotlin Result into a channel reply: a one-item list on success, and on failure the
 * exception class name, its text, and its cause with the stack trace.
 */
package contentprovider

import android.util.Log
import messaging.MethodCall

class ResultWrapper(val result: MethodCall, val id: Int) : (Result<Any?>) -> Unit {
    override fun invoke(value: Result<Any?>) {
        val error = value.exceptionOrNull()
        result.success(if (error == null) listOf(value.getOrNull()) else listOf(
            error.javaClass.simpleName, error.toString(), "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}"
        ))
    }
}
