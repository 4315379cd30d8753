package unnamed

/**
 * Glide's transition, passed to an ImageTarget's onResourceReady.
 */
typealias Transition<R> = com.bumptech.glide.request.transition.Transition<R>

typealias ImageTransition<R> = com.bumptech.glide.request.transition.Transition<R>
