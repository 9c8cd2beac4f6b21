package i.w

/**
 * A context of more than one element: left holds the earlier ones, element the last.
 */
internal class c(private val left: g_2, private val element: g_2.b) : g_2 {

    override fun <E : g_2.b> get(key: g_2.c<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is c) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun <R> fold(initial: R, operation: (R, g_2.b) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: g_2.c<*>): g_2 {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === h_2 -> element
            else -> c(newLeft, element)
        }
    }
}
