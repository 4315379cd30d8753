package unnamed

/**
 * Delivers a result as two strings, firstName and lastName.
 */
interface StringResultListener {
    fun onResult(firstName: String,lastName: String)
}
