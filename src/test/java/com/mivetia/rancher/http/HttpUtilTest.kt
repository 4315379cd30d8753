/*
 * Calls HttpUtil against the test backend and records, through Seen, which of the three observer
 * callbacks fired. await polls until any one of them has. One test walks four outcomes in order: a
 * failed login reaches onError as an ApiException with the server's code and message, and a good
 * login returns a token. A request sent with the stored token overwritten ends in onFinish with no
 * value. After the token is restored, it is sent with the next request. The shared parameters
 * every request carries are read from backend.lastRequest.
 */
package com.mivetia.rancher.http

import com.mivetia.rancher.backend
import com.mivetia.rancher.exception.ApiException
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.mivetia.rancher.idleUntil

@RunWith(RobolectricTestRunner::class)
class HttpUtilTest {
    /**
     * Reads backend once when the test instance is created, before any request is sent.
     */
    init { backend }

    /** What reached the observer: the value, the error, or the completion that stands for "log in". */
    private class Seen<T> : HttpObserver<T>() {
        var value: T? = null
        var error: Throwable? = null
        var finished = false
        override fun onNext(t: T) { value = t }
        override fun onError(e: Throwable) { error = e }
        override fun onFinish() { finished = true }
    }

    /**
     * Returns as soon as any one of the three callbacks has fired, so the caller checks which one
     * it was.
     */
    private fun <T> await(seen: Seen<T>): Seen<T> {
        idleUntil { seen.value != null || seen.error != null || seen.finished }
        return seen
    }

    @Test
    fun codesOneTwoAndErrorReachTheObserverWithThePublicParams() {
        val wrong = await(Seen<Map<*, *>>().also {
            HttpUtil.postData("user/login", hashMapOf("account" to "13800000000", "password" to "bad"), Map::class.java).subscribe(it)
        })
        // A failed login arrives as an ApiException whose code is "0" and whose message is the
        // server's text.
        assertEquals("0", (wrong.error as ApiException).code)
        assertEquals("账号或密码错误", wrong.error!!.message)

        val login = await(Seen<Map<*, *>>().also {
            HttpUtil.postData("user/login", hashMapOf("account" to "13800000000", "password" to "123456"), Map::class.java).subscribe(it)
        })
        // lastRequest now holds the successful login, so these are the parameters added to every
        // call, including "token".
        val sent = backend.lastRequest.params
        assertEquals("Android", sent["client"])
        assertEquals("1.0.0", sent["appVersion"])
        assertTrue(sent.containsKey("deviceVersion") && sent.containsKey("dataSource") && sent.containsKey("token"))
        val token = login.value!!["token"] as String

        // With the token overwritten, an endpoint that needs an account completes through onFinish
        // and delivers no value.
        SpUtil.getInstance().putString(SpUtil.keyUserToken, "")
        val anonymous = await(Seen<Map<*, *>>().also { HttpUtil.getData("assets/withdrawRecords", HashMap(), Map::class.java).subscribe(it) })
        assertTrue(anonymous.finished)
        assertNull(anonymous.value)

        SpUtil.getInstance().putString(SpUtil.keyUserToken, token)
        // The token taken from the login response is stored again, and the next request must send
        // it.
        val home = await(Seen<Map<*, *>>().also { HttpUtil.getData("user/home", HashMap(), Map::class.java).subscribe(it) })
        assertEquals("13800000000", home.value!!["phone"])
        assertEquals(token, backend.lastRequest.params["token"])
    }
}
