/*
 * Holds ten mutable, non-null strings that every constructor call must supply; as a data class it
 * gets equals, hashCode, copy and componentN over all ten.
 */
package com.mivetia.rancher.bean

data class RegistData(var registBackground: String,
                      var loginBackground: String,
                      var closeGerImgPath: String,
                      var openGerImgPath: String,
                      var registeLable: String,
                      var loginLable: String,
                      var registerAgreeText: String,
                      var registerAgreeUrl: String,
                      var registerAssure: String,
                      var registerAgreeName: String)
