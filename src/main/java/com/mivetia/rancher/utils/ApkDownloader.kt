/*
 * Downloads an APK through the system DownloadManager, reports whole-percent progress to a
 * ProgressListener, and opens the package installer when that download finishes. download enqueues
 * the request, then registers a ContentObserver on the downloads provider and a completion
 * broadcast receiver. Both of these read the downloadId stored by download, so the progress
 * queries and the install step follow only the most recent enqueue. A path that does not start
 * with http does nothing.
 */
package com.mivetia.rancher.utils

import android.annotation.TargetApi
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import androidx.core.content.FileProvider
import java.io.File

/**
 * @Description: APK下载工具类
 */
class ApkDownloader {

    /**
     * These fields are overwritten on every download call, so they always refer to the latest
     * request, listener and registered callbacks.
     */
    private var downloadManager: DownloadManager? = null
    /**
     * Id returned by enqueue; the progress observer filters its query by this value.
     */
    private var downloadId: Long = 0
    private var progressObserver: DownloadProgressObserver? = null
    private var completeReceiver: BroadcastReceiver? = null
    private var listener: ProgressListener? = null
    private var appContext: Context? = null

    fun download(context: Context, apkPath: String, listener: ProgressListener) {
        this.listener = listener
        this.appContext = context
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Any other path is ignored: nothing is enqueued, nothing is registered and the listener
        // is never called.
        if (apkPath.startsWith("http") || apkPath.startsWith("https")) {
            val request = DownloadManager.Request(Uri.parse(apkPath))
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setTitle("下载")
            request.setDescription("正在下载...")
            // The file name is the result of UrlUtils.trimAfter on the URL and "?", plus .apk.
            // When that result is null or empty it falls back to version.apk. The same name goes
            // to the completion receiver so it can rebuild the path.
            var version = UrlUtils.trimAfter(apkPath, "?")
            if (null == version || "" == version) {
                version = "version"
            }
            // Saves into the app's external files Downloads directory, which the receiver reads
            // back through getExternalFilesDir.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, version + ".apk")

            downloadId = downloadManager!!.enqueue(request)

            // A null Handler means onChange calls are not posted through any Looper's message
            // queue.
            progressObserver = DownloadProgressObserver(null, context)

            // With notifyForDescendants set to true, a change to any row under my_downloads
            // triggers onChange. The observer then queries only the downloadId row.
            context.contentResolver.registerContentObserver(
                Uri.parse("content://downloads/my_downloads"),
                true,
                progressObserver!!
            )

            registerCompleteReceiver(context, downloadId, version)

        }
    }

    /**
     * Broadcasts for other downloads are ignored: the id extra defaults to -1 and must equal the
     * captured downloadId before the install intent is built.
     */
    private fun registerCompleteReceiver(ctx: Context, downloadId: Long, version: String?) {
        val completeIntentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        completeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val curDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if (downloadId == curDownloadId) {
                    val installIntent = Intent(Intent.ACTION_VIEW)
                    // This must match the directory and name given to
                    // setDestinationInExternalFilesDir in download, or the installer receives a
                    // path with no file.
                    val outputPath = File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$version.apk")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3 共享的文件
                        val apkUri = FileProvider.getUriForFile(context, ctx.packageName + ".fileprovider", outputPath)
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                    } else {
                        installIntent.setDataAndType(
                            Uri.fromFile(outputPath),
                            "application/vnd.android.package-archive"
                        )
                    }

                    // The new-task flag is needed because the receiver's context may not be an
                    // Activity.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ctx.startActivity(installIntent)
                }
            }
        }
        ctx.registerReceiver(completeReceiver, completeIntentFilter)
    }

    interface ProgressListener {
        fun onProgress(progress: Float)
    }

    /**
     * This is an inner class, so each onChange reads the enclosing downloadId and listener as they
     * are at that moment.
     */
    inner class DownloadProgressObserver(handler: Handler?, private val context: Context) : ContentObserver(handler) {

        @TargetApi(Build.VERSION_CODES.N)
        override fun onChange(selfChange: Boolean) {
            // 过滤
            val query = DownloadManager.Query()
            query.setFilterById(downloadId)

            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            val cursor: Cursor? = downloadManager.query(query)

            // When there is no cursor or no row for the id, there is nothing to report.
            if (null == cursor || !cursor.moveToFirst()) {
                return
            }

            val totalBytesIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
            val bytesSoFarIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)

            val total = cursor.getInt(totalBytesIdx)
            val now = cursor.getInt(bytesSoFarIdx)

            // For example, 512 of 2048 bytes gives 25.0, floored to 25. 1023 of 2048 bytes gives
            // 49.95, floored to 49.
            val rate = now.toFloat() / total.toFloat() * 100
            val percent = Math.floor(rate.toDouble())

            listener?.onProgress(percent.toFloat())
        }
    }

}
