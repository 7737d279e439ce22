/*
 * Sorts urls into image or video by a case-insensitive file extension at the very end.
 */
package net.garrimex.utils;

import java.util.regex.Pattern;

/** File kinds by the url's extension. */
public class RegexUtil {
    /**
     * matches() must cover the whole url, so "a.png?v=1" is not an image.
     */
    private static final Pattern IMAGE = Pattern.compile("(?i).*\\.(png|jpg|jpeg|gif)");
    private static final Pattern VIDEO = Pattern.compile("(?i).*\\.(mp4|3gp|mkv|webm)");

    public static boolean isImageFile(String url) {
        return IMAGE.matcher(url).matches();
    }

    public static boolean isVideoFile(String url) {
        return VIDEO.matcher(url).matches();
    }
}
