/*
 * Static helpers that let the game reach Android: string resources looked up by name, package and
 * version info, store, share and mail intents, clipboard, vibration and screen measurements. Most
 * launches go through start, which turns a missing handler or a denied launch into false so that
 * callers can chain fallbacks with ||. context() prefers the Activity passed to init and otherwise
 * uses the application instance. startCdCount and stopCdCount time an external action and report
 * through EventSystem whether the player stayed away long enough.
 */
package com.alvelix.plugin.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.system.EventSystem;
import com.ralvodex.sdk.purchase.utils.PlayServicesHelper;

import java.io.File;

public class Utility {
    private static final String PKG_FACEBOOK = "com.facebook.katana";
    private static final String PKG_TWITTER = "com.twitter.android";
    private static final String PKG_MARKET = "com.android.vending";

    /**
     * Set by init and null until then. It serves as the preferred context, and it is the only
     * source for the multi-window check.
     */
    private static Activity activity;

    //冷却计时：外部操作开始的时刻和所需时长
    private static int cdId = 0;
    /**
     * Required absence in milliseconds. It is compared against elapsedRealtime, which ignores
     * wall-clock changes and keeps counting through deep sleep.
     */
    private static long cdTime = 0;
    /**
     * Start instant taken from elapsedRealtime. A cdId of 0 means no count is running.
     */
    private static long cdStart = 0;

    public static void init(Activity act) {
        activity = act;
    }

