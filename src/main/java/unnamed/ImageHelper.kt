/*
 * cameraPath is the one piece of shared state: openCamera sets it before launching the camera, and
 * the result handler reads it back through getCameraPath. A second openCamera before the first
 * result therefore replaces the path. getRealPath turns a picked Uri into a readable file path,
 * which compressImage then decodes in two passes on a new thread.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.mivetia.rancher.utils.ImagePicker
import java.io.File
import java.io.FileOutputStream

/**
 * Camera, album and compression steps of the web page's photo picker (CommetWebviewActivity):
 * the camera answers request code 2 and writes to getCameraPath(), the album answers code 4, and
 * compressImage hands back a scaled-down JPEG on the main thread.
 */
object ImageHelper {

    interface ImageCallback {
        fun onSuccess(file: File)
        fun onError(e: Throwable)
    }

    /** Longest side of a compressed picture, in pixels. */
    private const val maxSide = 1280

    private var cameraPath: String? = null

    fun getCameraPath(): String? = cameraPath

    fun openCamera(activity: Activity) {
        // The file sits in the app's own external pictures folder and is named by the current
        // time, so each capture gets a fresh file.
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_${System.currentTimeMillis()}.jpg")
        cameraPath = file.path
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file))
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
        }
        activity.startActivityForResult(intent, 2)
    }

    fun openGallery(activity: Activity) {
        ImagePicker.pickImage(activity, 4, "")
    }

    /** A file path for the picked picture: the file itself, or a copy of what the content Uri holds. */
    fun getRealPath(activity: Activity, uri: Uri): String? {
        // A file Uri already names a path; any other Uri, such as a content Uri, is copied into
        // the cache.
        if (uri.scheme == "file") {
            return uri.path
        }
        return try {
            val copy = File(activity.cacheDir, "pick_${System.currentTimeMillis()}")
            // openInputStream can return null; the !! turns that into an exception, which the
            // catch maps to null like any other read failure.
            activity.contentResolver.openInputStream(uri)!!.use { input ->
                FileOutputStream(copy).use { input.copyTo(it) }
            }
            copy.path
        } catch (e: Exception) {
            null
        }
    }

    fun compressImage(context: Context, path: String, callback: ImageCallback) {
        val main = Handler(Looper.getMainLooper())
        // Decoding and writing run on a new plain thread for each call.
        Thread {
            try {
                // The first pass reads only the size: with inJustDecodeBounds set, no bitmap is
                // allocated.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(path, bounds)
                var sample = 1
                // Doubles sample until the longest side fits. E.g. for a 4000 x 3000 photo, 4000 >
                // 1280 and 2000 > 1280, but 1000 fits, so sample 4 decodes about 1000 x 750. A
                // file that is not a picture leaves the bounds at -1, so sample stays 1 and the
                // next decode fails.
                while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxSide) {
                    sample *= 2
                }
                // The null check turns an undecodable file into onError rather than a crash in
                // compress.
                val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
                    ?: throw IllegalArgumentException("not a picture: $path")
                val out = File(context.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
                // Writes JPEG at quality 80 to a new cache file and leaves the original file
                // untouched.
                FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
                // Both outcomes are posted to the main thread, so the callback may touch views.
                main.post { callback.onSuccess(out) }
            } catch (e: Throwable) {
                main.post { callback.onError(e) }
            }
        }.start()
    }
}
