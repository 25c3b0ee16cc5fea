/*
 * Keeps a server's cookies in preferences: saveCookies stores each cookie's value under the
 * cookie's own name and adds that name to a string set under COOKIE_NAMES. getCookies rebuilds a
 * name-to-value map by walking that set. Cookie values share the key space of the preferences file
 * with every other value of the model.
 */
package net.caltano.conf;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.cookie.Cookie;

/**
 * A PrefModel that the server sets through its cookies: each cookie is kept as a value under its
 * own name, and the cookies are sent back with later requests.
 */
public class BaseCookieModel extends PrefModel {
    /**
     * Key of the string set that lists every cookie name saved since the last reset.
     */
    private static final String COOKIE_NAMES = "cookie_names";

    public BaseCookieModel(Context context, String name) {
        super(context, name);
    }

    public void addToStringSet(String key, String value) {
        Object stored = getValue(key);
        // A fresh set is filled and stored rather than adding to the stored one, so the set read
        // back from preferences is never changed in place; a missing or non-set value starts the
        // set empty.
        Set<String> set = new HashSet<>();
        if (stored instanceof Set) {
            for (Object item : (Set<?>) stored) {
                set.add(item.toString());
            }
        }
        set.add(value);
        setValue(key, set);
    }

    /**
     * Keeps each cookie of a response; the url is the one that answered.
     */
    public void saveCookies(List<Cookie> cookies, String url) {
        if (cookies == null) {
            return;
        }
        for (Cookie cookie : cookies) {
            setValue(cookie.getName(), cookie.getValue());
            // A name saved twice stays once in the set, since it is a set.
            addToStringSet(COOKIE_NAMES, cookie.getName());
        }
    }

    /**
     * The cookies kept so far, to send with a request to url.
     */
    public Map<String, String> getCookies(String url) {
        Map<String, String> cookies = new HashMap<>();
        Object names = getValue(COOKIE_NAMES);
        if (names instanceof Set) {
            for (Object name : (Set<?>) names) {
                Object value = getValue(name.toString());
                // A listed name whose value has since been removed is skipped, so the map holds
                // only names that still have a value.
                if (value != null) {
                    cookies.put(name.toString(), value.toString());
                }
            }
        }
        return cookies;
    }

    /**
     * Forgets every value, the server's cookies among them.
     */
    public void reset() {
        clear();
    }
}
