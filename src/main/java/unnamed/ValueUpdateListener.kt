package unnamed

/**
 * Callback that receives auth, sync and hrr together.
 */
interface ValueUpdateListener {
    fun onValuesUpdated(auth: Int, sync: Int, hrr: Int)
}
