/*
 * Callers compare position with 1 and 0 directly; no constants are defined for the two values.
 */
package unnamed

/**
 * ExceptionDialog's answer: 1 for the service-phone button, 0 for the exit button.
 */
interface CallDialogListener {
    fun onResult(position: Int)
}
