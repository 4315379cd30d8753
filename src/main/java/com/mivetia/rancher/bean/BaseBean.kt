/*
 * Empty open base class that makes its subclasses Serializable.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

open class BaseBean :Serializable
