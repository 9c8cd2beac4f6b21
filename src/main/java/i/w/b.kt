package i.w

/**
 * A key that stands for its base key and every key built on it; b casts an element to its type.
 */
abstract class b(baseKey: g_2.c<*>, private val safeCast: (g_2.b) -> g_2.b?) : g_2.c<g_2.b> {
    private val topmostKey: g_2.c<*> = if (baseKey is b) baseKey.topmostKey else baseKey

    fun b(element: g_2.b): g_2.b? = safeCast(element)

    fun a(key: g_2.c<*>): Boolean = key === this || topmostKey === key
}
