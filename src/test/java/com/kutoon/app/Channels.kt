/*
 * Test side of the Dart channels: sends one message through the engine's messenger and runs the
 * main looper until the reply comes.
 */
package com.kutoon.app

import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import org.robolectric.Shadows.shadowOf

fun send(messenger: BinaryMessenger, channel: String, message: Any?): Any? {
    var reply: Any? = Unit
    messenger.send(channel, message) { reply = it }
    val deadline = System.currentTimeMillis() + 10_000
    while (reply == Unit && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    check(reply != Unit) { "no reply on $channel" }
    return reply
}
