package unnamed

/**
 * Delivers a result as two strings, firstName and lastName.
 */
fun interface StringResultListener {
    fun onResult(firstName: String,lastName: String)
}

/**
 * PayCodeDialog's verify-code callback: the same two-string result ("", the code typed).
 */
typealias VerifyCodeListener = StringResultListener
