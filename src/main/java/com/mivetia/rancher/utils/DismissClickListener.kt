/*
 * Dialog button handler that only closes the shared WebJumpUtils.dialog, and only when it is
 * showing.
 */
package com.mivetia.rancher.utils

import unnamed.PromptDialog

class DismissClickListener : PromptDialog.ClickListener {
    override fun onClick() {
        if (WebJumpUtils.dialog.isShowing) {
            WebJumpUtils.dialog.dismiss()
        }
    }
}
