/*
 * README example of the library pieces, run against the built classes: prints what each gives.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package example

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
import pool.ObjectPool

/**
 * runBlocking gives the flow lambdas a scope to suspend in.
 */
fun main() = runBlocking {
    val print = FlowCollector<Any?> { println("  got $it") }
    println("ChannelFlowProduceLambda with ChannelFlowEmitLambda, flowOf(1, 2, 3).buffer():")
    // Prints 1, 2 and 3 in order.
    ChannelFlowProduceLambda(print, flowOf(1, 2, 3).buffer() as ChannelFlow<Any?>).invoke(this)
    println("SharedFlowCollectLambda, flowOf(\"a\", \"b\"):")
    SharedFlowCollectLambda(flowOf("a", "b")).invoke(print)
    println("CollectLambda, 42:")
    CollectLambda(print).invoke(42)

    // An anonymous subclass makes an instance of the abstract type, so its fields can be set
    // directly.
    val flow = object : AbstractSharedFlow() {}
    flow.nCollectors = 1
    flow.minCollectorIndex = 5
    val slot = StateFlowSlot().apply { state = "waiting" }
    // Freeing the only slot prints nCollectors=0, minCollectorIndex=0 (the reset that
    // LibraryTest.freeSlot checks) and state=null.
    flow.freeSlot(slot)
    println("freeSlot: nCollectors=${flow.nCollectors} minCollectorIndex=${flow.minCollectorIndex} state=${slot.state}")

    val pool = ObjectPool(2)
    listOf("a", "b", "c").forEach { pool.release(it) }
    // Prints b, then a, then null: "c" found the two places full, and the last item released is
    // taken first.
    println("ObjectPool(2) after releasing a, b, c: acquire gives ${pool.acquire()}, ${pool.acquire()}, ${pool.acquire()}")
    pool.release("a")
    // The pool is empty before the first release, so only the second release of "a" throws;
    // runCatching prints the exception and lets main go on.
    println("release a twice: " + runCatching { pool.release("a") }.exceptionOrNull())
    // A capacity of 0 is rejected with IllegalArgumentException.
    println("ObjectPool(0): " + runCatching { ObjectPool(0) }.exceptionOrNull())
}
