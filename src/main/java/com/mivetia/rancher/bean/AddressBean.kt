package com.mivetia.rancher.bean

/**
 * The delivery address of an order (BfFullOrderModel.address, OrderBean.address) is a UserAddress:
 * ShopConfirmOrderActivityNew reads the same fields from both (detail, id, provinceName, cityName,
 * areaName, name, phone) into the same views.
 */
typealias AddressBean = UserAddress
