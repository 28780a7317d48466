/*
 * Suspend lambda that collects flow with the FlowCollector it is invoked with; invoke puts the
 * collector into a new copy's value and runs that copy, leaving this instance unchanged.
 */
package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// 用传入的 collector 收集 flow

class SharedFlowCollectLambda(
    val flow: Flow<Any?>
) : suspend (FlowCollector<Any?>) -> Unit {
    @JvmField
    var value: Any? = null

    fun create(value: Any?): SharedFlowCollectLambda {
        val instance = SharedFlowCollectLambda(flow)
        instance.value = value
        return instance
    }

    override suspend fun invoke(collector: FlowCollector<Any?>) {
        create(collector).invokeSuspend()
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun invokeSuspend() {
        flow.collect(value as FlowCollector<Any?>)
    }
}
