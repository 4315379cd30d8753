package unnamed

import android.os.Bundle
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class RefreshActivity : BaseActivity() {
    companion object {
        /**
         * 刷新数据  tag
         */
        var refreshTag = "refresh"

        /**
         * 不要刷新数据  tag
         */
        var noRefreshTag = "NO_refresh"

        /**
         * 加载更多  tag
         */
        var loadMoreTag = "loadMore"
        /**
         * 登陆失败
         */
        var failLoginTag = "faillogin"

        /**
         * 登陆成功
         */
        var successLoginTag = "successlogin"

        var logoutTag = "logout"

        val eventTags = EventTags

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Unregistered in onDestroy. A subclass that overrides initData must call super or it gets
        // no events.
        EventBus.getDefault().register(this)
    }

    /**
     * Gets every String posted on the bus, on the main thread; each of the event tags leads to
     * onRefresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun call(str: String) {
        if (str in eventTags) {
            onRefresh(str)
        }
    }

    abstract fun onRefresh(tag: String)

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
