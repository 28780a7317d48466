/*
 * Stand-in for the Flutter engine's message channel: passes each message object to the handler
 * with a Reply that hands the answer back to the sender.
 */
package io.flutter.plugin.common

class BasicMessageChannel<T>(val messenger: BinaryMessenger, val name: String) {
    fun interface MessageHandler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }

    fun interface Reply<T> {
        fun reply(reply: T?)
    }

    @Suppress("UNCHECKED_CAST")
    fun setMessageHandler(handler: MessageHandler<T>?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            { message, reply -> h.onMessage(message as T?, Reply { reply(it) }) }
        })
    }
}
