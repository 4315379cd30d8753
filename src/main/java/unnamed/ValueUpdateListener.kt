package unnamed

/**
 * Callback that receives the province, city and district indices together.
 */
interface ValueUpdateListener {
    fun onValuesUpdated(province: Int, city: Int, district: Int)
}
