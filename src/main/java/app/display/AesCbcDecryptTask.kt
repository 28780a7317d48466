/*
 * Decrypts data with AES/CBC/PKCS5Padding and replies on the main thread: the plain bytes, or a
 * DECRYPT_FAILED error when the key, iv or padding is wrong.
 */
package app.display

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AesCbcDecryptTask(
    val key: ByteArray,
    val iv: ByteArray,
    val data: ByteArray,
    val result: MethodChannel.Result
) : Runnable {
    override fun run() {
        val main = Handler(Looper.getMainLooper())
        try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            val plain = cipher.doFinal(data)
            main.post { result.success(plain) }
        } catch (e: Exception) {
            main.post { result.error("DECRYPT_FAILED", "${e.javaClass.simpleName}: ${e.message}", null) }
        }
    }
}
