/*
 * Parses strings into numbers, maps and hex without throwing. Bad input gives a default value.
 */
package com.alvelix.plugin.utility;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ParseUtils {
    private static final Random random = new Random();
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static boolean isBlankString(String str) {
        // Whitespace-only text such as "  " counts as blank.
        return str == null || str.trim().isEmpty();
    }

    public static int parseInt(String str) {
        return parseInt(str, 0);
    }

    public static int parseInt(String str, int defValue) {
        try {
            // A null string throws inside the try and returns the default. " 42 " gives 42 and
            // "4.2" gives the default.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static float parseFloat(String str, float defValue) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static double parseDouble(String str, double defValue) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    //json中取字符串，不存在时为""
    public static String getStrFromJson(JSONObject json, String key) {
        // isNull covers both a missing key and a JSON null, so neither becomes the text "null".
        if (json == null || key == null || json.isNull(key)) return "";
        return json.optString(key, "");
    }

    //"k=v&k2=v2" 解析为map
    public static Map<String, String> parseParams(String params) {
        Map<String, String> map = new HashMap<>();
        if (isBlankString(params)) return map;
        // "a=1&=x&b" gives {a=1}: pairs with no key or no "=" are skipped. A repeated key keeps
        // its last value, and "k=a=b" maps k to "a=b".
        for (String pair : params.split("&")) {
            int index = pair.indexOf('=');
            if (index <= 0) continue;
            map.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
        }
        return map;
    }

    //[min, max] 内的随机整数
    public static int getRandom(int min, int max) {
        // A reversed or equal range returns min. getRandom(3, 5) draws nextInt(3), 0 to 2, giving
        // 3 to 5.
        if (max <= min) return min;
        return min + random.nextInt(max - min + 1);
    }

    //字符串(UTF-8)转16进制
    public static String str2HexStr(String str) {
        if (str == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
            // Each UTF-8 byte becomes two uppercase digits, and the mask handles negative bytes:
            // "A" gives "41" and "é" gives "C3A9".
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    //16进制转字符串(UTF-8)，格式错误时为""
    public static String hexStr2Str(String hexStr) {
        // Odd lengths cannot form whole bytes and give "".
        if (hexStr == null || hexStr.length() % 2 != 0) return "";
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hexStr.charAt(2 * i), 16);
            int low = Character.digit(hexStr.charAt(2 * i + 1), 16);
            // One non-hex character makes the whole result "", not a partial string.
            if (high < 0 || low < 0) return "";
            bytes[i] = (byte) ((high << 4) | low);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
