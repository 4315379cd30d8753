/*
 * Splits fragment setup across the lifecycle so subclasses only override hooks. onCreate reads
 * arguments through initArguments, onCreateView inflates getLayoutId, initView runs once the view
 * exists, and initData runs after the host activity is created. The instance stays registered with
 * EventBus from onCreate until onDestroy.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mivetia.rancher.utils.LogUtils
import com.trello.rxlifecycle4.components.support.RxFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 基类界面Fragment
 * 1、初始化布局
 * 2、初始化控件
 * 3、初始化数据
 */
abstract class BaseFragment : RxFragment() {
    lateinit var dialog_loading: LoadingDialog

    /**
     * Registration here is paired with the unregister in onDestroy(), so every register has a matching
     * removal.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.log("UI_Fragment: " + this.javaClass.name)
        //1. EventBus监听
        EventBus.getDefault().register(this)

        //2. 获取Fragment初始化参数
        initArguments(savedInstanceState)
    }

    /**
     * Each call creates a new LoadingDialog and keeps only the newest one in dialog_loading. An
     * empty title leaves the dialog's own tip. activity!! requires the fragment to be attached.
     */
    protected open fun showLoading(title: String) {
        dialog_loading = LoadingDialog(activity!!)
        if (title.isNotEmpty()) {
            dialog_loading.setTip(title)
        }
        dialog_loading.show()
    }

    /**
     * Only the dialog most recently created by showLoading is dismissed.
     */
    protected open fun hideLoading() {
        if (dialog_loading.isShowing) {
            dialog_loading.dismiss()
        }
    }

    protected open fun initArguments(savedInstanceState: Bundle?) {}
    /**
     * 返回Fragment布局ID
     *
     * @return 布局ID
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 加载布局
     */
    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        // attachToRoot is false because the container only supplies layout parameters and the
        // fragment framework adds the returned view itself.
        return inflater.inflate(getLayoutId(), viewGroup, false)
    }

    /*
     * 在调用{@code onCreateView}后调用此方法。默认实现此方法调用{@link #initView()}方法.
     *
     * @param view 此方法应该初始化的View.
     * @param savedInstanceState 如果不为null，这个fragment是从以前保存的状态重新创建的。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * 初始化控件等
     */
    protected open fun initView() {}

    /**
     * 初始化数据
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        initData()
    }
    protected open fun initData() {

    }
    /**
     * 销毁
     */
    override fun onDestroy() {
        super.onDestroy()
        //去除EventBus注册
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun call(str: String) {

    }
}
