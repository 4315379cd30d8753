/*
 * Four tags come from RefreshActivity's constants and the rest are string literals kept here. The
 * contains operator lets callers write `tag in EventTags`, and it rebuilds the tag list on every
 * check.
 */
package unnamed

/**
 * The tags posted on the event bus for the screens built on RefreshActivity, which hands each of
 * them on to onRefresh.
 */
object EventTags {
    fun refreshTag() = RefreshActivity.refreshTag

    fun finishTag() = "finish"

    fun successLoginTag() = RefreshActivity.successLoginTag

    fun failLoginTag() = RefreshActivity.failLoginTag

    fun logoutTag() = RefreshActivity.logoutTag

    fun exitTag() = "exit"

    fun unsubscribeTag() = "unsubscribe"

    fun reloadTag() = "reload"

    operator fun contains(tag: String) = tag in listOf(
        refreshTag(), finishTag(), successLoginTag(), logoutTag(), exitTag(), unsubscribeTag(), reloadTag()
    )
}
