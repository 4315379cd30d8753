/*
 * Wraps one SharedPreferences file in a singleton that is built on first use. getInstance creates
 * it, and its constructor opens the file and a single Editor. The put methods stage values on that
 * editor and commit at once, while the get methods read the preferences directly with fixed
 * defaults. Lists pass through JsonUtils as one JSON string, so getList must be given the key and
 * element class that putList stored. The public key fields name every value the app keeps here.
 */
package com.mivetia.rancher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivetia.rancher.App;

import java.util.List;

/**
 * @Decription SharedPreferences存储工具类
 */

public class SpUtil {

    /**
     * Static, so every caller shares one editor and the file named "rancher".
     */
    private static SharedPreferences preferences;
    /**
     * Created once in the constructor; every put method stages its value on this same editor and
     * commits it in the same call.
     */
    private static SharedPreferences.Editor editor;
    private static SpUtil instance;
    /**
     * These strings are the names saved on the device. Changing one loses the values already
     * stored under the old name.
     */
    public static String keyS = "s";
    public static String keyToken = "TOCKEN";
    public static String keyPosition = "POSITION";

    //用户登录凭证
    public static String keyUserToken = "USER_TOCKEN";


    public static String keyUserAccount = "USER_ACCOUNT";

    public static String keyRegisterAssure = "REGISTER_ASSURE";

    public static String keyDatasource = "datasource";
    public static String keyDatasource1 = "datasource1";

    public static String keyRegisterAgreeText = "REGISTER_AGREE_TEXT";
    public static String keyAuthAssure = "auth_assure";
    public static String keyPwdAssure = "pwd_assure";
    public static String keyPayPwdAssure = "pay_pwd_assure";

    public static String keyRegisterAgreeUrl = "REGISTER_AGREE_URL";
    public static String keyBindCardUrl = "bind_card_url";
    public static String keyBindCardLabel = "bind_card_lable";
    public static String keyUserPhone = "user_phone";
    public static String keyDeviceToken = "deviceToken";
    public static String keyAppName = "app_name";
    public static String keyActivation = "activation";
    public static String keyUserPrivate = "user_private";
    public static String keyUuid="uuid";
    public static String keyHomeCowTabRecord="home_cow_tab_record";
    public static String keyFeedCowTabRecord="feed_cow_tab_record";
    /**
     * AdverHelper stores both of these as JSON lists through putList: keyInterstitialBean holds
     * InterstitialBean objects and keyClickedAdverts holds advert id strings.
     */
    public static String keyInterstitialBean="InterstitialBean";
    public static String keyLogoutFlag="logout_flag";
    public static String keyClickedAdverts="clicked_adverts";
    public static String keyBullShow="bullShow";
    public static String keyUserId="user_id";
    public static String keyUserInfo="user_info";
    public static String keyOldPhone="old_phone";
    public static String keyFuiou="fuiou";
    public static String keyPayResult="payResult";


    /**
     * The context comes from App.Companion.getAppContext(), so the first getInstance call must
     * come after that is set.
     */
    private SpUtil() {
        // MODE_PRIVATE limits the file to this app's user id.
        preferences = App.Companion.getAppContext().getSharedPreferences(
                "rancher", Context.MODE_PRIVATE);
        // A single editor is created here and reused by every put method.
        if (null != preferences) {
            editor = preferences.edit();
            editor.apply();
        }
    }

    /**
     * Creates the instance on the first call. Later calls return that same instance.
     */
    public static SpUtil getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, inside the
        // lock, stops a thread that was waiting on the lock from building a second instance after
        // another thread already did.
        if (null == instance) {
            synchronized (SpUtil.class) {
                if (null == instance) {
                    instance = new SpUtil();
                }
            }
        }
        return instance;
    }

    // string
    public boolean putString(String key, String value) {
        // commit writes at once and returns whether the write succeeded, which is passed back to
        // the caller.
        editor.putString(key, value);
        return editor.commit();
    }

    public String getString(String key) {
        // A missing key reads as "".
        return preferences.getString(key, "");
    }


    // int
    public boolean putInt(String key, int value) {
        editor.putInt(key, value);
        // As with putString, the commit result tells the caller whether the value was written to
        // storage.
        return editor.commit();
    }

    /**
     * E.g. getInt(keyPosition) gives 0 both on a fresh install and after putInt(keyPosition, 0).
     */
    public int getInt(String key) {
        // A missing key reads as 0, the same as a stored 0. Use getIntWithDefault to tell the two
        // apart.
        return preferences.getInt(key, 0);
    }

    /**
     * Returns value only when nothing is stored under the key: getIntWithDefault(keyPosition, -1)
     * gives -1 before any put and 0 after putInt(keyPosition, 0).
     */
    public int getIntWithDefault(String key, int value) {
        return preferences.getInt(key, value);
    }


    // List
    public boolean putList(String key, List<Object> list) {
        // The list is stored as one JSON string under the key.
        String inputString = JsonUtils.toJson(list);
        // Stored as plain text, so getString on the same key returns the raw JSON.
        editor.putString(key, inputString);
        return editor.commit();
    }

    /**
     * Returns null, not an empty list, when nothing is stored under the key. Elements are parsed
     * as instances of clazz.
     */
    public List getList(String key, Class clazz) {
        List<Object> list = null;
        // preferences is null only if the constructor got no preferences; getList then returns
        // null as well.
        if (preferences != null) {
            String mlistJson = preferences.getString(key, "");
            // The default from the line above and a stored empty string both skip parsing, so
            // either case leaves list null.
            if (mlistJson != null && mlistJson.length() > 0) {
                // JsonUtils.fromJsonList parses the text with clazz as the element type.
                list = JsonUtils.fromJsonList(mlistJson, clazz);
            }
        }
        return list;
    }
}
