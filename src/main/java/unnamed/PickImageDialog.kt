/*
 * Offers camera, album and cancel choices. The caller registers a CameraCallBack and an
 * AlbumCallBack through the chaining setters. Each option's click forwards to its callback if one
 * has been set, while cancel only dismisses.
 */
package unnamed

import android.content.Context
import android.widget.TextView
import com.mivetia.rancher.R

class PickImageDialog(context: Context) : BaseDialog(context) {
    /**
     * Neither field has an initial value, so the click handlers test isInitialized before using
     * one.
     */
    lateinit var cameraCallBack: CameraCallBack
    lateinit var albumCallBack: AlbumCallBack


    override fun getLayoutId(): Int {
        return R.layout.dialog_pic_layout
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_pic_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_pic_camera).setOnClickListener {
            // An option whose setter was never called does nothing.
            if (!::cameraCallBack.isInitialized) {
                return@setOnClickListener
            }
            cameraCallBack.onCameraSelected()
        }

        findViewById<TextView>(R.id.tv_pic_album).setOnClickListener {
            if (!::albumCallBack.isInitialized) {
                return@setOnClickListener
            }
            albumCallBack.onAlbumSelected()
        }
    }

    /**
     * Returns this, so both setters can be chained after construction.
     */
    fun setAlbumCallBack(callBack: AlbumCallBack): PickImageDialog {
        dismiss()
        albumCallBack = callBack
        return this
    }

    fun setCameraCallBack(callBack: CameraCallBack): PickImageDialog {
        dismiss()
        cameraCallBack = callBack
        return this
    }

    interface CameraCallBack {
        fun onCameraSelected()
    }

    interface AlbumCallBack {
        fun onAlbumSelected()
    }
}
