package unnamed

/**
 * The tab selection callback of SlidingTabLayout.
 */
typealias TabSelectListener = com.flyco.tablayout.listener.OnTabSelectListener
