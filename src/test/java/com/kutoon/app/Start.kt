/*
 * The start: launches MainActivity under Robolectric, sends each call of the file named by the
 * calls property as the Dart side would, and prints each reply. A line is either
 * "display <method> [json object]" or "<channel> <json list>"; "hex:.." strings are byte arrays.
 */
package com.kutoon.app

import io.flutter.plugin.common.MethodCall
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger
        for (line in File(System.getProperty("calls")!!).readLines().filter { it.isNotBlank() }) {
            val parts = line.trim().split(" ", limit = 3)
            val reply = if (parts[0] == "display") {
                send(messenger, "display", MethodCall(parts[1], parts.getOrNull(2)?.let { value(JSONObject(it)) }))
            } else {
                send(messenger, parts[0], value(JSONArray(line.trim().split(" ", limit = 2)[1])))
            }
            println("$line => ${show(reply)}")
        }
    }

    private fun value(v: Any?): Any? = when (v) {
        is JSONArray -> (0 until v.length()).map { value(v.get(it)) }
        is JSONObject -> v.keys().asSequence().associateWith { value(v.get(it)) }
        is Int -> v.toLong()
        is String -> if (v.startsWith("hex:")) v.drop(4).chunked(2).map { it.toInt(16).toByte() }.toByteArray() else v
        JSONObject.NULL -> null
        else -> v
    }

    private fun show(v: Any?): String = when (v) {
        is ByteArray -> "hex:" + v.joinToString("") { "%02x".format(it) }
        is List<*> -> v.joinToString(", ", "[", "]") { show(it) }
        is Map<*, *> -> v.entries.joinToString(", ", "{", "}") { "${it.key}=${show(it.value)}" }
        is String -> if (v.length > 120) v.take(120) + "…" else v
        else -> v.toString()
    }
}
