package i.w

import kotlin.coroutines.CoroutineContext

/**
 * A key that stands for its base key and every key built on it; tryCast casts an element to its
 * type.
 */
abstract class AbstractCoroutineContextKey(
    baseKey: CoroutineContext.Key<*>,
    private val safeCast: (CoroutineContext.Element) -> CoroutineContext.Element?
) : CoroutineContext.Key<CoroutineContext.Element> {
    private val topmostKey: CoroutineContext.Key<*> =
        if (baseKey is AbstractCoroutineContextKey) baseKey.topmostKey else baseKey

    fun tryCast(element: CoroutineContext.Element): CoroutineContext.Element? = safeCast(element)

    fun isSubKey(key: CoroutineContext.Key<*>): Boolean = key === this || topmostKey === key
}
