/*
 * Base for activities that can be closed by a swipe. onCreate installs a SwipeBackHelper before
 * the layout is set, and onPostCreate completes the helper's setup. Otherwise it repeats
 * BaseActivity's lifecycle: registration in the App activity list, the initData, initView,
 * initListener order, a loading dialog, back handling through handleBack, and Umeng analytics in
 * onResume and onPause. Permission results reach one stored callback through EasyPermissions.
 */
package unnamed

import android.os.Bundle
import android.view.KeyEvent
import com.umeng.analytics.MobclickAgent
import com.mivetia.rancher.App
import com.mivetia.rancher.R
import com.mivetia.rancher.widget.swip.SwipeBackHelper
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import pub.devrel.easypermissions.EasyPermissions

abstract class SwipeBackActivity : RxAppCompatActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Unlike BaseActivity.PermissionCallback, neither method has a default, so every implementer
     * must supply both.
     */
    interface SwipeBackCallback {
        /**
         * 授权
         */
        fun onGranted()

        /**
         * 没有权限
         */
        fun onDenied()
    }

    private var swipeBackHelper: SwipeBackHelper? = null
    /**
     * Private, so subclasses reach the dialog only through showLoading and dismissLoading.
     */
    private var loadingDialog: LoadingDialog? = null

    private var permissionCallback: SwipeBackCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The helper is created and initialised before setContentView, and its sliding pane is
        // given a transparent scrim colour.
        swipeBackHelper = SwipeBackHelper(this)
        swipeBackHelper?.init()
        swipeBackHelper?.slidingPaneLayout?.setScrimColor(getColor(R.color.transparent))
        App.getInstance().activities.add(this)

        setContentView(getLayoutId())
        initData(savedInstanceState)
        initView()
        initListener()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Called after onCreate has finished, as Activity.onPostCreate is.
        swipeBackHelper?.onPostCreate()
    }

    protected abstract fun getLayoutId(): Int

    /**
     * 初始化数据
     */
    protected open fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * 初始化view
     */
    protected open fun initView() {

    }

    /**
     * 显示加载框
     *
     * @param title 显示信息
     */
    protected open fun showLoading(title: String) {
        loadingDialog = null
        // Each call builds a new dialog; an empty title keeps the dialog's default tip.
        loadingDialog = LoadingDialog(this)
        if (title.isNotEmpty()) {
            loadingDialog?.setTip(title)
        }

        loadingDialog?.show()
    }

    protected open fun dismissLoading() {
        // The work is posted to the UI thread so any thread may call this; nothing happens when no
        // dialog exists or it is not showing.
        runOnUiThread {
            if (null != loadingDialog) {
                if (loadingDialog?.isShowing == true) {
                    loadingDialog?.dismiss()
                }
            }
        }
    }

    protected open fun initListener() {}

    override fun onBackPressed() {
        super.onBackPressed()
        handleBack()
    }

    /**
     * 点击返回键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key goes to handleBack without calling super, and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    open fun handleBack() {
        finish()
    }

    // 通知回调权限已授予
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        permissionCallback?.onGranted()
    }

    // 通知回调权限被拒绝
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        permissionCallback?.onDenied()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions maps the result to onPermissionsGranted or onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 从 Activity 列表中移除
     */
    override fun onDestroy() {
        super.onDestroy()
        // Drops the activity from the App list that onCreate added it to.
        App.getInstance().activities.remove(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
