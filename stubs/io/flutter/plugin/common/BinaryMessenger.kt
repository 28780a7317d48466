/*
 * Stand-in for the Flutter engine's messenger: keeps one handler per channel name in memory and
 * hands each message and its reply on as plain objects, with no wire encoding.
 */
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, (Any?, (Any?) -> Unit) -> Unit>()

    val channels: Set<String> get() = handlers.keys

    fun setMessageHandler(channel: String, handler: ((Any?, (Any?) -> Unit) -> Unit)?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    // Delivers message to the channel's handler; with no handler the reply is null at once.
    fun send(channel: String, message: Any?, callback: (Any?) -> Unit) {
        val handler = handlers[channel] ?: return callback(null)
        handler(message, callback)
    }
}
