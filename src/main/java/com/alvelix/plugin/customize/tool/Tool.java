/*
 * Reads language and country codes from the JVM's default Locale, which follows the device setting
 * when the process starts.
 */
package com.alvelix.plugin.customize.tool;

import java.util.Locale;

public class Tool {
    private static Tool instance;

    public static Tool getInstance() {
        if (instance == null)
            instance = new Tool();
        return instance;
    }

    //语言代码 如 en
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    //国家代码 如 US
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    //用户语言 如 en-US, zh-Hans-CN
    public String getUserLanguage() {
        // BCP 47 tag, which includes a script subtag when the locale has one.
        return Locale.getDefault().toLanguageTag();
    }
}
