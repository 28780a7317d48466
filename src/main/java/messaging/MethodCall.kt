/*
 * The answer side of one message-channel call: success hands the reply back to the sender.
 */
package messaging

import io.flutter.plugin.common.BasicMessageChannel

class MethodCall(val reply: BasicMessageChannel.Reply<Any?>) {
    fun success(value: Any?) {
        reply.reply(value)
    }
}
