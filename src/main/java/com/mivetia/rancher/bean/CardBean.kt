/*
 * Adds no members of its own; everything comes from BaseBean.
 */
package com.mivetia.rancher.bean

class CardBean :BaseBean()
