/*
 * Exposes a UserApi implementation obtained from RetrofitUtil.
 */
package com.mivetia.rancher.http.request

import com.mivetia.rancher.http.RetrofitUtil
import com.mivetia.rancher.http.api.UserApi

object UserRequest {
    /**
     * Getter without a backing field, so create runs on every access.
     */
    val userAPi: UserApi
        get() = RetrofitUtil.create(
            UserApi::class.java
        )

}
