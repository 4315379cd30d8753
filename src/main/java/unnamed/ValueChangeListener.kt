package unnamed

/**
 * Callback that receives the province, city and district indices together.
 */
interface ValueChangeListener {
    fun onValuesChanged(province: Int, city: Int, district: Int);
}
