package unnamed

/**
 * Hands a value back as Any? for the caller's own cast.
 */
object CastUtils {
    fun cast(value: Any?): Any? = value
}
