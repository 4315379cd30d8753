/*
 * Hosts the password-login and registration fragments in a tabbed ViewPager and styles the screen
 * with data from the /regist request. Until that response arrives mRegistData is null, so page
 * changes and setHouse do nothing. Once it arrives, the login background and closed house image
 * load and the login container appears. The house image then flips between open and closed as the
 * keyboard shows or hides and as TAG_CONTENT events arrive over EventBus. Back posts the
 * failed-login tag, and destruction posts "backToHome" when the screen came from home and no
 * refresh finished it.
 */
package com.mivetia.rancher.activity.login

import android.annotation.SuppressLint
import android.view.View
import android.widget.CheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.RegistData
import com.mivetia.rancher.fragment.PwdLoginFragment
import com.mivetia.rancher.fragment.RegisterFragment
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.KeyboardUtils
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.RefreshActivity

/**
 * 账号密码登录
 */
class PwdLoginActivity : RefreshActivity() {

    /**
     * Read from the isNeedBackHome extra; together with isNeedRefresh it decides whether onDestroy
     * posts "backToHome".
     */
    private var isFromHome = false
    /**
     * Set only by onRefresh, so a screen closed by a refresh event does not also post
     * "backToHome".
     */
    private var isNeedRefresh = false
    /**
     * Phone number from the tel extra; EventCall passes it to the login fragment with !!, so a
     * TAG_BACK event assumes the extra was supplied.
     */
    var tel: String? = null
    /**
     * Kept up to date by the keyboard listener; EventCall reads it to keep the house open while
     * the keyboard is up even with both forms empty.
     */
    var isSoftInputshow: Boolean? = false
    var mRegistData: RegistData? = null
    /**
     * Which house image is showing; setHouse compares against it to skip reloading the same
     * picture.
     */
    private var isHouseOpen = false
    val TAG_BACK = "tag_register_back"
    private val TAG_HEIGHT = "tag_page_height"
    val TAG_CONTENT = "tag_contentL"
    val loginFragment: PwdLoginFragment = PwdLoginFragment()
    val registerFragment: RegisterFragment = RegisterFragment()
    private val fragmentList: ArrayList<Fragment> = ArrayList()
    private val mTitles = arrayOf("     登录     ", "     注册     ")
    /**
     * Read from the tag extra; "register" makes the screen jump to the registration tab once the
     * /regist data has loaded.
     */
    var tag: String? = ""
        private set

