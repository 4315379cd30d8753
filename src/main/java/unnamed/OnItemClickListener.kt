package unnamed

/**
 * The page click callback of CarouselView.
 */
typealias OnItemClickListener = org.cchao.carousel.listener.OnItemClickListener
