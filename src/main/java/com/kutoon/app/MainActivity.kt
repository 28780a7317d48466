/*
 * The app's activity: registers the display method channel and one message channel per
 * contentprovider.MethodCallHandler type on the engine's messenger, and asks the window for the
 * fastest display mode under refreshRateCap.
 */
package com.kutoon.app

import android.view.Display
import app.display.RefreshRateHandler
import contentprovider.MethodCallHandler
import contentprovider.ResolverHost
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel
import messaging.MethodCall

class MainActivity : FlutterActivity() {
    var refreshRateCap = Float.MAX_VALUE
    var capCount = 0
    var capIndex = 0
    var capCache: Display.Mode? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, "display").setMethodCallHandler(RefreshRateHandler(this))
        val host = ResolverHost(contentResolver)
        listOf("startRequest", "cachedLoad", "releaseRequest", "fileSize", "streamOpen").forEachIndexed { type, name ->
            BasicMessageChannel<Any?>(messenger, name).setMessageHandler { message, reply ->
                MethodCallHandler(host, type).handle(message, MethodCall(reply))
            }
        }
    }

    // Asks for the fastest mode of the current resolution below the cap, or clears the request;
    // returns the rate asked for, null when none is.
    fun applyHighRefreshRate(high: Boolean): Double? {
        val mode = if (high) capCache ?: fastestMode()?.also { capCache = it } else null
        window.attributes = window.attributes.apply { preferredDisplayModeId = mode?.modeId ?: 0 }
        return mode?.refreshRate?.toDouble()
    }

    private fun fastestMode(): Display.Mode? {
        @Suppress("DEPRECATION")
        val display = windowManager.defaultDisplay
        val current = display.mode
        return display.supportedModes
            .filter { it.physicalWidth == current.physicalWidth && it.physicalHeight == current.physicalHeight }
            .filter { it.refreshRate < refreshRateCap }
            .maxByOrNull { it.refreshRate }
    }
}