    override fun initView() {
        super.initView()
        isFromHome = intent.getBooleanExtra("isNeedBackHome", false)
        findViewById<CheckBox>(R.id.back).setOnClickListener {
            finish()
        }
        // The stored value under SpUtil.keyFuiou is cleared every time this screen is initialised.
        SpUtil.getInstance().putString(SpUtil.keyFuiou, "")
        if (intent.hasExtra("tel")) {
            tel = intent.getStringExtra("tel")
        }
        if (intent.hasExtra("tag")) {
            tag = intent.getStringExtra("tag")
        }

        fragmentList.add(loginFragment)
        fragmentList.add(registerFragment)

        findViewById<SlidingTabLayout>(R.id.st_layout_login).setViewPager(findViewById<ViewPager>(R.id.vp_login), mTitles, this, fragmentList)
        findViewById<ViewPager>(R.id.vp_login).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Without fetched data there is nothing to bind or show, so tab switches before
                // the response are ignored.
                val data = mRegistData ?: return
                if (position == 1) {
                    ImageLoader.loadImage(this@PwdLoginActivity, findViewById(R.id.iv_login_bg), data.registBackground)
                    // Entering the register tab rebinds the register fragment and refreshes the
                    // login fragment's label from the same data.
                    registerFragment.bindRegistData(data)
                    loginFragment.updateLoginLabel(data)
                } else {
                    ImageLoader.loadImage(this@PwdLoginActivity, findViewById(R.id.iv_login_bg), data.loginBackground)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        val loginPager = findViewById<ViewPager>(R.id.vp_login)
        KeyboardUtils.addKeyboardListener(this, object : KeyboardUtils.KeyboardListener {
            override fun onKeyboardShown(keyHeight: Int) {
                isSoftInputshow = true
                setHouse(true)
                // Keeps the pager at least 310 dp tall while the keyboard is showing.
                loginPager.setMinimumHeight(WebJumpUtils.dipToPx(this@PwdLoginActivity, 310.0f))
            }

            override fun onKeyboardHidden(keyHeight: Int) {
                isSoftInputshow = false
                setHouse(false)
            }
        })
        getData();
    }


    /**
     * Marking the refresh before finishing suppresses the "backToHome" event in onDestroy.
     */
    override fun onRefresh(event: String) {
        isNeedRefresh = true
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun EventCall(code: String) {
        // Switches to the login tab and prefills it with tel.
        if (TAG_BACK == code) {//去登陆页面
            val tabLayout = findViewById<SlidingTabLayout>(R.id.st_layout_login)
            tabLayout.setCurrentTab(0);
            loginFragment.setTel(tel!!)
        }
        code.contains(TAG_HEIGHT)
        // The house opens when either form has input or the keyboard is showing, otherwise it
        // closes; for example, empty forms with the keyboard hidden close it.
        if (TAG_CONTENT == code) {
            val loginHasInput = loginFragment.hasInput()
            val registerHasInput = registerFragment.hasInput()
            if (loginHasInput || registerHasInput) {
                setHouse(true)
            } else {
                if (isSoftInputshow!!) {
                    setHouse(true)
                } else {
                    setHouse(false)
                }
            }
        }
    }

    private fun getData() {
        HttpUtil.getData("/regist", HashMap<String, String>(), RegistData::class.java).subscribe(object : HttpObserver<Any>() {
            override fun onNext(value: Any?) {
                // The observer is typed as Any, so the value is cast back to the class passed to
                // getData.
                setRegistData(value as RegistData)
            }

            @SuppressLint("SetTextI18n")
            fun setRegistData(t: RegistData) {
                mRegistData = t
                ImageLoader.loadImage(this@PwdLoginActivity, findViewById(R.id.iv_login_bg), t.loginBackground)
                ImageLoader.loadImage(this@PwdLoginActivity, findViewById(R.id.iv_house), t.closeGerImgPath)
                val cl_login = findViewById<ConstraintLayout>(R.id.cl_login)
                cl_login.visibility = View.VISIBLE

                // Runs after mRegistData is set, so selecting tab 1 here is not dropped by the
                // page listener's null check.
                if ("register" == tag) {
                    if (findViewById<SlidingTabLayout>(R.id.st_layout_login) == null) return
                    val tabLayout = findViewById<SlidingTabLayout>(R.id.st_layout_login)
                    tabLayout.setCurrentTab(1);
                }
            }

            override fun onError(ex: Throwable) {
                // Falls back to empty text when the throwable has no message.
                ToastUtils.showToast(this@PwdLoginActivity, ex.message ?: "")
            }
        })
    }

    /**
     * true always opens the house. false closes it only when neither fragment reports info. Before
     * data arrives nothing happens and isHouseOpen is left unchanged.
     */
    fun setHouse(open: Boolean) {
        // Requests matching the current state are ignored, so repeated keyboard callbacks do not
        // reload the image.
        if (isHouseOpen == open) return
        if (mRegistData != null) {
            if (open || loginFragment.hasInput() || registerFragment.hasInput()) {
                isHouseOpen = true
                ImageLoader.loadImage(this@PwdLoginActivity, findViewById(R.id.iv_house), mRegistData!!.openGerImgPath)
            } else {
                isHouseOpen = false
                ImageLoader.loadImage(this@PwdLoginActivity, findViewById(R.id.iv_house), mRegistData!!.closeGerImgPath)
            }
        }
    }

    override fun handleBack() {
        super.handleBack()
        finish()
        // Broadcasts RefreshActivity's failed-login tag whenever the user backs out of this
        // screen.
        EventBus.getDefault().post(RefreshActivity.eventTags.failLoginTag())
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFromHome && !isNeedRefresh)
            EventBus.getDefault().post("backToHome")
        // After this, EventCall stops receiving string events for this destroyed screen.
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pwd_login_new
    }

}
