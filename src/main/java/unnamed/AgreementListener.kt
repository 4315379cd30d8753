/*
 * A one-method callback that carries no data, only the fact that the user agreed.
 */
package unnamed

/**
 * Told by TencentAgreeDialog once the user has agreed to the privacy terms.
 */
interface AgreementListener {
    fun onAgree()
}
