/*
 * Runs the login screen's two pager pages, the login and register fragments, against the test
 * backend, plus the two-step password reset. Every test starts logged out, since loggedOut clears
 * the stored token, and closeApp resets AppStart afterwards. Success is judged from server records
 * (tokens, users, failure counts, captchas, SMS codes) as well as from the screens, and the codes
 * a user would read from a message or an image are taken from Accounts instead. One test holds a
 * registration request open with a latch to check that closing the screen mid-request throws
 * nothing.
 */
package com.mivetia.rancher.account

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.ForgetPwdStep2Activity
import com.mivetia.rancher.activity.login.ForgetStep1Activity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.answered
import com.mivetia.rancher.answering
import com.mivetia.rancher.backend
import com.mivetia.rancher.home.AppStart
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.thrownBy
import com.mivetia.rancher.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

/** Jobs 1-3 of the account area: log in, register, reset a forgotten password. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AccountTest() {

    @Before
    fun loggedOut() {
        // Clears any token an earlier test stored, so the login screen starts logged out.
        SpUtil.getInstance().putString(SpUtil.keyUserToken, "")
    }

    private fun openLogin(): PwdLoginActivity {
        val activity = open(PwdLoginActivity::class.java).get()
        // Nothing is typed until the login layout is shown.
        idleUntil { activity.v<View>(R.id.cl_login).visibility == View.VISIBLE }
        return activity
    }

    /**
     * Views are looked up inside the fragment's own view; requireView throws if the fragment has
     * none yet.
     */
    private fun <T : View> PwdLoginActivity.login(id: Int): T = loginFragment.requireView().v(id)

    private fun <T : View> PwdLoginActivity.register(id: Int): T = registerFragment.requireView().v(id)

    @Test
    fun logInWithPhoneAndPasswordStoresTheTokenAndCloses() {
        val user = newUser("13900000100", "pass100", login = false)
        val activity = openLogin()
        activity.login<EditText>(R.id.et_res_tel).setText(user.phone)
        activity.login<EditText>(R.id.et_res_pwd).setText("pass100")
        // With both fields filled the button is enabled, unlike the empty-phone case below.
        assertTrue(activity.login<View>(R.id.login).isEnabled)
        activity.login<View>(R.id.login).performClick()
        idleUntil { storedToken().isNotEmpty() }
        // The stored token maps to this user's phone on the server.
        assertEquals(user.phone, backend.tokens[storedToken()])
        // The screen finishes after a delay, so the clock is moved on a second before the check.
        later(1000)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyPhoneIsRefusedAndThreeFailuresAskForTheImageCaptcha() {
        val user = newUser("13900000101", "abcdef", login = false)
        val activity = openLogin()
        val phone = activity.login<EditText>(R.id.et_res_tel)
        val password = activity.login<EditText>(R.id.et_res_pwd)
        val button = activity.login<View>(R.id.login)
        password.setText("abcdef")
        // The button is disabled, yet performClick still runs its listener, which refuses the
        // empty phone with a toast.
        assertFalse(button.isEnabled)
        assertEquals("请输入手机号", toastOf { button.performClick() })

        phone.setText(user.phone)
        for (n in 1..3) {
            password.setText("wrong$n")
            button.performClick()
            // Each wrong password is counted on the server before the next try.
            idleUntil { user.failures == n }
        }
        // After the third failure the captcha row is shown.
        idleUntil { activity.login<View>(R.id.ll_res_code).visibility == View.VISIBLE }
        // The row's image is asked for with the phone; the code drawn on it is what the user types.
        idleUntil { accounts.captchas[user.phone] != null }
        password.setText("abcdef")
        // With the captcha row shown, the right password alone is refused.
        assertEquals("请输入图形验证码", toastOf { button.performClick() })
        activity.login<EditText>(R.id.et_res_code).setText(accounts.captchas[user.phone])
        button.performClick()
        idleUntil { storedToken().isNotEmpty() }
        assertEquals(user.phone, backend.tokens[storedToken()])
    }

    @Test
    fun registerWithAnSmsCodeAfterReadingTheAgreement() {
        val phone = "13900000102"
        val activity = openLogin()
        // Page 1 of the pager is the register fragment.
        activity.v<ViewPager>(R.id.vp_login).currentItem = 1
        // The agreement link is in place only once this text is set, so the tap waits for it.
        idleUntil { activity.register<TextView>(R.id.tv_agree).text.contains("《用户注册协议》") }
        activity.register<View>(R.id.tv_agree).performClick()
        val web = shadowOf(activity).nextStartedActivity
        // The started screen carries the agreement address in one of its extras; which key holds
        // it is not checked.
        assertTrue(web.extras!!.keySet().any { web.extras!!.get(it).toString().startsWith(backend.url() + "agreement") })

        activity.register<EditText>(R.id.et_res_tel).setText(phone)
        activity.register<View>(R.id.tv_rg_send_code).performClick()
        idleUntil { accounts.smsCodes[phone] != null }
        val code = accounts.smsCodes[phone]!!
        activity.register<CheckBox>(R.id.cb_agree).isChecked = true
        // et_rg_res_pwd takes the SMS code here; the value typed always differs from the issued
        // code and must be refused.
        activity.register<EditText>(R.id.et_rg_res_pwd).setText(if (code == "111111") "222222" else "111111")
        assertEquals("短信验证码错误", toastOf { activity.register<View>(R.id.tv_register_fra).performClick() })
        // The refused try created no account.
        assertFalse(backend.users.containsKey(phone))

        activity.register<EditText>(R.id.et_rg_res_pwd).setText(code)
        activity.register<View>(R.id.tv_register_fra).performClick()
        // On success the pager returns to the login page with the phone already filled in.
        idleUntil { activity.v<ViewPager>(R.id.vp_login).currentItem == 0 }
        assertTrue(backend.users.containsKey(phone))
        assertEquals(phone, activity.login<EditText>(R.id.et_res_tel).text.toString())
    }

    @Test
    fun closingTheScreenWhileARegistrationIsUnderWayLeavesNoReplyBehind() {
        // Holds the fake server's answer until the screen has been destroyed.
        val gate = CountDownLatch(1)
        // the request is still under way when the screen closes; then its connection drops
        answering("user/regist2", { _, _ -> gate.await(); throw IllegalStateException("connection lost") }) {
            // assertNull on thrownBy requires that nothing escapes the block, including exceptions
            // from the dropped request's callback.
            assertNull(thrownBy {
                try {
                    val screen = open(PwdLoginActivity::class.java)
                    val activity = screen.get()
                    idleUntil { activity.v<View>(R.id.cl_login).visibility == View.VISIBLE }
                    activity.v<ViewPager>(R.id.vp_login).currentItem = 1
                    activity.register<EditText>(R.id.et_res_tel).setText("13900000104")
                    activity.register<EditText>(R.id.et_rg_res_pwd).setText("123456")
                    activity.register<CheckBox>(R.id.cb_agree).isChecked = true
                    activity.register<View>(R.id.tv_register_fra).performClick()
                    // The request has to be in flight before the screen is destroyed.
                    check(idleUntil { backend.lastRequest?.path == "user/regist2" })
                    screen.pause().stop().destroy()
                } finally {
                    // Released in finally so the held answer ends even when something above fails,
                    // and the test cannot hang on the latch.
                    gate.countDown()
                }
            })
        }
    }

    @After
    fun closeApp() = AppStart.reset()

    @Test
    fun resetAForgottenPasswordInTwoSteps() {
        AppStart.openMain() // the app's start keeps the home config's password hint
        while (AppStart.nextIntent() != null) continue // and leaves its phone-state permission prompt
        val user = newUser("13900000103", "oldpwd", login = false)
        val login = openLogin()
        login.login<View>(R.id.tv_forget).performClick()
        val step1 = openStarted(ForgetStep1Activity::class.java, login)
        step1.v<EditText>(R.id.et_res_tel).setText(user.phone)
        // Once the phone is typed, an image code is issued for it.
        idleUntil { accounts.captchas[user.phone] != null }
        step1.v<EditText>(R.id.et_res_code).setText(accounts.captchas[user.phone])
        step1.v<View>(R.id.tv_send_code).performClick()
        idleUntil { accounts.smsCodes[user.phone] != null }
        step1.v<EditText>(R.id.et_send_code1).setText(accounts.smsCodes[user.phone])
        step1.v<View>(R.id.bt_next).performClick()
        // Step 2 starts only after the server has checked the code, so the wait is for that start.
        idleUntil { shadowOf(step1).peekNextStartedActivity() != null }

        val step2 = openStarted(ForgetPwdStep2Activity::class.java, step1)
        assertEquals("密码由6-16位字母和数字组成", step2.v<TextView>(R.id.tv_pwd_reset).text.toString())
        // Both fields take the new password.
        step2.v<EditText>(R.id.et_tel).setText("newpwd1")
        step2.v<EditText>(R.id.et_res_code_f).setText("newpwd1")
        assertEquals("修改成功", toastOf { step2.v<View>(R.id.next).performClick() })
        // The server now holds the new password.
        assertEquals("newpwd1", user.password)
        assertTrue(step2.isFinishing)
        // Finishing step 2 starts the login screen.
        assertEquals(PwdLoginActivity::class.java.name, shadowOf(step2).nextStartedActivity.component!!.className)
    }
}
