package unnamed

/**
 * Callback that receives auth, sync and hrr together.
 */
interface ValueChangeListener {
    fun onValuesChanged(auth: Int, sync: Int, hrr: Int);
}
