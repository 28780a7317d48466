/*
 * Holds collector slot bookkeeping; freeSlot, under a lock on this object, decrements nCollectors,
 * resets minCollectorIndex to 0 once none remain, and clears the slot through
 * StateFlowSlot.stateUpdater.
 */
package app.flow

abstract class AbstractSharedFlow {
    @JvmField
    var slots: Array<AbstractSharedFlowSlot?>? = null
    @JvmField
    var nCollectors: Int = 0
    @JvmField
    var minCollectorIndex: Int = 0

    // 释放槽位；没有收集者时重置索引
    fun freeSlot(slot: StateFlowSlot) {
        synchronized(this) {
            nCollectors--
            if (nCollectors == 0) { minCollectorIndex = 0 }
            StateFlowSlot.stateUpdater.set(slot, null)
        }
    }
}
