/*
 * Final step of password recovery: it checks that the new password was typed twice the same way,
 * posts both copies to the server and, on success, opens the password login screen and closes
 * itself. initListener wires the back and next buttons to onClick, which sends them to finish or
 * resetPassword. It also fills a hint text view from a value stored in SpUtil.
 */
package com.mivetia.rancher.activity.login

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.Register2Bean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_reset_stpe2.*
import unnamed.BaseActivity

class ForgetPwdStep2Activity : BaseActivity() , View.OnClickListener{
    override fun getLayoutId(): Int = R.layout.activity_reset_stpe2

    override fun initListener() {
        super.initListener()

        findViewById<LinearLayout>(R.id.back1).setOnClickListener(this)
        findViewById<Button>(R.id.next).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_title).text = "重置登录密码"

        // The hint stored under keyPwdAssure is read twice, and the view is made visible only when
        // that stored value is non-null; otherwise it keeps the layout's own visibility.
        findViewById<TextView>(R.id.tv_pwd_reset).text = SpUtil.getInstance().getString(SpUtil.keyPwdAssure)
        if (SpUtil.getInstance().getString(SpUtil.keyPwdAssure)!= null)  findViewById<TextView>(R.id.tv_pwd_reset).visibility = View.VISIBLE

    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.back1 ->{
                finish()
            }
            R.id.next ->{
                resetPassword()
            }
        }
    }

    private fun resetPassword(){

        if(et_tel.text.toString().isEmpty()){
            ToastUtils.showToast(this,"请输入密码")
            return
        }
        if(et_res_code_f.text.toString().isEmpty()){
            ToastUtils.showToast(this,"请再次确认密码")
            return
        }
        // The checks run in order, so an empty first field is reported before any mismatch. For
        // example, "abc" and "abd" pass both emptiness checks and stop here.
        if(et_tel.text.toString() != et_res_code_f.text.toString()){
            ToastUtils.showToast(this,"两次密码不一致")
            return
        }

        val map = HashMap<String,String>()
        map["newPassword"] = et_tel.text.toString()
        map["confirmPassoword"] = et_res_code_f.text.toString()
        showLoading("")

        HttpUtil.postData("user/getBackPassword3",map,Register2Bean::class.java)
            .subscribe(object :HttpObserver<Register2Bean>(){
                override fun onNext(o: Register2Bean) {
                    dismissLoading()
                    ToastUtils.showToast(this@ForgetPwdStep2Activity,"修改成功")
                    // The login screen is started before finish, so this step leaves the back
                    // stack once the reset succeeds.
                    startActivity(Intent(this@ForgetPwdStep2Activity,PwdLoginActivity::class.java))
                    finish()
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    ToastUtils.showToast(this@ForgetPwdStep2Activity,e.message.toString())
                }
            })
    }

}
