package i.w

/**
 * A context: a set of elements, each found by its key.
 */
interface g_2 {
    operator fun <E : b> get(key: c<E>): E?

    fun <R> fold(initial: R, operation: (R, b) -> R): R

    // Elements of the given context replace those of this one with the same key
    operator fun plus(context: g_2): g_2 =
        if (context === h_2) this else context.fold(this, `g_2$a$a`)

    fun minusKey(key: c<*>): g_2

    /**
     * The key of an element of type E.
     */
    interface c<E : b>

    /**
     * An element of a context, itself a context of one element.
     */
    interface b : g_2 {
        val key: c<*>

        @Suppress("UNCHECKED_CAST")
        override operator fun <E : b> get(key: c<E>): E? =
            if (this.key == key) this as E else null

        override fun <R> fold(initial: R, operation: (R, b) -> R): R = operation(initial, this)

        override fun minusKey(key: c<*>): g_2 = if (this.key == key) h_2 else this
    }
}
