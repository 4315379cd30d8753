package com.mivetia.rancher.bean

/**
 * Reply of user/getUnsubscribeText; content marks line breaks with a literal "/n".
 */
data class UnsubscribeTextModel(
    var content: String?
)
