/*
 * Dispatches one incoming channel message by its type to a HostApi operation. Each branch unpacks
 * positional arguments from a list and wraps the reply in ResultWrapper. Types 0, 1 and 3 and the
 * default run in a coroutine launched on the target and answer later, while type 2 replies at
 * once.
 */
package contentprovider

import android.util.Log
import channel.MessageReceiver
import kotlinx.coroutines.launch
import messaging.MethodCall

class MethodCallHandler(
    val target: HandlerTarget,
    val type: Int
) : MessageReceiver {
  override fun handle(binaryData: Any?, result: MethodCall) {
    when (type) {
      0 -> {
        val list = binaryData as List<Any?>
        val url = list[0] as String
        val key = list[1] as Long
        // Arguments arrive in the order url, key, headers, but startRequest takes key, headers,
        // callback, url.
        val headers = list[2] as Long
        val resultWrapper = ResultWrapper(result, 0)
        (target as HostApi).launch {
          target.startRequest(key, headers, resultWrapper, url)
        }
      }
      1 -> {
        val key = (binaryData as List<Any?>)[0] as Long
        val resultWrapper = ResultWrapper(result, 1)
        (target as HostApi).launch {
          target.cachedLoad(key, resultWrapper)
        }
      }
      2 -> {
        val key = (binaryData as List<Any?>)[0] as Long
        val reply: List<Any?> = try {
          (target as HostApi).releaseRequest(key)
          listOf(null)
        } catch (error: Throwable) {
          // On failure the reply holds the exception class name, its text, and its cause with the
          // stack trace; on success it is a single null.
          listOf(
            error.javaClass.simpleName, error.toString(), "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}"
          )
        }
        result.success(reply)
      }
      3 -> {
        val uri = (binaryData as List<Any?>)[0] as String
        val resultWrapper = ResultWrapper(result, 2)
        val resolver = (target as HostApi).contentResolver
        // Without a resolver the failure is reported at once, and nothing is launched.
        if (resolver == null) {
          resultWrapper(Result.failure<Long?>(Exception("ContentResolver is null")))
        } else {
          target.launch {
            fileSize(uri, resolver, resultWrapper)
          }
        }
      }
      else -> {
        val uri = (binaryData as List<Any?>)[0] as String
        val resultWrapper = ResultWrapper(result, 3)
        (target as HostApi).launch {
          target.streamOpen(uri, resultWrapper)
        }
      }
    }
  }
}
