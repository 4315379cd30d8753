package unnamed

/**
 * Base of the presenters that the app's self-loading views create.
 */
abstract class BasePresenter
