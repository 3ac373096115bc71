package ixlavik.utils

/**
 * The result of something that either gives a value, or fails with an error.
 */
class ValueOrError<out V, out E> private constructor(
    private val value: V?,
    private val error: E?,
    private val isSuccess: Boolean,
) {
    /**
     * A separate flag tells the cases apart, because a success may hold a null value and a failure
     * may carry a null error.
     */
    fun isSuccess(): Boolean = isSuccess

    /** The value; throws on a failure. */
    @Suppress("UNCHECKED_CAST")
    fun value(): V = if (isSuccess) value as V else throw IllegalStateException("Failed: $error")

    /** The error; throws on a success. */
    @Suppress("UNCHECKED_CAST")
    fun failure(): E = if (!isSuccess) error as E else throw IllegalStateException("Not a failure")

    companion object {
        // Only these two factories build instances, so the flag always matches which field was
        // set.
        fun <V> success(value: V): ValueOrError<V, Nothing> = ValueOrError(value, null, true)

        fun <E> failure(error: E): ValueOrError<Nothing, E> = ValueOrError(null, error, false)
    }
}
