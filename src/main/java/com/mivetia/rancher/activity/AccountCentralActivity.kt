/*
 * Runs the account-centre screen. It fills a settings list from "user/set", lets the user replace
 * the avatar with a camera shot or a gallery pick, and logs out through "user/logout". A tap on
 * ll_picture opens a picker dialog, which asks for permissions and then starts the camera or
 * gallery. onActivityResult decodes, shrinks and rounds the picture on a worker thread, stores it
 * in avatarBitmap, signals handler to draw it on the main thread, and uploads it as multipart form
 * data. The list reloads on each onResume, on a refresh event and on a CommonBean event with code
 * "1". Exit and unsubscribe events close the screen.
 */
package com.mivetia.rancher.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.LoginPwdSettingActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.AccountAdapter
import com.mivetia.rancher.bean.BaseBean
import com.mivetia.rancher.bean.CommonBean
import com.mivetia.rancher.bean.PageData.AccountCentralList
import com.mivetia.rancher.bean.PageData.Bean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.BitmapUtils
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.ImagePicker
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.activity_account_central.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.EasyPermissions
import unnamed.AdverHelper
import unnamed.BaseActivity
import unnamed.EditNickNameDialog
import unnamed.PickImageDialog
import unnamed.PromptDialog
import unnamed.RefreshActivity

/**
 * Handles its own view clicks through onClick, and also implements the EasyPermissions callbacks.
 */
