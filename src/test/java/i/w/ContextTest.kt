/*
 * Tests adding elements to, and looking them up in, a CoroutineContext built with this package's
 * AddElement, ContinuationInterceptor and AbstractCoroutineContextKey. Adding an element whose key
 * is already present must replace it, and the interceptor must end up last whatever the order of
 * adding. A key built on the interceptor's key must find and remove the interceptor, while an
 * unrelated key does neither.
 */
package i.w

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class ContextTest {
    /**
     * Key has no equals, so each instance is its own key, and a fresh Key() never matches an
     * element.
     */
    private class Key : CoroutineContext.Key<Element>
    private class Element(override val key: CoroutineContext.Key<*>, val value: Int) : CoroutineContext.Element

    private object Interceptor : ContinuationInterceptor {
        override val key: CoroutineContext.Key<*> get() = ContinuationInterceptor.Key
        override fun releaseInterceptedContinuation(continuation: Continuation<*>) {}
        override fun <T> interceptContinuation(continuation: Continuation<in T>): Continuation<T> = continuation
    }

    private object SubKey : AbstractCoroutineContextKey(ContinuationInterceptor.Key, { it as? ContinuationInterceptor })

    @Test
    fun addingReplacesElementsOfTheSameKeyAndKeepsTheInterceptorLast() {
        val a = Key()
        val other = Key()
        // Traced: a=1, the interceptor, other=2, then a=3 replaces a=1, leaving three elements
        // with the interceptor expected last.
        val context = listOf(Element(a, 1), Interceptor, Element(other, 2), Element(a, 3))
            .fold(EmptyCoroutineContext as CoroutineContext, AddElement)
        assertEquals(3, context[a]!!.value)
        assertEquals(2, context[other]!!.value)
        assertSame(Interceptor, context[ContinuationInterceptor.Key])
        val order = context.fold(listOf<CoroutineContext.Element>()) { acc, element -> acc + element }
        assertEquals(3, order.size)
        assertSame(Interceptor, order.last())
        assertSame(EmptyCoroutineContext, context.minusKey(a).minusKey(other).minusKey(ContinuationInterceptor.Key))
    }

    @Test
    fun aKeyBuiltOnTheInterceptorsKeyFindsAndRemovesIt() {
        assertSame(Interceptor, Interceptor[SubKey])
        assertSame(EmptyCoroutineContext, Interceptor.minusKey(SubKey))
        assertNull(Interceptor[Key()])
        assertSame(Interceptor, Interceptor.minusKey(Key()))
    }
}
