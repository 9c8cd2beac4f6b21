package i.w

interface e_2 : g_2.b {
    companion object F : g_2.c<e_2>

    fun d(continuation: d_2<*>)

    // A polymorphic key matches this element when it accepts this element's own key
    override fun <E : g_2.b> get(key: g_2.c<E>): E? {
        /**
         * For an i.w.b key, the result is key.b(this) only when key.a accepts this element's key;
         * otherwise only the companion F matches.
         */
        return if (key is i.w.b) {
            @Suppress("UNCHECKED_CAST")
            if (key.a(this.key)) key.b(this) as? E? else null
        } else {
            @Suppress("UNCHECKED_CAST")
            if (e_2.F === key) this as? E? else null
        }
    }

    override fun minusKey(key: g_2.c<*>): g_2 {
        return if (key is i.w.b) {
            // The result is h_2 only when the key matches and yields non-null; otherwise this
            // element is kept.
            if (key.a(this.key) && key.b(this) != null) h_2 else this
        } else {
            if (e_2.F === key) h_2 else this
        }
    }

    fun <T> l(continuation: d_2<in T>): d_2<T>
}
