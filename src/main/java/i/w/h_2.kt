package i.w

/**
 * The empty context.
 */
object h_2 : g_2 {
    override fun <E : g_2.b> get(key: g_2.c<E>): E? = null
    override fun <R> fold(initial: R, operation: (R, g_2.b) -> R): R = initial
    override fun plus(context: g_2): g_2 = context
    override fun minusKey(key: g_2.c<*>): g_2 = this
    override fun toString(): String = "h_2"
}
