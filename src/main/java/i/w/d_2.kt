package i.w

/**
 * A continuation that takes a value of type T.
 */
interface d_2<in T>
