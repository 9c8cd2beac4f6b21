package i.w

// Adds an element to an accumulated context, keeping any e_2 element outermost
internal object `g_2$a$a` : (g_2, g_2.b) -> g_2 {
    override operator fun invoke(
        acc: g_2,
        element: g_2.b
    ): g_2 {
        // Any element with the same key is dropped first, so the new element replaces it.
        val removed = acc.minusKey(element.key)
        // If nothing else remains, the element alone is the result.
        if (removed === h_2) return element
        val interceptor = removed.get(e_2.F)
        // Without an e_2 element, the new element is simply appended.
        if (interceptor == null) return c(removed, element)
        // The e_2 element is re-added last, so acc c(X, I) plus Y gives c(c(X, Y), I).
        val left = removed.minusKey(e_2.F)
        return when {
            left === h_2 -> c(element, interceptor)
            else -> c(c(left, element), interceptor)
        }
    }
}
