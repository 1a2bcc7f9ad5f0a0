package com.belnevio.android.teltatro.util.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Splits a URL into its address (the part before the first "?") and its query parameters, and
 * puts it back together.
 * <p>
 * Keys are matched without regard to case ("sAct", "sact" and "SACT" are one key), so a value
 * can be read or removed under any spelling. A key keeps the spelling and the place it first had;
 * new keys go to the end. Values are kept as they are given: nothing is encoded or decoded except
 * by {@link #getUtf8Value(String)}.
 */
public class UrlParse {

    /** The part before the "?", e.g. "http://host/softs.ashx" */
    private String mUrl = "";

    /** Lower-case key to parameter, in the order the keys were first added */
    private LinkedHashMap<String, Param> mParams = new LinkedHashMap<String, Param>();

    private static class Param {
        String key;
        String value;

        Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public UrlParse() {
    }

    public UrlParse(String url) {
        iniUrl(url);
    }

    /**
     * Starts over from a whole URL: the part before the first "?" becomes the address and the
     * "key=value" pairs after it (split on "&") become the parameters. A pair without "=" gets an
     * empty value; empty pairs are skipped; a key seen twice keeps its first place and its last
     * value. A null URL counts as "".
     */
    public void iniUrl(String url) {
        mUrl = "";
        mParams.clear();
        if (url == null) {
            return;
        }
        int index = url.indexOf('?');
        if (index < 0) {
            mUrl = url;
        } else {
            mUrl = url.substring(0, index);
            putQuery(url.substring(index + 1));
        }
    }

    /**
     * Adds a path part to the address, with exactly one "/" between it and what is already there.
     * Anything after a "?" in the part is read as parameters, as in {@link #iniUrl(String)}.
     * 
     * @return this
     */
    public UrlParse appendRegion(String region) {
        if (region == null || region.length() == 0) {
            return this;
        }
        int index = region.indexOf('?');
        if (index >= 0) {
            putQuery(region.substring(index + 1));
            region = region.substring(0, index);
        }
        if (region.length() == 0) {
            return this;
        }
        boolean endSlash = mUrl.endsWith("/");
        boolean startSlash = region.startsWith("/");
        if (endSlash && startSlash) {
            mUrl = mUrl + region.substring(1);
        } else if (endSlash || startSlash || mUrl.length() == 0) {
            mUrl = mUrl + region;
        } else {
            mUrl = mUrl + "/" + region;
        }
        return this;
    }

    /**
     * Puts the address of another URL in place of this one's and puts that URL's parameters
     * over these (see {@link #putValue(String, String)}); the other parameters stay.
     */
    public void replaceUrl(String url) {
        UrlParse other = new UrlParse(url);
        mUrl = other.mUrl;
        for (Param param : other.mParams.values()) {
            putValue(param.key, param.value);
        }
    }

    /**
     * Sets a parameter. An existing key (in any case) gets the new value in its place and keeps
     * its spelling; a new key is added at the end. A null value is written as "key=".
     */
    public void putValue(String key, String value) {
        String lower = key.toLowerCase(Locale.ENGLISH);
        Param param = mParams.get(lower);
        if (param == null) {
            mParams.put(lower, new Param(key, value));
        } else {
            param.value = value;
        }
    }

    public void putValue(String key, int value) {
        putValue(key, String.valueOf(value));
    }

    /**
     * @return the value as it stands in the URL, or null when the key is absent
     */
    public String getValue(String key) {
        Param param = mParams.get(key.toLowerCase(Locale.ENGLISH));
        return param == null ? null : param.value;
    }

    /**
     * @return the value URL-decoded as UTF-8 ("+" becomes a space), null when the key is absent,
     *         or the value as it stands when it is not valid %-encoding
     */
    public String getUtf8Value(String key) {
        String value = getValue(key);
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * @return the value as an int, or defValue when the key is absent or not a number
     */
    public int getInteger(String key, int defValue) {
        String value = getValue(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public boolean containsKey(String key) {
        return mParams.containsKey(key.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Removes the key (in any case); nothing happens when it is absent.
     */
    public void removeValue(String key) {
        mParams.remove(key.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Removes the key (in any case) if it is there.
     */
    public void optRemoveValue(String key) {
        removeValue(key);
    }

    /**
     * @return the parameters as "k1=v1&k2=v2" in their order, without "?"; "" when there are none
     */
    public String getUrlParam() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Param> entry : mParams.entrySet()) {
            Param param = entry.getValue();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(param.key).append('=');
            if (param.value != null) {
                sb.append(param.value);
            }
        }
        return sb.toString();
    }

    /**
     * The URL as it now stands, parameters included: it is the same as {@link #toString()}
     * (callers use it for cache keys and for opening the URL outside the app).
     */
    public String toStringWithoutParam() {
        return toString();
    }

    /**
     * The URL as it now stands: the address, then "?" and the parameters when there are any.
     */
    @Override
    public String toString() {
        String param = getUrlParam();
        if (param.length() == 0) {
            return mUrl;
        }
        return mUrl + "?" + param;
    }

    /** Reads "k=v&k=v" into the parameters */
    private void putQuery(String query) {
        if (query.length() == 0) {
            return;
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            if (pair.length() == 0) {
                continue;
            }
            int index = pair.indexOf('=');
            if (index < 0) {
                putValue(pair, "");
            } else if (index > 0) {
                putValue(pair.substring(0, index), pair.substring(index + 1));
            }
        }
    }
}
