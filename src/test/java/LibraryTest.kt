/*
 * Jobs and rules of the library pieces: app.flow's lambdas and slot release, and pool.ObjectPool.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

import app.flow.AbstractSharedFlow
import app.flow.ChannelFlowProduceLambda
import app.flow.CollectLambda
import app.flow.SharedFlowCollectLambda
import app.flow.StateFlowSlot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import pool.ObjectPool

class LibraryTest {
    @Test
    fun flowsReachTheCollector() = runBlocking {
        val got = mutableListOf<Any?>()
        val collector = FlowCollector<Any?> { got += it }
        // buffer() makes a ChannelFlow, which the cast needs, and the producer runs in the
        // runBlocking scope.
        ChannelFlowProduceLambda(collector, flowOf(1, 2, 3).buffer() as ChannelFlow<Any?>).invoke(this)
        SharedFlowCollectLambda(flowOf(4, 5)).invoke(collector)
        CollectLambda(collector).invoke(6)
        // One ordered list shows that each lambda hands all its values to the collector before the
        // next line runs.
        assertEquals(listOf(1, 2, 3, 4, 5, 6), got)
    }

    @Test
    fun freeSlot() {
        val flow = object : AbstractSharedFlow() {}
        flow.nCollectors = 2
        flow.minCollectorIndex = 3
        val slot = StateFlowSlot().apply { state = "waiting" }
        flow.freeSlot(slot)
        // Freeing one of two slots lowers nCollectors to 1, keeps minCollectorIndex and clears the
        // slot's state.
        assertEquals(listOf(1, 3, null), listOf(flow.nCollectors, flow.minCollectorIndex, slot.state))
        flow.freeSlot(StateFlowSlot())
        // When the last slot is freed, minCollectorIndex goes back to 0.
        assertEquals(listOf(0, 0), listOf(flow.nCollectors, flow.minCollectorIndex))
    }

    @Test
    fun objectPoolRules() {
        val pool = ObjectPool(2)
        pool.release("a")
        pool.release("b")
        // With two items already held, "c" is dropped without an error.
        pool.release("c")
        // Releasing an item the pool already holds throws.
        assertThrows(IllegalStateException::class.java) { pool.release("b") }
        // acquire takes the last released item first and gives null once the pool is empty.
        assertEquals(listOf("b", "a", null), List(3) { pool.acquire() })
        assertThrows(IllegalArgumentException::class.java) { ObjectPool(0) }
    }
}
