package com.mivetia.rancher.utils

import unnamed.PromptDialog

class OkClickListener : PromptDialog.ClickListener {
    override fun onClick() {
        if (WebJumpUtils.dialog.isShowing) {
            WebJumpUtils.dialog.dismiss()
        }
    }
}
