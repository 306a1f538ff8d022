package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.newCoroutineContext

/**
 * Base for channel flow operators that work on an upstream flow [u].
 */
abstract class ChannelFlowOperator<S, T>(
    @JvmField
    val u: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    
    // runs this operator's collection into the given collector
    abstract suspend fun i(collector: FlowCollector<T>)

    /**
     * Final, so subclasses change behaviour only through i; every path ends in i(collector) or
     * super.a.
     */
    final override suspend fun a(collector: FlowCollector<T>) {
        // fast path, taken only for the capacity value -3
        if (s == -3) {
            val collectContext = coroutineContext
            val newContext = collectContext.newCoroutineContext(r) // compute resulting collect context
            // Equal contexts mean the upstream runs right here, with no context switch and no
            // wrapped collector.
            if (newContext == collectContext) // no need to change dispatchers
                return i(collector)
            // same dispatcher: collect undispatched in the new context
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                // wrap the original collector unless it is a SendingCollector or NopCollector
                val redispatchCollector = if (collector is SendingCollector || collector is NopCollector) {
                    collector
                } else {
                    // The wrapper keeps the caller's original context so each emission can go back
                    // to it.
                    UndispatchedContextCollector(collector, collectContext)
                }
                // Thread context elements are taken from the new context, not from the caller's.
                return withContextUndispatched(newContext, redispatchCollector, threadContextElements(newContext)) { i(it) }
            }
        }
        // general case, delegate to superclass
        super.a(collector)
    }

    // sends everything collected into the producer scope
    final override suspend fun f(scope: ProducerScope<T>) = i(SendingCollector(scope))

    /**
     * For example, an upstream that prints as "U" gives "U -> " followed by the superclass text.
     */
    final override fun toString(): String = "$u -> ${super.toString()}"
}
