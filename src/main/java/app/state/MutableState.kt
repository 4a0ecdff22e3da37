package app.state

/**
 * A state holder whose value is replaced through [update].
 */
interface MutableState<T> {
    fun update(value: T)
}
