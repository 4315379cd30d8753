/*
 * Robolectric tests of the account centre. Each test creates a fresh user through newUser, opens
 * the centre and drives its rows, dialogs and the screens they start. Results are checked on both
 * sides: toasts and views in the app, and the test server's users, tokens and profiles. Most tests
 * open the centre directly; the avatar test goes through the main screen and the me tab instead.
 * Every test ends with an app reset.
 */
package com.mivetia.rancher.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.AccountCentralActivity
import com.mivetia.rancher.activity.RealNameAuthenActivity
import com.mivetia.rancher.activity.UnSubscribeActivity
import com.mivetia.rancher.activity.login.LoginPwdSettingActivity
import com.mivetia.rancher.adapter.AccountAdapter
import com.mivetia.rancher.backend
import com.mivetia.rancher.fragment.RancherHomeFragment
import com.mivetia.rancher.home.AppStart
import com.mivetia.rancher.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import unnamed.PickImageDialog

/** Jobs 4-5: the account centre and what starts from it. */
@RunWith(RobolectricTestRunner::class)
class AccountCentreTest : AccountTest() {

    private fun openCentre(): AccountCentralActivity {
        val activity = open(AccountCentralActivity::class.java).get()
        // The result of idleUntil is ignored, so a list that never reaches four rows shows up as a
        // later failure rather than here.
        idleUntil { activity.v<RecyclerView>(R.id.rv_list_account).count() == 4 }
        return activity
    }

    private fun AccountCentralActivity.adapter() = v<RecyclerView>(R.id.rv_list_account).adapter as AccountAdapter

    /**
     * Finds a row by its item key rather than its position, so a change in row order does not
     * break the tests.
     */
    private fun AccountCentralActivity.rowOf(key: String): View =
        v<RecyclerView>(R.id.rv_list_account).row(adapter().data.indexOfFirst { it.key == key })

    @Test
    fun accountCentreShowsTheProfileAndChangesTheNickname() {
        val user = newUser("13900000201")
        val centre = openCentre()
        // The account line masks the middle of the phone number: 13900000201 is shown as
        // 139****0201.
        assertEquals("139****0201", centre.v<TextView>(R.id.tv_account).text.toString())
        centre.rowOf("myNickName").performClick()
        val edit = dialog()
        // The name is typed with a space on each side, and the server's stored nickname has none,
        // so the spaces are stripped before saving.
        edit.v<EditText>(R.id.et_name).setText(" 新昵称 ")
        assertEquals("修改成功", toastOf { edit.v<View>(R.id.tv_set).performClick() })
        assertEquals("新昵称", user.nickname)
        idleUntil { centre.adapter().data.first { it.key == "myNickName" }.subtitle == "新昵称" }
    }

    @Test
    fun changingTheAvatarOpensTheGalleryOrCameraOnceAllowed() {
        newUser("13900000202")
        val centre = openCentre()
        // Permissions are granted first, so the picker's taps start the album or camera activity.
        shadowOf(centre.application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        centre.v<View>(R.id.ll_picture).performClick()
        dialog().v<View>(R.id.tv_pic_album).performClick()
        // nextStartedActivity takes the intent off Robolectric's queue, so the next check sees
        // only the camera's intent.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(centre).nextStartedActivity.action)
        centre.v<View>(R.id.ll_picture).performClick()
        dialog().v<View>(R.id.tv_pic_camera).performClick()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(centre).nextStartedActivity.action)
        // a picker given the camera's callback alone ignores the album
        PickImageDialog(centre).setCameraCallBack(object : PickImageDialog.CameraCallBack { override fun onCameraSelected() {} }).show()
        dialog().v<View>(R.id.tv_pic_album).performClick()
        // Null means the album tap started nothing.
        assertNull(shadowOf(centre).nextStartedActivity)
    }