class AccountCentralActivity : RefreshActivity(), View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Output path handed to ImagePicker.pickImage. It is rebuilt with a fresh timestamped name on
     * each gallery selection.
     */
    var cropPath = ""
    lateinit var dialogOut: PromptDialog
    /**
     * Written by the worker threads in onActivityResult and read by handler on the main thread.
     * Each result first clears it and then replaces it.
     */
    var avatarBitmap: Bitmap? = null

    /**
     * Assigned on every ll_picture click before it is shown. The permission callbacks dismiss it,
     * so they rely on that click having run first.
     */
    lateinit var pickImageDialog: PickImageDialog
    private var currentRequestCode: Int = 0
    /**
     * The name is computed once, when the activity object is created, so every camera capture in
     * the same activity instance writes to this one file.
     */
    private val inputFile = File(Environment.getExternalStorageDirectory(), buildPhotoFileName())
    /**
     * Set from inputFile just before the camera starts. The camera branch of onActivityResult
     * reads it back, and only this class can change it.
     */
    var capturePath = ""
        private set
    /**
     * The quoted 'IMG' is literal text, so a shot at 09:05:07 ends in "_090507.png". Timestamps
     * have one-second resolution, so two calls in the same second give the same name.
     */
    private fun buildPhotoFileName(): String {
        val date = Date(System.currentTimeMillis())
        return SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(date) + ".png"
    }

    private var pendingText = ""
    /**
     * Codes 110 and 112 go both to the permission request and to startActivityForResult, which
     * lets onActivityResult tell camera from gallery. The value 113 is a handler Message what, not
     * a request code.
     */
    private val cameraRequestCode = 110
    private val reservedRequestCode = 111
    private val galleryRequestCode = 112
    private val avatarMessageWhat = 113

    val accountAdapter = AccountAdapter(R.layout.item_list_layout)
    /**
     * Wires the title, the click targets and the RecyclerView. rl_unsubscribe is null-checked
     * because it may be absent from the layout.
     */
    override fun initView() {
        super.initView()
        tv_title.text = "账户中心"
        back.setOnClickListener(this)
        login_out.setOnClickListener(this)
        ll_picture.setOnClickListener(this)
        rl_unsubscribe?.setOnClickListener(this)
        rv_list_account.layoutManager = LinearLayoutManager(this)
        rv_list_account.adapter = accountAdapter


        // Dispatches on Bean.key. The realname and bank branches use subtitle!!, so a null
        // subtitle on those items throws.
        accountAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as Bean
            when (bean.key) {
                "myNickName" -> {
                    val dialog = EditNickNameDialog(this)
                    dialog.show()
                }
                "myRealName" -> {
                    // Only a subtitle that carries the unverified marker opens
                    // RealNameAuthenActivity. Other subtitles do nothing.
                    if (bean.subtitle!!.contains("未认证")) {
                        startActivity(Intent(this, RealNameAuthenActivity::class.java))
                    }
                }
                "myBankList" -> {
                    //未绑卡
                    if (bean.subtitle!!.contains("未绑卡")) {
                        // The bindTag extra set to true tells BindCardActivity it was opened to
                        // bind a first card.
                        val bindIntent = Intent(this@AccountCentralActivity, BindCardActivity::class.java)
                        bindIntent.putExtra("bindTag", true)
                        startActivity(bindIntent)
                    } else {
                        startActivity(Intent(this, MyBankActivity::class.java))
                    }
                }
                "myResetLoginPassword" -> {
                    val intent = Intent(this@AccountCentralActivity, LoginPwdSettingActivity::class.java)
                    startActivity(intent)
                }
                "myResetWithdrawalPassword" -> {
                }
            }
        }
        // Shows an avatar URL passed in by the caller before any upload replaces it.
        if (intent.hasExtra("url")) {
            ImageLoader.loadImageFromFragment(this, iv_img, intent.getStringExtra("url"))
        }
    }

    override fun getLayoutId() = R.layout.activity_account_central

    /**
     * Reloading on every resume lets changes made in child screens, such as card binding or
     * real-name checks, appear on return.
     */
    override fun onResume() {
        super.onResume()
        loadAccountData()
    }

    /**
     * Exit and unsubscribe tags close this screen, and the refresh tag re-fetches the list. Any
     * other tag is ignored.
     */
    override fun onRefresh(str: String) {
        when (str) {
            eventTags.exitTag(), eventTags.unsubscribeTag() -> {
                finish()
            }
            eventTags.refreshTag() -> {
                loadAccountData()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()

            // A new dialog is built on every tap. Each option first requests its permissions, and
            // it dismisses the dialog only once they are granted.
            R.id.ll_picture -> {
                pickImageDialog = PickImageDialog(this)
                        .setAlbumCallBack(object : PickImageDialog.AlbumCallBack {
                            override fun onAlbumSelected() {
                                currentRequestCode = galleryRequestCode
                                val permissions = arrayOf(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                )
                                requestPermissions(galleryRequestCode, permissions, object : BaseActivity.PermissionCallback {
                                    override fun onGranted() {
                                        pickImageDialog.dismiss()
                                        // A fresh timestamped path per pick keeps successive
                                        // gallery results from sharing one file name.
                                        cropPath = File(Environment.getExternalStorageDirectory(), buildPhotoFileName()).path
                                        ImagePicker.pickImage(this@AccountCentralActivity, galleryRequestCode, cropPath)
                                    }
                                })
                            }
                        })
                        .setCameraCallBack(object : PickImageDialog.CameraCallBack {
                            override fun onCameraSelected() {
                                currentRequestCode = cameraRequestCode
                                val permissions = arrayOf(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                )
                                // The camera needs CAMERA plus storage access, because the shot is
                                // written to inputFile on external storage.
                                requestPermissions(cameraRequestCode, permissions, object : BaseActivity.PermissionCallback {
                                    override fun onGranted() {
                                        pickImageDialog.dismiss()
                                        launchCameraIntent()
                                    }
                                })
                            }
                        })
                pickImageDialog.show()
            }

            R.id.login_out ->
                dialogOut = PromptDialog(this)
                        .setContent("确认退出？")
                        .setRightButton("是", object : PromptDialog.ClickListener {
                            override fun onClick() {
                                dialogOut.dismiss()
                                logout()
                            }
                        })
                        .setLeftButton("否", object : PromptDialog.ClickListener {
                            override fun onClick() {
                                dialogOut.dismiss()
                            }
                        })
            R.id.rl_unsubscribe -> {
                startActivity(Intent(this@AccountCentralActivity, UnSubscribeActivity::class.java))
            }
        }
    }

    private fun launchCameraIntent() {
        try {
            capturePath = inputFile.path
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ///大于7.0使用此方法
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", inputFile)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                this.startActivityForResult(intent, cameraRequestCode)
            } else {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(inputFile))
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                startActivityForResult(intent, cameraRequestCode)
            }
        } catch (e: Exception) {
            ToastUtils.showToast(this, e.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results fall through untouched, and no loading indicator is shown
        // for them.
        if (resultCode == RESULT_OK) {
            if (cameraRequestCode == requestCode) {
                showLoading("")
                // The camera path is decoded with sampling, compressed below a threshold, then
                // made round. The image is posted for display before the temporary PNG is written
                // and uploaded.
                Thread(Runnable {
                    val bitmap = BitmapUtils.loadSampledBitmap(capturePath)
                    avatarBitmap = null
                    avatarBitmap = BitmapUtils.toCircleBitmap(BitmapUtils.compressToThreshold(bitmap))
                    handler.sendEmptyMessage(avatarMessageWhat)
                    val path = BitmapUtils.saveTempPng(avatarBitmap)
                    uploadAvatar(path)
                }).start()

            }
            if (galleryRequestCode == requestCode) {
                showLoading("")
                Thread(Runnable {
                    // data!! throws if the picker returns no Intent. This branch rounds before
                    // compressing, the reverse of the camera order.
                    val bitmap = MediaStore.Images.Media.getBitmap(this@AccountCentralActivity.contentResolver, data!!.data)
                    val circleBitmap = BitmapUtils.toCircleBitmap(bitmap)
                    avatarBitmap = null
                    avatarBitmap = BitmapUtils.compressBitmap(circleBitmap!!)
                    val path = BitmapUtils.saveTempPng(avatarBitmap)

                    handler.sendEmptyMessage(avatarMessageWhat)
                    uploadAvatar(path)
                }).start()

            }
        }
    }

    /**
     * Bound to the thread that created the activity, the main thread, so iv_img is only touched
     * there and never from the decoding threads.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg!!.what == avatarMessageWhat) {
                iv_img.setImageBitmap(avatarBitmap)
            }
        }
    }

    /**
     * Sends the PNG as part "file" with the stored token and app version as text/plain parts. The
     * loading indicator is dismissed on both success and error.
     */
    private fun uploadAvatar(path: String) {
        val map = HashMap<String, RequestBody>()
        val file = File(path)
        val requestBody = RequestBody.create(MediaType.parse("image/png"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestBody)
        val mToken = RequestBody.create(MediaType.parse("text/plain"), SpUtil.getInstance().getString(SpUtil.keyUserToken))
        val mAppVersionName = RequestBody.create(MediaType.parse("text/plain"), AppInfo.appVersion)
        map["token"] = mToken
        map["appVersion"] = mAppVersionName
        // 网络请求操作图片上传到服务器
        HttpUtil.postDataFile("user/edit/avatar", body, map, BaseBean::class.java).subscribe(object : HttpObserver<BaseBean>() {
            override fun onNext(t: BaseBean) {
                dismissLoading()
                ToastUtils.showToast(this@AccountCentralActivity, "上传成功！")
            }

            override fun onError(e: Throwable) {
                dismissLoading()
                ToastUtils.showToast(this@AccountCentralActivity, e.message ?: "")
            }
        })
    }


    /**
     * The request sends an empty parameter map. On success the old rows are cleared before t.icons
     * is added, so the list is replaced rather than appended, and ll_picture becomes visible only
     * after a successful load.
     */
    private fun loadAccountData() {
        val map = HashMap<String, String>()
        HttpUtil.getData("user/set", map, AccountCentralList::class.java).subscribe(object : HttpObserver<AccountCentralList>() {
            override fun onNext(t: AccountCentralList) {
                accountAdapter.data.clear()
                accountAdapter.notifyDataSetChanged()
                ll_picture.visibility = View.VISIBLE
                accountAdapter.addData(t.icons)
                tv_account.text = t.currentUser
            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast(this@AccountCentralActivity, e.message ?: "")
            }

            override fun onFinish() {
                super.onFinish()
                startActivity(Intent(this@AccountCentralActivity, PwdLoginActivity::class.java))
            }
        })
    }

    /**
     * 退出登录
     */
    fun logout() {
        val map = HashMap<String, String>()
        map["appVersion"] = AppInfo.appVersion
        map["token"] = SpUtil.getInstance().getString(SpUtil.keyUserToken)
        HttpUtil.postData("user/logout", map, BaseBean::class.java).subscribe(object : HttpObserver<BaseBean>() {
            override fun onNext(t: BaseBean) {
                ToastUtils.showToast(this@AccountCentralActivity, "退出成功！")
                SpUtil.getInstance().putString(SpUtil.keyUserPhone, "")
                SpUtil.getInstance().putString(SpUtil.keyUserToken, "")
                AdverHelper.setLogoutFlag(this@AccountCentralActivity, "1")
                handler.postDelayed(Runnable {
                    EventBus.getDefault().post(eventTags.logoutTag())
                    finish()
                }, 1000)
            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast(this@AccountCentralActivity, e.message ?: "")
            }
        })
    }

    /**
     * Runs on the main thread via EventBus. A non-null bean with code "1" reloads the list, and
     * any other code is ignored.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    //用于接收事件总线发送过来的消息
    //threadMode = ThreadMode.MAIN 设置该方法在主线程中接收到消息后执行
    fun setNickNameCallBack(bean: CommonBean?) {
        if (bean != null && bean.code == "1") {
            loadAccountData()
        }
    }

    /**
     * Unregisters from EventBus so the subscriber methods in this class stop receiving events
     * after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives plain String events. Only the exact text "unsubscribe" closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventCall(str: String) {
        if (str == "unsubscribe") {
            finish()
        }
    }

}
