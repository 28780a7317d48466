/*
 * Holds collector slot bookkeeping; freeSlot, under a lock on this object, decrements nCollectors,
 * resets minCollectorIndex to 0 once none remain, and clears the slot through z_2.a.
 */
package app.flow

import w3.z_2

abstract class AbstractSharedFlow {
    @JvmField
    var slots: Array<AbstractSharedFlowSlot?>? = null
    @JvmField
    var nCollectors: Int = 0
    @JvmField
    var minCollectorIndex: Int = 0

    // 释放槽位；没有收集者时重置索引
    fun freeSlot(slot: z_2) {
        synchronized(this) {
            nCollectors--
            if (nCollectors == 0) { minCollectorIndex = 0 }
            z_2.a.set(slot, null)
        }
    }
}
