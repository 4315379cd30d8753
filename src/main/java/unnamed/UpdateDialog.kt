/*
 * Shows the version-update dialog built from details. It is not cancelable and consumes the Back
 * key. When forced, the cancel icon is hidden, and the start button is replaced by a progress bar
 * that stays until ApkDownloader reports 100. Otherwise the start button dismisses the dialog
 * before the download begins, though progress callbacks still write to its views. A
 * CustomScrollView listener toggles a hint image, and tv_expl hands a fixed download page to
 * LinkRouter.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.mivetia.rancher.LinkRouter
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.UpdateDetails
import com.mivetia.rancher.utils.ApkDownloader
import com.mivetia.rancher.utils.HtmlHelper
import com.mivetia.rancher.widget.CustomScrollView

@Suppress("UNUSED_PARAMETER")
class UpdateDialog(private val activity: Activity, private val forced: Boolean, private val details: UpdateDetails) :
    BaseDialog(activity), View.OnKeyListener {

    /**
     * Assigned in initView; onProgress reads it, so progress callbacks can only work after
     * initView has run.
     */
    lateinit var progressBar: ProgressBar

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME -> true
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun getLayoutId() = R.layout.dialog_down_version_layout

    override fun initView() {
        // Together with onKeyDown, this keeps outside taps and Back from closing the dialog; only
        // iv_cancel, the start button or full progress close it.
        setCancelable(false)

        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<CustomScrollView>(R.id.cs_version).onCustomScrollListener = object : CustomScrollView.OnCustomScrollListener {
            override fun onShowHint() {
                findViewById<ImageView>(R.id.iv_hide_cont).visibility = View.VISIBLE
            }

            override fun onHideHint() {
                findViewById<ImageView>(R.id.iv_hide_cont).visibility = View.INVISIBLE
            }
        }
        // A forced update hides iv_cancel, so the dialog closes only when the download reaches
        // 100.
        if (forced) {
            findViewById<ImageView>(R.id.iv_version_head).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_cancel).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_version_head).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_cancel).visibility = View.VISIBLE
        }
        // The notice replaces the layout's text only when it is non-null and non-empty, rendered
        // from HTML.
        details.noticeHtml?.takeIf(String::isNotEmpty)?.also { notice ->
            findViewById<TextView>(R.id.tv_version_content).text = HtmlHelper.instance.fromHtml(notice)
        }

        progressBar = findViewById(R.id.pb_progress)

        // Prefixes the version with v, for example 2.3.1 becomes v2.3.1.
        findViewById<TextView>(R.id.tv_version).text = "v${details.version}"
        findViewById<Button>(R.id.bt_version_start).setOnClickListener {
            if (forced) {
                findViewById<Button>(R.id.bt_version_start).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_version_progress).visibility = View.VISIBLE
            } else {
                dismiss()
            }
            // With a null or empty url, no download starts.
            details.url?.takeIf(String::isNotEmpty)?.also { url ->
                ApkDownloader().download(activity, url, object : ApkDownloader.ProgressListener {
                    @SuppressLint("SetTextI18n")
                    override fun onProgress(progress: Float) {
                        // Truncated: 99.7 shows 99%, so the dialog closes only once progress
                        // reaches 100.0.
                        progressBar.progress = progress.toInt()
                        findViewById<TextView>(R.id.tv_progress).text = "${progress.toInt()}%"
                        if (progressBar.progress == 100) {
                            dismiss()
                        }
                    }
                })
            }
        }

        findViewById<TextView>(R.id.tv_expl).setOnClickListener {
            LinkRouter.ExplorerLauncher.launch(activity, "openInExplorer", "https://www.app.example/downLoad.html", "")
        }
    }

    /**
     * Applies the same key rule as onKeyDown to any view this listener is attached to.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
    }
}
