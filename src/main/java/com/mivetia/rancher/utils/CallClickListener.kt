/*
 * Dialog button handler that closes the shared WebJumpUtils.dialog if it is showing, then dials
 * the given number directly with ACTION_CALL, which needs the call permission granted at run time.
 */
package com.mivetia.rancher.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import unnamed.PromptDialog

class CallClickListener(private val tel: String, private val context: Context) : PromptDialog.ClickListener {
    @SuppressLint("MissingPermission")
    override fun onClick() {
        if (WebJumpUtils.dialog.isShowing) {
            WebJumpUtils.dialog.dismiss()
        }
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$tel")
        context.startActivity(intent)
    }
}
