/*
 * Turns a string map into a URL-encoded form body joined with ampersands, in the map's iteration
 * order.
 */
package com.valdebex.datarecovery.util.sin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class SignForInster {
    /**
     * The form body key=value&... in the map's order, values URL-encoded.
     */
    public static String maptobody(Map<String, String> map) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // '&' goes only between pairs, so {a=1, b="x y"} gives a=1&b=x+y with no leading or
            // trailing separator.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return body.toString();
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty one, e.g. "key="; keys are appended without encoding.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
