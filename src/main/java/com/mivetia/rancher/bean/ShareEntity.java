package com.mivetia.rancher.bean;

/**
 * Has no fields or methods, so instances carry no data.
 */
public class ShareEntity {
}
