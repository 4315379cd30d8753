package unnamed

/**
 * Delivers a result as two strings, a text and a code; PayCodeDialog passes "" and the code
 * typed.
 */
fun interface StringResultListener {
    fun onResult(text: String, code: String)
}

/**
 * PayCodeDialog's verify-code callback: the same two-string result ("", the code typed).
 */
typealias VerifyCodeListener = StringResultListener
