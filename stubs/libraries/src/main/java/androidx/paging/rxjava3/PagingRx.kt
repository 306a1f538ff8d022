/*
 * Stand-in for androidx.paging:paging-rxjava3, which is not served: only what the app's screens
 * use, a Pager's stream of PagingData as an RxJava Flowable (PagingRx.getFlowable from Java,
 * pager.flowable from Kotlin).
 */
@file:JvmName("PagingRx")

package androidx.paging.rxjava3

import androidx.paging.Pager
import androidx.paging.PagingData
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each subscriber collects the pager's flow on its own; every PagingData the pager makes (the first
 * one, then one per refresh) is passed on, and a slow subscriber gets only the newest. Disposing the
 * subscription stops the collection.
 */
val <Key : Any, Value : Any> Pager<Key, Value>.flowable: Flowable<PagingData<Value>>
    get() = Flowable.create({ emitter ->
        val job = CoroutineScope(Dispatchers.Unconfined).launch {
            try {
                flow.collect { emitter.onNext(it) }
                emitter.onComplete()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                emitter.tryOnError(e)
            }
        }
        emitter.setCancellable { job.cancel() }
    }, BackpressureStrategy.LATEST)