    /**
     * The application fallback lets clipboard, vibration and screen queries work before init is
     * called.
     */
    private static Context context() {
        return activity != null ? activity : DexApplication.instance;
    }

    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. Failures return
     * false instead of throwing.
     */
    private static boolean start(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /**
     * Pinning a package makes the launch fail when that app is absent, which is what lets the
     * social helpers fall through to an unpinned view of the same URL.
     */
    private static Intent view(String url, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (pkg != null) intent.setPackage(pkg);
        return intent;
    }

    /**
     * Returns null for blank paths, paths that are missing or not regular files, and paths outside
     * the FileProvider roots, where getUriForFile throws IllegalArgumentException. The provider
     * authority must be declared as the package name plus ".fileprovider".
     */
    private static Uri fileUri(Context ctx, String path) {
        if (ParseUtils.isBlankString(path) || !new File(path).isFile()) return null;
        try {
            return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", new File(path));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /////////////////// 信息 ///////////////////
    //res/values/strings.xml 中按名字取配置，不存在时为""
    public static String getInfoString(String key) {
        // Reads through the application instance rather than context(), so it gives "" until that
        // instance exists.
        Context ctx = DexApplication.instance;
        if (ctx == null || ParseUtils.isBlankString(key)) return "";
        // getIdentifier returns 0 when no string of that name exists, and that maps to "".
        int id = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
        return id == 0 ? "" : ctx.getString(id);
    }

    public static boolean isDebug(Context ctx) {
        // Reads the FLAG_DEBUGGABLE bit of the manifest flags; a null context counts as not
        // debuggable.
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isShowUMP() {
        // Only the text "true", in any letter case, enables this. A missing resource yields "" and
        // therefore false.
        return "true".equalsIgnoreCase(getInfoString("STRING_SHOW_UMP"));
    }

    public static boolean isGooglePlayEnable(Context ctx) {
        return PlayServicesHelper.isPlayServicesAvailable(ctx);
    }

    public static long getNowTimeTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Null when the package manager cannot find this app's own package. Both version getters turn
     * that null into "".
     */
    private static PackageInfo packageInfo() {
        Context ctx = DexApplication.instance;
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getGameVersion() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionCode() {
        PackageInfo info = packageInfo();
        if (info == null) return "";
        // From API 28 (P) the long version code is read; older releases only offer the int field.
        return String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode);
    }

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static boolean checkAppInstalled(Context ctx, String pkg) {
        // A blank name is answered false without asking the package manager.
        if (ParseUtils.isBlankString(pkg)) return false;
        try {
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /////////////////// 冷却奖励 ///////////////////
    //开始计时外部操作(关注、分享、评分)
    public static void startCdCount(int id, long millis) {
        // A new call overwrites any running count, so only the latest id is ever reported.
        cdId = id;
        cdTime = millis;
        cdStart = SystemClock.elapsedRealtime();
    }

    //回到游戏(onResume)：离开足够久才算完成
    public static void stopCdCount() {
        // A resume with no pending action sends nothing. cdId is cleared before reporting so that
        // each start is reported at most once. Example: startCdCount(5, 10000) followed by a
        // resume 12000 ms later sends id 5 with "true"; a resume after 8000 ms sends "false".
        if (cdId == 0) return;
        int id = cdId;
        cdId = 0;
        boolean done = SystemClock.elapsedRealtime() - cdStart >= cdTime;
        EventSystem.getInstance().onReceiveEvent(id, done ? "true" : "false");
    }

    /////////////////// 社交 ///////////////////
    public static boolean fbLike(Activity act) {
        String url = getInfoString("PRODUCT_FBURL");
        if (ParseUtils.isBlankString(url)) return false;
        // First tries the app's in-app web-view deep link, pinned to its package. If that cannot
        // start, it opens the raw URL with any handler. Returns false when the URL resource is
        // blank or neither launch works.
        return start(act, view("fb://facewebmodal/f?href=" + url, PKG_FACEBOOK)) || start(act, view(url, null));
    }

    public static boolean twLike(Activity act) {
        String url = getInfoString("PRODUCT_TWURL");
        if (ParseUtils.isBlankString(url)) return false;
        // Same two-step pattern: the pinned app first, then any handler for the URL.
        return start(act, view(url, PKG_TWITTER)) || start(act, view(url, null));
    }

    private static Intent sendIntent(Context ctx, String text, String img) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        Uri uri = fileUri(ctx, img);
        if (uri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        return intent;
    }

    //系统分享：文字+链接，img为本地图片路径
    public static void shareInternal(Activity act, String text, String img, String url) {
        String content = text == null ? "" : text;
        // Example: text "Hi" with url "u" gives "Hi u". Empty text gives just "u", and a blank url
        // leaves the text unchanged.
        if (!ParseUtils.isBlankString(url)) content = content.isEmpty() ? url : content + " " + url;
        // The chooser with a null title always shows the app picker instead of reusing a default
        // app.
        start(act, Intent.createChooser(sendIntent(act, content, img), null));
    }

    public static void twShare(Activity act, String text, String img) {
        Intent intent = sendIntent(act, text, img);
        intent.setPackage(PKG_TWITTER);
        // If the pinned app is missing, a web intent is opened instead, and that fallback carries
        // only the text, not the image.
        if (!start(act, intent))
            start(act, view("https://twitter.com/intent/tweet?text=" + Uri.encode(text == null ? "" : text), null));
    }

    //商店评分
    public static void rate(Activity act) {
        String pkg = act.getPackageName();
        // The market: scheme needs a store app. Without one, the https store page opens in a
        // browser.
        if (!start(act, view("market://details?id=" + pkg, null)))
            start(act, view("https://play.google.com/store/apps/details?id=" + pkg, null));
    }

    //直接在Google Play中打开评分页
    public static void rateInGame(Activity act) {
        // The request is pinned to the store package. If that fails, rate() retries unpinned and
        // then over https.
        if (!start(act, view("market://details?id=" + act.getPackageName(), PKG_MARKET)))
            rate(act);
    }

    private static void putMail(Intent intent, String email, String copyTo, String title, String text) {
        // A blank recipient falls back to the PRODUCT_EMAIL string resource, which may itself be
        // "".
        String to = ParseUtils.isBlankString(email) ? getInfoString("PRODUCT_EMAIL") : email;
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        if (!ParseUtils.isBlankString(copyTo)) intent.putExtra(Intent.EXTRA_CC, new String[]{copyTo});
        intent.putExtra(Intent.EXTRA_SUBJECT, title == null ? "" : title);
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
    }

    public static void sendEmail(Activity act, String email, String copyTo, String title, String text) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps. The addresses
        // travel in extras because the URI carries none.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        putMail(intent, email, copyTo, title, text);
        start(act, Intent.createChooser(intent, null));
    }

    //带附件(本地文件路径)的邮件
    public static void sendEmailByAccessory(Activity act, String email, String copyTo, String title, String text, String accessory) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // ACTION_SEND cannot filter by scheme, so the message/rfc822 type steers the chooser
        // toward mail apps. An attachment that is missing or not shareable is dropped without
        // notice.
        intent.setType("message/rfc822");
        putMail(intent, email, copyTo, title, text);
        Uri uri = fileUri(act, accessory);
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        start(act, Intent.createChooser(intent, null));
    }

    //打开链接；给了包名则打开该应用，未安装时打开链接或它的商店页
    public static void openUrl(Activity act, String url, String packageName) {
        if (!ParseUtils.isBlankString(packageName)) {
            Intent launch = act.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null && start(act, launch)) return;
            if (ParseUtils.isBlankString(url)) url = "market://details?id=" + packageName;
        }
        if (!ParseUtils.isBlankString(url))
            start(act, view(url, null));
    }

    /////////////////// 设备 ///////////////////
    public static void setClipboardText(String text) {
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // A null text is stored as "", so the clipboard is emptied rather than left unchanged.
        cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
    }

    public static String getClipboardText() {
        Context ctx = context();
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        // Returns "" when the clipboard is empty or has no items. Only the first item is read.
        if (clip == null || clip.getItemCount() == 0) return "";
        // coerceToText also turns URI and intent items into text, so the result is not limited to
        // plain-text clips.
        CharSequence text = clip.getItemAt(0).coerceToText(ctx);
        return text == null ? "" : text.toString();
    }

    private static Vibrator vibrator() {
        return (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void vibrate(int millis) {
        Vibrator v = vibrator();
        // Durations of zero or less, and a missing vibrator service, are ignored.
        if (v == null || millis <= 0) return;
        // VibrationEffect exists from API 26 (O). Older releases use the millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            v.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            v.vibrate(millis);
    }

    //设备能否振动
    public static boolean isShake() {
        Vibrator v = vibrator();
        return v != null && v.hasVibrator();
    }

    public static float getScreenDensity(Activity act) {
        return act.getResources().getDisplayMetrics().density;
    }

    public static int getScreenHeight(Activity act) {
        return act.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPad() {
        // Masks out the size bits of screenLayout. LARGE and XLARGE both count as a pad.
        int size = context().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean getMultiWindowStyle() {
        // Needs the Activity from init, because multi-window mode exists only from API 24 (N).
        // Without init this is always false.
        return activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
    }

    public static int getStatusBarHeight() {
        Context ctx = context();
        // Reads the platform dimen by name and returns 0 when no such resource exists.
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : ctx.getResources().getDimensionPixelSize(id);
    }

    //当前显示的导航栏高度(隐藏时为0)
    public static int getNavigationBarRealHeight(Activity act) {
        Rect rect = new Rect();
        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        DisplayMetrics real = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        // Real display height minus the bottom of the visible frame; the two match when the bar is
        // hidden. Example: real height 2400 and visible bottom 2274 give 126. Any negative result
        // is clamped to 0.
        return Math.max(0, real.heightPixels - rect.bottom);
    }
}
