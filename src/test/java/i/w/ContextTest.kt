package i.w

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ContextTest {
    private class Key : g_2.c<Element>
    private class Element(override val key: g_2.c<*>, val value: Int) : g_2.b

    private object Interceptor : e_2 {
        override val key: g_2.c<*> get() = e_2.F
        override fun d(continuation: d_2<*>) {}
        override fun <T> l(continuation: d_2<in T>): d_2<T> = continuation
    }

    private object SubKey : b(e_2.F, { it as? e_2 })

    @Test
    fun plusReplacesElementsOfTheSameKeyAndKeepsTheInterceptorLast() {
        val a = Key()
        val other = Key()
        val context = Element(a, 1) + Interceptor + Element(other, 2) + Element(a, 3)
        assertEquals(3, context[a]!!.value)
        assertEquals(2, context[other]!!.value)
        assertSame(Interceptor, context[e_2.F])
        val order = context.fold(listOf<g_2.b>()) { acc, element -> acc + element }
        assertEquals(3, order.size)
        assertSame(Interceptor, order.last())
        assertSame(h_2, context.minusKey(a).minusKey(other).minusKey(e_2.F))
        assertSame(context, context + h_2)
    }

    @Test
    fun aKeyBuiltOnTheInterceptorsKeyFindsAndRemovesIt() {
        assertSame(Interceptor, Interceptor[SubKey])
        assertSame(h_2, Interceptor.minusKey(SubKey))
        assertNull(Interceptor[Key()])
        assertSame(Interceptor, Interceptor.minusKey(Key()))
    }
}
