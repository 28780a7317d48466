/*
 * Suspend lambda that forwards each value it is invoked with to collector.emit, by way of a fresh
 * copy that holds the value.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

// 把收到的值转发给 collector

class CollectLambda(
    val collector: FlowCollector<Any?>
) : suspend (Any?) -> Unit {
    @JvmField
    var value: Any? = null

    fun create(value: Any?): CollectLambda {
        val instance = CollectLambda(collector)
        instance.value = value
        return instance
    }

    override suspend fun invoke(value: Any?) {
        create(value).invokeSuspend()
    }

    suspend fun invokeSuspend() {
        collector.emit(value)
    }
}
