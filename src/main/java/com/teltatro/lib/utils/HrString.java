/*
 * Builds request text from a parameter map. parseToJSONString makes a JSON object string and
 * parseToQueryString makes a URL-encoded key=value string, and both return "" for a null map.
 * isEmpty treats null and whitespace-only text as empty.
 */
package com.teltatro.lib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HrString {
    //convert map to json string, skipping list values
    public static String parseToJSONString(Map<String, Object> param) {
        String pacString = "";
        if (param != null) {
            JSONObject pacData = new JSONObject();

            Set<Map.Entry<String, Object>> dataSet = param.entrySet();
            for (Map.Entry<String, Object> data : dataSet) {
                try {
                    // List values are left out of the JSON. A JSONException on one entry is logged
                    // and that entry skipped, while the rest are still written.
                    if (!(data.getValue() instanceof List<?>)) {
                        pacData.put(data.getKey(), data.getValue());
                    }
                } catch (JSONException e) {
                    HrDebug.e("HRString parseToJSONString", e);
                }
            }
            pacString = pacData.toString();
        }
        return pacString;
    }

    public static String parseToQueryString(Map<String, Object> param) {
        String queryString = "";
        if (param != null) {
            int n = 0;
            Set<Map.Entry<String, Object>> dataSet = param.entrySet();
            for (Map.Entry<String, Object> data : dataSet) {
                n++;
                queryString += data.getKey() + "=" + encodeValue(data.getValue());
                // The counter avoids a trailing '&'. For a map holding a=1 and b="x y", the result
                // is "a=1&b=x+y", in the map's iteration order. Keys are not encoded.
                queryString += (n == param.size()) ? "" : "&";
            }
        }
        return queryString;
    }

    private static String encodeValue(Object value) {
        // A null value gives an empty string, so that pair becomes "key=".
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value.toString();
        }
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() <= 0;
    }
}
