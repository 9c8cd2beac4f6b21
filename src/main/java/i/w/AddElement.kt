package i.w

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

// Adds an element to an accumulated context, keeping any ContinuationInterceptor element outermost
internal object AddElement : (CoroutineContext, CoroutineContext.Element) -> CoroutineContext {
    override operator fun invoke(
        acc: CoroutineContext,
        element: CoroutineContext.Element
    ): CoroutineContext {
        // Any element with the same key is dropped first, so the new element replaces it.
        val removed = acc.minusKey(element.key)
        // If nothing else remains, the element alone is the result.
        if (removed === EmptyCoroutineContext) return element
        val interceptor = removed.get(ContinuationInterceptor.Key)
        // Without an interceptor, the new element is simply appended.
        if (interceptor == null) return CombinedContext(removed, element)
        // The interceptor is re-added last, so acc (X, I) plus Y gives ((X, Y), I).
        val left = removed.minusKey(ContinuationInterceptor.Key)
        return when {
            left === EmptyCoroutineContext -> CombinedContext(element, interceptor)
            else -> CombinedContext(CombinedContext(left, element), interceptor)
        }
    }
}
