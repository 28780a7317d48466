/*
 * Collector slot of a shared flow; its state is cleared through the field updater stateUpdater.
 */
package app.flow

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class StateFlowSlot : AbstractSharedFlowSlot() {
    @Volatile
    @JvmField
    var state: Any? = null

    companion object {
        @JvmField
        val stateUpdater: AtomicReferenceFieldUpdater<StateFlowSlot, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(StateFlowSlot::class.java, Any::class.java, "state")
    }
}
