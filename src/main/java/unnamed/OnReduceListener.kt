/*
 * Single-method listener whose implementers receive the count as text, not as a number.
 */
package unnamed

/**
 * The − tap of the cart count view, with the count text after the tap.
 */
interface OnReduceListener {
    fun onReduce(count: String)
}
