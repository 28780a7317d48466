/*
 * Background executors for work that must stay off the main thread.
 */
package app.display

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object CryptoExecutors {
    val decrypt: Executor = Executors.newSingleThreadExecutor()
}
