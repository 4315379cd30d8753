package unnamed

/**
 * A Glide target that hands the loaded resource to onResourceReady (and a failure to
 * onLoadFailed) instead of showing it in a view.
 */
typealias ImageTarget<T> = com.bumptech.glide.request.target.SimpleTarget<T>
