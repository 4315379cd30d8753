/*
 * The count arrives as text; a receiver that needs a number parses it.
 */
package unnamed

/**
 * The + tap of the cart count view, with the count text after the tap.
 */
interface AddCallback {
    fun onAdd(count: String)
}
