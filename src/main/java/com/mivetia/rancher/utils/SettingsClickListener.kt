/*
 * Dialog button handler that dismisses the shared WebJumpUtils.dialog without checking it, then
 * opens the system Settings screen.
 */
package com.mivetia.rancher.utils

import android.content.Context
import android.content.Intent
import unnamed.PromptDialog

class SettingsClickListener(private val context: Context) : PromptDialog.ClickListener {
    override fun onClick() {
        WebJumpUtils.dialog.dismiss()
        val intent = Intent(android.provider.Settings.ACTION_SETTINGS)
        context.startActivity(intent)
    }
}
