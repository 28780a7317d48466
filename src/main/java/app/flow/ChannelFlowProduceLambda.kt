/*
 * Runs a producer coroutine that collects a ChannelFlow into a new channel, then emits every
 * received element into collector. invoke runs a copy holding the scope in value, so this instance
 * keeps no per-call state.
 */
@file:OptIn(InternalCoroutinesApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlin.coroutines.ContinuationInterceptor

// 在 scope 中启动生产者协程，并把它产出的元素全部发给 collector

class ChannelFlowProduceLambda(
    val collector: FlowCollector<Any?>,
    val flow: ChannelFlow<Any?>
) : suspend (CoroutineScope) -> Unit {
    @JvmField
    var value: Any? = null

    fun create(value: Any?): ChannelFlowProduceLambda {
        val instance = ChannelFlowProduceLambda(collector, flow)
        instance.value = value
        return instance
    }

    override suspend fun invoke(scope: CoroutineScope) {
        create(scope).invokeSuspend()
    }

    suspend fun invokeSuspend() {
        val scope = value as CoroutineScope
        // A capacity of OPTIONAL_CHANNEL is replaced by BUFFERED before the channel is built; other
        // values pass through unchanged. The public produce takes no overflow policy, so the
        // channel suspends on a full buffer.
        val cap = if (flow.capacity == Channel.OPTIONAL_CHANNEL) Channel.BUFFERED else flow.capacity
        val block = ChannelFlowEmitLambda(flow)
        val ctx = scope.coroutineContext + flow.context
        // Dispatchers.Default is added only when the merged context has no interceptor, so the
        // producer always has a dispatcher.
        val effectiveContext = if (ctx === Dispatchers.Default || ctx.get(ContinuationInterceptor.Key) != null) {
            ctx
        } else {
            ctx + Dispatchers.Default
        }
        // ATOMIC start keeps the producer from being cancelled before it begins running. produce
        // builds the channel and the producer coroutine, whose class is private to kotlinx.coroutines.
        val channel = scope.produce<Any?>(effectiveContext, cap, CoroutineStart.ATOMIC, null, block)
        collector.emitAll(channel)
    }
}
