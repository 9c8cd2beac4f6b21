package i.w

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

interface ContinuationInterceptor : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>

    fun releaseInterceptedContinuation(continuation: Continuation<*>)

    // A polymorphic key matches this element when it accepts this element's own key
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        /**
         * For an AbstractCoroutineContextKey, the result is key.tryCast(this) only when key.isSubKey
         * accepts this element's key; otherwise only the companion Key matches.
         */
        return if (key is AbstractCoroutineContextKey) {
            @Suppress("UNCHECKED_CAST")
            if (key.isSubKey(this.key)) key.tryCast(this) as? E? else null
        } else {
            @Suppress("UNCHECKED_CAST")
            if (ContinuationInterceptor.Key === key) this as? E? else null
        }
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return if (key is AbstractCoroutineContextKey) {
            // The result is the empty context only when the key matches and yields non-null;
            // otherwise this element is kept.
            if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
        } else {
            if (ContinuationInterceptor.Key === key) EmptyCoroutineContext else this
        }
    }

    fun <T> interceptContinuation(continuation: Continuation<in T>): Continuation<T>
}
