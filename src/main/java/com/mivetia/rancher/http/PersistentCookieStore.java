/*
 * Keeps OkHttp cookies per host in a map that mirrors the "cookies" preferences. The constructor
 * rebuilds the map from every stored entry. add updates both the map and the preferences, using
 * one key per host, name, domain and path, and get answers from the map alone. add and get are
 * synchronized, so they do not interleave on the shared map.
 */
package com.mivetia.rancher.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies of each host in memory and in the "cookies" preferences, each cookie stored
 * as an OkHttpCookies written to Base64; expired cookies are dropped when read.
 */
public class PersistentCookieStore {
    private final SharedPreferences prefs;
    /**
     * Maps host to storage key to cookie; the same key is also the preference key.
     */
    private final Map<String, Map<String, Cookie>> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // An entry that fails to decode is skipped and stays in the preferences.
            Cookie cookie = decode((String) entry.getValue());
            if (cookie != null) {
                // The host is the text before the first '|', e.g. key "h|sid@d/" gives host "h".
                String host = entry.getKey().substring(0, entry.getKey().indexOf('|'));
                hostCookies(host).put(entry.getKey(), cookie);
            }
        }
    }

    private Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> map = cookies.get(host);
        if (map == null) {
            map = new LinkedHashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    public synchronized void add(HttpUrl url, Cookie cookie) {
        // E.g. cookie sid for domain d and path / from host h gives key "h|sid@d/"; a later cookie
        // with the same name, domain and path replaces it.
        String key = url.host() + "|" + cookie.name() + "@" + cookie.domain() + cookie.path();
        // An expiry already in the past deletes the stored cookie, which is how a server clears
        // one.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            hostCookies(url.host()).remove(key);
            prefs.edit().remove(key).apply();
        } else {
            hostCookies(url.host()).put(key, cookie);
            prefs.edit().putString(key, encode(cookie)).apply();
        }
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : hostCookies(url.host()).values()) {
            // Cookies that have expired since they were stored are skipped but not removed.
            if (cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private static String encode(Cookie cookie) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new ObjectOutputStream(bytes).writeObject(new OkHttpCookies(cookie));
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cookie decode(String text) {
        try {
            byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
            return ((OkHttpCookies) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject()).getCookies();
        } catch (Exception e) {
            return null;
        }
    }
}
