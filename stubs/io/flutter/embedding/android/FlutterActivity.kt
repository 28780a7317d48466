/*
 * Stand-in for the Flutter engine's activity: onCreate makes a FlutterEngine and hands it to
 * configureFlutterEngine, where the app registers its channels. The Android host (Robolectric)
 * gives an activity a context without a display, so getDisplay hands on the window's display.
 */
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import android.view.Display
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this).also { configureFlutterEngine(it) }
    }

    @Suppress("DEPRECATION")
    override fun getDisplay(): Display = windowManager.defaultDisplay

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
