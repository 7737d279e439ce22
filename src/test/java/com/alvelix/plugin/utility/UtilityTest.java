package com.alvelix.plugin.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;


import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private Activity act;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first context it saw; each test has new data dirs
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        Utility.init(act);
    }

    private Intent started() {
        Intent intent = shadowOf(act).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(act.getPackageManager()).installPackage(info);
    }

    @Test
    public void infoAndPackage() {
        assertEquals("https://privacy.example/match3d/terms.html", Utility.getInfoString("PRODUCT_TERMS"));
        assertEquals("", Utility.getInfoString("NO_SUCH_KEY"));
        assertTrue(Utility.isShowUMP());
        assertEquals("1.0", Utility.getGameVersion());
        assertEquals("1", Utility.getVersionCode());
        assertEquals("com.match3d.triple.sort.puzzle", Utility.getPackageName(act));
        assertTrue(Utility.checkAppInstalled(act, act.getPackageName()));
        assertFalse(Utility.checkAppInstalled(act, "com.other.app"));
        assertFalse(Utility.isGooglePlayEnable(act));
        install("com.google.android.gms");
        assertTrue(Utility.isGooglePlayEnable(act));
    }

    @Test
    public void shareTexts() throws Exception {
        Utility.shareInternal(act, "hi", null, "https://u.example");
        Intent share = started();
        assertEquals("hi https://u.example", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", share.getType());

        File img = new File(act.getFilesDir(), "shot.png");
        assertTrue(img.createNewFile());
        Utility.twShare(act, "tw", img.getPath());
        Intent tw = started();
        assertEquals("com.twitter.android", tw.getPackage());
        Uri uri = tw.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.match3d.triple.sort.puzzle.fileprovider/files/shot.png", uri.toString());
    }

    @Test
    public void rateMailAndUrls() throws Exception {
        Utility.rate(act);
        assertEquals("market://details?id=com.match3d.triple.sort.puzzle", started().getDataString());
        Utility.rateInGame(act);
        assertEquals("com.android.vending", started().getPackage());

        Utility.sendEmail(act, "", "", "t", "x");
        Intent mail = started();
        assertEquals("support@match3d.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertNull(mail.getStringArrayExtra(Intent.EXTRA_CC));
        File log = new File(act.getCacheDir(), "log.txt");
        assertTrue(log.createNewFile());
        Utility.sendEmailByAccessory(act, "a@b.example", "c@b.example", "t", "x", log.getPath());
        mail = started();
        assertEquals("c@b.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        Utility.openUrl(act, "https://u.example", "");
        assertEquals("https://u.example", started().getDataString());
        Utility.openUrl(act, "", "com.other.app");
        assertEquals("market://details?id=com.other.app", started().getDataString());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void pad() {
        assertTrue(Utility.isPad());
    }

    @Test
    public void adFlagsPersist() {
        assertFalse(SPUtils.getInstance().isRemoveAds());
        assertTrue(SPUtils.getInstance().isLoadAds());
        SPUtils.getInstance().setRemoveAds(true);
        SPUtils.getInstance().setLoadAds(false);
        assertTrue(SPUtils.getInstance().isRemoveAds());
        assertFalse(SPUtils.getInstance().isLoadAds());
    }
}
