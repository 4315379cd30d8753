/*
 * Shows itself once constructed and lets the user enter a new nickname, which postUserName sends
 * to "user/editUserName" through HttpUtil. Tapping either outer layout closes the dialog. The set
 * button checks the field first, and success is announced on EventBus before the dialog closes.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.AboutBean
import com.mivetia.rancher.bean.CommonBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class EditNickNameDialog(context: Context) : BaseDialog(context) {

    init {
        // Runs during construction, so callers never call show() themselves.
        show()
    }

    override fun initView() {
        findViewById<LinearLayout>(R.id.ll_dialog).setOnClickListener {
            dismiss()
        }
        findViewById<ConstraintLayout>(R.id.cl_contain).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_set).setOnClickListener {
            // An empty field stops here with a toast, and no request is sent.
            if (findViewById<EditText>(R.id.et_name).text.toString().isEmpty()) {
                ToastUtils.showToast(context, "请输入昵称！")
                return@setOnClickListener
            }
            postUserName()
        }
    }
    override fun dismiss() {
        super.dismiss()

    }

    private fun postUserName() {
        val map = HashMap<String, String>()
        val name = findViewById<EditText>(R.id.et_name).text.toString()
        // Only the trimmed value is sent, so "  abc " goes out as "abc".
        map["username"] = name.trim()
        HttpUtil.postData("user/editUserName", map, AboutBean::class.java).subscribe(object : HttpObserver<AboutBean>() {
            @SuppressLint("SetTextI18n")
            override fun onNext(t: AboutBean) {
                // Subscribers learn of the change from this event, and the dialog closes only
                // after the event and the toast.
                EventBus.getDefault().post(CommonBean("1", "", "", ""))
                ToastUtils.showToast(context,  "修改成功")
                dismiss()
            }

            override fun onError(e: Throwable) {
                // On failure the dialog stays open, so the user can edit and press set again; a
                // null message becomes an empty toast.
                ToastUtils.showToast(context, e.message ?: "")
            }
        })
    }

    override fun getLayoutId() = R.layout.dialog_nick_name_layout
}
