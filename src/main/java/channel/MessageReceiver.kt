/*
 * Receives one channel message with the MethodCall through which it is answered.
 */
package channel

import messaging.MethodCall

interface MessageReceiver {
    fun handle(binaryData: Any?, result: MethodCall)
}
