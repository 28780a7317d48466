/*
 * Answers Flutter method-channel calls about display refresh rate, device details, memory size and
 * AES-CBC decryption, choosing a branch by call.method. The refresh-rate setters change state on
 * the MainActivity passed in and reply with whatever applyHighRefreshRate returns. Unknown names
 * get notImplemented.
 */
package app.display

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.kutoon.app.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class RefreshRateHandler(val activity: MainActivity) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getRefreshRate" -> {
                // Display.Mode needs API 23, so older releases get an error map instead of a
                // channel error, and this branch replies through result.success even on failure.
                val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            activity.display
                        } else {
                            @Suppress("DEPRECATION")
                            activity.windowManager.defaultDisplay
                        }
                        if (display == null) {
                            mapOf("error" to "取不到 Display")
                        } else {
                            val mode = display.mode
                            if (mode == null) {
                                mapOf("error" to "Display.mode 为 null")
                            } else {
                                // Keeps only modes with the current physical resolution and takes
                                // their highest rate, e.g. 60 and 120 Hz at 1080x2400 give 120.0;
                                // an empty list makes maxOf throw, which the catch below turns
                                // into an error map.
                                val maxHz = display.supportedModes
                                    .filter { it.physicalWidth == mode.physicalWidth && it.physicalHeight == mode.physicalHeight }
                                    .maxOf { it.refreshRate }
                                // requested is true when the window has a nonzero
                                // preferredDisplayModeId, 0 meaning no mode was asked for.
                                mapOf(
                                    "width" to mode.physicalWidth,
                                    "height" to mode.physicalHeight,
                                    "refreshRate" to mode.refreshRate.toDouble(),
                                    "maxRefreshRate" to maxHz.toDouble(),
                                    "requested" to (activity.window.attributes.preferredDisplayModeId != 0)
                                )
                            }
                        }
                    } catch (e: Exception) {
                        mapOf("error" to "${e.javaClass.simpleName}: ${e.message}")
                    }
                } else {
                    mapOf("error" to "Android ${Build.VERSION.SDK_INT} < 23，无 Display.Mode API")
                }
                result.success(info)
            }
            "setHighRefreshRate" -> {
                // A missing high argument counts as true.
                val high = call.argument<Boolean>("high") ?: true
                result.success(activity.applyHighRefreshRate(high))
            }
            "setRefreshRateCap" -> {
                // 未传 hz 时按 90.5 处理，再加 0.5 余量
                val hz = call.argument<Double>("hz") ?: 90.5
                // The stored cap is hz plus 0.5, so 120.0 gives 120.5 and the 90.5 default gives
                // 91.0.
                activity.refreshRateCap = hz.toFloat() + 0.5f
                // The cap counters and cache are cleared before applyHighRefreshRate(true) runs,
                // so it starts from a reset state with the new cap.
                activity.capCount = 0
                activity.capIndex = 0
                activity.capCache = null
                result.success(activity.applyHighRefreshRate(true))
            }
            "getSdkInt" -> {
                result.success(Build.VERSION.SDK_INT)
            }
            "getDeviceInfo" -> {
                result.success(mapOf(
                    "os" to "Android",
                    "version" to Build.VERSION.RELEASE,
                    "model" to Build.MODEL
                ))
            }
            "getTotalMemoryMB" -> {
                val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val mi = ActivityManager.MemoryInfo()
                am.getMemoryInfo(mi)
                // totalMem is in bytes and the Long division floors to whole MiB, e.g.
                // 8,589,934,592 bytes gives 8192.
                result.success((mi.totalMem / (1024 * 1024)).toInt())
            }
            // AES-CBC 解密：投后台线程执行
            "aesCbcDecrypt" -> {
                val key = call.argument<ByteArray>("key")
                val iv = call.argument<ByteArray>("iv")
                val data = call.argument<ByteArray>("data")
                if (key == null || iv == null || data == null) {
                    result.error("BAD_ARGS", "key/iv/data 不能为空", null)
                    return
                }
                // The result object is handed to the task, so no reply is sent here and the
                // channel call waits on that task.
                CryptoExecutors.decrypt.execute(AesCbcDecryptTask(key, iv, data, result))
            }
            else -> result.notImplemented()
        }
    }
}
