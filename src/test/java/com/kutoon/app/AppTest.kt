/*
 * Jobs of the display and content-provider channels, sent through the channels that MainActivity
 * registers, as the Dart side sends them.
 */
package com.kutoon.app

import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.Display
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import java.io.ByteArrayInputStream
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.cancel

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * setup runs onCreate, which registers the channels, and JUnit builds a new instance, and so a
     * new activity, for each test.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger

    /**
     * The MethodCall object is sent as it is, since the messenger does no encoding; a success
     * comes back as a one-item list.
     */
    private fun display(method: String, args: Map<String, Any?>? = null) = send(messenger, "display", MethodCall(method, args))

    private fun twoModes() {
        val mode = activity.display.mode
        // Both modes keep the current resolution, so fastestMode's resolution filter keeps both;
        // only their rates and ids differ.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
            Display.Mode(1, mode.physicalWidth, mode.physicalHeight, 60f),
            Display.Mode(2, mode.physicalWidth, mode.physicalHeight, 120f))
    }

    @Test
    fun startRegistersEveryChannel() {
        // The set is "display" and the five names in MainActivity's list.
        assertEquals(setOf("display", "startRequest", "cachedLoad", "releaseRequest", "fileSize", "streamOpen"), messenger.channels)
    }

    @Test
    fun refreshRateFollowsModesAndCap() {
        twoModes()
        val info = (display("getRefreshRate") as List<*>)[0] as Map<*, *>
        // Before any request, the fastest mode is reported and requested is false.
        assertEquals(listOf(120.0, false), listOf(info["maxRefreshRate"], info["requested"]))
        assertEquals(listOf(120.0), display("setHighRefreshRate", mapOf("high" to true)))
        // Mode 2 is the 120 Hz one.
        assertEquals(2, activity.window.attributes.preferredDisplayModeId)
        assertEquals(true, ((display("getRefreshRate") as List<*>)[0] as Map<*, *>)["requested"])
        // Turning it off clears the preferred mode to 0 and replies null.
        assertEquals(listOf(null), display("setHighRefreshRate", mapOf("high" to false)))
        assertEquals(0, activity.window.attributes.preferredDisplayModeId)
        // The cap is strict, so with 100 Hz only the 60 Hz mode is left, and setting the cap asks
        // for it even after high was turned off.
        assertEquals(listOf(60.0), display("setRefreshRateCap", mapOf("hz" to 100.0)))
        assertEquals(1, activity.window.attributes.preferredDisplayModeId)
    }

    @Test
    fun noModeGivesErrorMap() {
        // With no modes the map has an error entry instead of rates.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY)
        assert(((display("getRefreshRate") as List<*>)[0] as Map<*, *>).containsKey("error"))
    }

    @Test
    fun hostFigures() {
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 8L shl 30 bytes is 8 GiB, which is reported as 8192.
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 8L shl 30 })
        assertEquals(listOf(Build.VERSION.SDK_INT), display("getSdkInt"))
        assertEquals(listOf(mapOf("os" to "Android", "version" to Build.VERSION.RELEASE, "model" to Build.MODEL)), display("getDeviceInfo"))
        assertEquals(listOf(8192), display("getTotalMemoryMB"))
        // An unknown method gets notImplemented, whose reply is null rather than a list.
        assertEquals(null, display("other"))
    }

    @Test
    fun aesCbcDecrypt() {
        val key = ByteArray(16) { it.toByte() }
        val iv = ByteArray(16) { (it * 3).toByte() }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        // The 11 plain bytes pad to one 16-byte block.
        val data = cipher.doFinal("plain bytes".toByteArray())
        val plain = display("aesCbcDecrypt", mapOf("key" to key, "iv" to iv, "data" to data)) as List<*>
        assertArrayEquals("plain bytes".toByteArray(), plain[0] as ByteArray)
        // Without data the reply is the error list, with BAD_ARGS as its code.
        assertEquals("BAD_ARGS", (display("aesCbcDecrypt", mapOf("key" to key, "iv" to iv)) as List<*>)[0])
        // A key other than the one used to encrypt fails the padding check.
        val wrong = display("aesCbcDecrypt", mapOf("key" to ByteArray(16), "iv" to iv, "data" to data)) as List<*>
        assertEquals("DECRYPT_FAILED", wrong[0])
    }

    @Test
    fun contentChannels() {
        // The values repeat every 251 bytes, so a chunk read at a wrong offset would not match.
        val bytes = ByteArray(20000) { (it % 251).toByte() }
        val file = File.createTempFile("content", ".bin").apply { writeBytes(bytes); deleteOnExit() }
        val url = "file://${file.path}"
        // The arguments are url, request key 1 and start offset 100, and the reply is
        // ResultWrapper's success list.
        assertEquals(listOf(null), send(messenger, "startRequest", listOf(url, 1L, 100L)))
        var read = ByteArray(0)
        while (true) {
            // Each cachedLoad gives one chunk, and the loop joins the chunks until finished.
            val response = (send(messenger, "cachedLoad", listOf(1L)) as List<*>)[0] as contentprovider.ReadResponse
            if (response.finished) break
            read += response.data!!
        }
        assertArrayEquals(bytes.copyOfRange(100, bytes.size), read)
        // Reading past the end gives ResultWrapper's three-item error reply.
        assertEquals(3, (send(messenger, "cachedLoad", listOf(1L)) as List<*>).size)
        assertEquals(listOf(20000L), send(messenger, "fileSize", listOf(url)))
        assertEquals("FileNotFoundException", (send(messenger, "fileSize", listOf("$url.missing")) as List<*>)[0])
        assertEquals(listOf(true), send(messenger, "streamOpen", listOf(url)))
        assertEquals(listOf(false), send(messenger, "streamOpen", listOf("$url.missing")))
        // Cancelled while the reply is posted: the opened stream is still closed.
        var closed = false
        val uri = Uri.parse("content://streams/one")
        shadowOf(activity.contentResolver).registerInputStream(uri, object : ByteArrayInputStream(ByteArray(1)) {
            override fun close() { closed = true }
        })
        val host = contentprovider.ResolverHost(activity.contentResolver)
        // Type 4 is streamOpen in MainActivity's list, and its reply cancels the host's scope.
        contentprovider.MethodCallHandler(host, 4).handle(listOf(uri.toString()), messaging.MethodCall { host.cancel() })
        val deadline = System.currentTimeMillis() + 5_000
        // The close runs on a coroutine, so the main looper is run until it happens or 5 s pass.
        while (!closed && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        assertTrue(closed)
    }

    @Test
    fun releaseInEveryState() {
        val file = File.createTempFile("content", ".bin").apply { writeBytes(ByteArray(10000)); deleteOnExit() }
        // A 10000-byte file reads as 8192 bytes, then 1808, then the end, so 0 to 3 reads release
        // a request that is waiting, mid-file, after its last data and finished.
        for (reads in 0..3) {
            send(messenger, "startRequest", listOf("file://${file.path}", 7L, 0L))
            repeat(reads) { send(messenger, "cachedLoad", listOf(7L)) }
            assertEquals(listOf(null), send(messenger, "releaseRequest", listOf(7L)))
            // Releasing a key that is already gone still replies with success.
            assertEquals(listOf(null), send(messenger, "releaseRequest", listOf(7L)))
            val after = send(messenger, "cachedLoad", listOf(7L)) as List<*>
            assertEquals(listOf("Exception", "java.lang.Exception: Request not found"), after.take(2))
        }
    }
}
