/*
 * Producer body started by ChannelFlowProduceLambda: invoke stores the ProducerScope in a fresh
 * copy's value, and that copy calls flow.collectTo with it, so each flow element is sent into the
 * producer's channel for the consumer to drain.
 */
@file:OptIn(InternalCoroutinesApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow

// 生产者协程体：把 flow 的内容收集到 ProducerScope 中

class ChannelFlowEmitLambda(
    val flow: ChannelFlow<Any?>
) : suspend (ProducerScope<Any?>) -> Unit {
    @JvmField
    var value: Any? = null

    fun create(value: Any?): ChannelFlowEmitLambda {
        val instance = ChannelFlowEmitLambda(flow)
        instance.value = value
        return instance
    }

    override suspend fun invoke(scope: ProducerScope<Any?>) {
        create(scope).invokeSuspend()
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun invokeSuspend() {
        // collectToFun runs the protected collectTo, which can't be reached from outside its package.
        val collectTo: suspend (ProducerScope<Any?>) -> Unit = flow.collectToFun
        collectTo(value as ProducerScope<Any?>)
    }
}
