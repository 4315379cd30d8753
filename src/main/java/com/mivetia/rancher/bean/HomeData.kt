/*
 * Holds one flat, serializable record of notice text and HTML, label strings, banner lists and
 * their second counts, icon and tab icon lists, rolling notices, registration and bind-card text
 * and URLs, update details, and recommended projects, goods and video.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

/**
 * Java serialization of this record throws NotSerializableException unless every nested type,
 * including Bootup_banner, Banners, NoticeData and HomeCow, is also Serializable. Non-null fields
 * such as notice, updateDetails and tabicons must always be supplied, while the nullable ones may
 * stay null.
 */
data class HomeData(
    var noticeHtml: String?,
    var isForceLogin: Boolean?,
    var bootup_banner: Bootup_banner,
    var bootup_banner_show: String?,
    var lable_foot: String?,
    var notice_icon: String?,
    var lable_class: String?,
    var update: String?,
    var lable_day: String?,
    var lable_more: String?,
    var icons: ArrayList<Icons>?,
    var banners: ArrayList<Banners>?,
    var active_banners: ArrayList<Banners>?,
    var active_banners_second: Int,
    var noticeText: String?,
    var noticeTitle: String?,
    var data_source: String?,
    var lable_anz: String?,
    var register_assure: String?,
    var notice_second: Int,
    var register_agree_url: String?,
    var register_agree_text: String?,
    var auth_assure: String?,
    var pwd_assure:String?,
    var pay_pwd_assure:String?,
    var banner_second: Int,
    var notice: NoticeData,
    var updateDetails: UpdateDetails,
    var tabicons: ArrayList<Tabicons>,
    var noticesRoll:ArrayList<NoticesRoll>?,
    var bulls_show:Boolean,
    var bind_card_url:String?,
    var url:String?,
    var bind_card_lable:String?,
    //项目推荐
    var project: HomeCow?,

    //新手推荐
    var newUserProject: ExperienceCow?,
    var experienceProject: ExperienceCow?,

    var goods: HomeGoods?,
    var xia_banner: XiaBanner?,

    var video: VideoData?,
):Serializable
