/*
 * Collector slot of a shared flow; its state is cleared through the field updater a.
 */
package w3

import app.flow.AbstractSharedFlowSlot
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class z_2 : AbstractSharedFlowSlot() {
    @Volatile
    @JvmField
    var state: Any? = null

    companion object {
        @JvmField
        val a: AtomicReferenceFieldUpdater<z_2, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(z_2::class.java, Any::class.java, "state")
    }
}
