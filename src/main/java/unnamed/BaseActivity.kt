/*
 * Base for the app's activities. onCreate logs the class name, adds the activity to the App
 * activity list, sets the layout from getLayoutId and then calls initData, initView and
 * initListener in that order, and onDestroy removes the activity from the list. Subclasses also
 * get a loading dialog, back handling routed through handleBack, and Umeng analytics paired in
 * onResume and onPause. Permission requests report back through EasyPermissions to one stored
 * PermissionCallback.
 */
package unnamed

import android.os.Bundle
import android.view.KeyEvent
import androidx.core.app.ActivityCompat
import com.umeng.analytics.MobclickAgent
import com.mivetia.rancher.App
import com.mivetia.rancher.utils.LogUtils
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseActivity : RxAppCompatActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Both methods default to doing nothing, so a caller overrides only the outcome it cares
     * about.
     */
    interface PermissionCallback {
        fun onGranted() {}
        fun onDenied() {}
    }

    var loadingDialog: LoadingDialog? = null

    /**
     * Only the callback from the latest requestPermissions call is kept, and the request code is
     * not checked when it is invoked.
     */
    private var permissionCallback: PermissionCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtils.log("UI_Activity: ${javaClass.name}")

        App.getInstance().activities.add(this)

        setContentView(getLayoutId())
        initData(savedInstanceState)
        initView()
        initListener()
    }

    /**
     * 显示加载框
     *
     * @param title 显示信息
     */
    protected open fun showLoading(title: String) {
        loadingDialog = null
        // Each call builds a new dialog; an empty title leaves the dialog's own tip unchanged.
        loadingDialog = LoadingDialog(this@BaseActivity)
        if (title.isNotEmpty()) {
            loadingDialog!!.setTip(title)
        }
        loadingDialog!!.show()
    }

    /**
     * 关闭加载框
     */
    protected open fun dismissLoading() {
        // The work is posted to the UI thread so background code may call this; nothing happens if
        // no dialog exists or it is not showing.
        runOnUiThread {
            if (null != loadingDialog) {
                if (loadingDialog!!.isShowing) {
                    loadingDialog!!.dismiss()
                }
            }
        }
    }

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
        // EasyPermissions turns the system result into a call to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    fun requestPermissions(requestCode: Int, permission: Array<String>, call: PermissionCallback) {
        permissionCallback = call
        // When every permission is already held, onGranted runs before this method returns;
        // otherwise the answer arrives later through onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this, *permission)) {
            permissionCallback?.onGranted()
        } else {
            ActivityCompat.requestPermissions(this, permission, requestCode)
        }
    }

    /**
     * 从 Activity 列表中移除
     */
    override fun onDestroy() {
        super.onDestroy()
        App.getInstance().activities.remove(this)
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

    protected open fun initListener() {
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