    @After
    fun closeApp() = AppStart.reset()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app runs (RunApp): the camera's file is decoded natively
    fun aNewAvatarIsUploadedAndShownOnTheMeTabAndInTheCentre() {
        AppStart.reset()
        val user = newUser("13900000207")
        val home = AppStart.openMain()
        AppStart.tab(home, "我的").performClick()
        val me = AppStart.page<RancherHomeFragment>(home).requireView()
        // Waiting for the user's nickname shows that the me tab has loaded the profile before its
        // user-info row is tapped.
        assertTrue(idleUntil { me.v<TextView>(R.id.tv_nick_name).text.toString() == user.nickname })
        me.v<View>(R.id.ll_user_info).performClick()
        val centre = AppStart.next() as AccountCentralActivity
        shadowOf(centre.application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        centre.v<View>(R.id.ll_picture).performClick()
        dialog().v<View>(R.id.tv_pic_album).performClick()
        val album = shadowOf(centre).nextStartedActivityForResult
        val picture = Uri.parse("content://media/external/images/media/8")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picked image is a blank 300 by 300 PNG registered as the content of that URI, so the
        // app reads real image bytes from the content resolver.
        shadowOf(centre.contentResolver).registerInputStream(picture, png.toByteArray().inputStream())
        // RESULT_OK with the picture's URI as data is the album's answer, and the upload's toast
        // is the check.
        assertEquals("上传成功！", toastOf { shadowOf(centre).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(picture)) })
        // the camera writes its photo to the file the app handed it
        centre.v<View>(R.id.ll_picture).performClick()
        dialog().v<View>(R.id.tv_pic_camera).performClick()
        val camera = shadowOf(centre).nextStartedActivityForResult
        File(centre.capturePath).writeBytes(png.toByteArray())
        // The camera result carries no data, so the upload has to come from the file written at
        // capturePath.
        assertEquals("上传成功！", toastOf { shadowOf(centre).receiveResult(camera.intent, Activity.RESULT_OK, null) })

        // A pull on the me tab's refresh layout reloads the profile, after which headIcon must get
        // a drawable.
        AppStart.pull(me.v(R.id.sr_refresh))
        assertTrue(idleUntil { me.v<ImageView>(R.id.headIcon).drawable != null })
        me.v<View>(R.id.ll_user_info).performClick()
        val shown = (AppStart.next() as AccountCentralActivity).v<ImageView>(R.id.iv_img)
        // Passes only when the centre's image is drawn from something other than the default_f
        // mipmap.
        assertTrue(idleUntil { shown.drawable?.let { shadowOf(it).createdFromResId != R.mipmap.default_f } == true })
    }

    @Test
    fun logOutClearsTheTokenOnBothSides() {
        newUser("13900000203")
        val token = storedToken()
        val centre = openCentre()
        centre.v<View>(R.id.login_out).performClick()
        assertEquals("退出成功！", toastOf { dialog().v<View>(R.id.right).performClick() })
        // After logging out, the stored token is empty rather than absent.
        assertEquals("", storedToken())
        // The server no longer holds the old token either.
        assertFalse(backend.tokens.containsKey(token))
        later(1000)
        // isFinishing is checked only after later(1000), not right after the toast.
        assertTrue(centre.isFinishing)
    }

    @Test
    fun changeTheLoginPassword() {
        val user = newUser("13900000204", "oldpwd")
        val centre = openCentre()
        centre.rowOf("myResetLoginPassword").performClick()
        val setting = openStarted(LoginPwdSettingActivity::class.java, centre)
        setting.v<EditText>(R.id.et_old_pwd).setText("oldpwd")
        setting.v<EditText>(R.id.et_new_pwd).setText("newpwd2")
        setting.v<EditText>(R.id.et_new_pwd_again).setText("newpwd2")
        assertEquals("修改成功", toastOf { setting.v<View>(R.id.bt_next).performClick() })
        // The server keeps the new password and clears the user's token, and the settings screen
        // finishes.
        assertEquals("newpwd2", user.password)
        assertNull(user.token)
        assertTrue(setting.isFinishing)
    }

    @Test
    fun deleteTheAccountOnlyAfterTickingTheDeclaration() {
        val user = newUser("13900000205")
        val centre = openCentre()
        centre.v<View>(R.id.rl_unsubscribe).performClick()
        val screen = openStarted(UnSubscribeActivity::class.java, centre)
        // Waits until the declaration text holds a line break before tapping.
        idleUntil { screen.v<TextView>(R.id.tv_unsubscribe_text).text.contains("\n") }
        assertEquals("请仔细阅读并勾选账号注销声明", toastOf { screen.v<View>(R.id.tv_unsubscribe).performClick() })
        // Without the ll_select tick, the tap only shows a toast and the user still exists.
        assertTrue(backend.users.containsKey(user.phone))

        screen.v<View>(R.id.ll_select).performClick()
        screen.v<View>(R.id.tv_unsubscribe).performClick()
        // The stored token empties once deletion has gone through; after that the user is gone and
        // the centre is finishing.
        idleUntil { storedToken().isEmpty() }
        assertFalse(backend.users.containsKey(user.phone))
        assertTrue(centre.isFinishing)
        later(5000)
        // The delete screen itself is checked for finishing only after later(5000).
        assertTrue(screen.isFinishing)
    }

    @Test
    fun openRealNameVerificationAndVerify() {
        val user = newUser("13900000206")
        val centre = openCentre()
        centre.rowOf("myRealName").performClick()
        val auth = openStarted(RealNameAuthenActivity::class.java, centre)
        // The submit button is visible only after the screen has loaded, so the test waits for it
        // first.
        idleUntil { auth.v<View>(R.id.bt_submit).visibility == View.VISIBLE }
        auth.v<EditText>(R.id.et_name).setText("张三")
        auth.v<EditText>(R.id.et_card_id).setText("110101199001011234")
        assertEquals("认证成功", toastOf { auth.v<View>(R.id.bt_submit).performClick() })
        // The verified name is checked on the server's profile for that phone, and the screen
        // finishes.
        assertEquals("张三", accounts.profile(user.phone).trueName)
        assertTrue(auth.isFinishing)
    }
}
