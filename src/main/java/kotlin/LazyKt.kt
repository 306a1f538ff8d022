package kotlin

/**
 * SYNCHRONIZED runs the initializer at most once under a lock. PUBLICATION may run it
 * concurrently, and the first value wins. NONE has no synchronization.
 */
public inline fun <T> lazy(mode: LazyThreadSafetyMode, noinline initializer: () -> T): Lazy<T> =
    when (mode) {
        LazyThreadSafetyMode.SYNCHRONIZED -> SynchronizedLazyImpl(initializer)
        LazyThreadSafetyMode.PUBLICATION -> SafePublicationLazyImpl(initializer)
        LazyThreadSafetyMode.NONE -> UnsafeLazyImpl(initializer)
    }

/**
 * Creates a new instance of the [Lazy] that uses [initializer] function
 * to initialize its value on the first call to [Lazy.value].
 */
public inline fun <T> lazy(noinline initializer: () -> T): Lazy<T> = SynchronizedLazyImpl(initializer)
