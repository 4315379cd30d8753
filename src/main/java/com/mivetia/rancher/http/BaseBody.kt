/*
 * Abstract base that makes each subclass supply a request URL string.
 */
package com.mivetia.rancher.http

abstract class BaseBody {
    abstract val url: String
}
