package com.ralvodex.sdk.purchase.utils;

import static org.junit.Assert.*;

import android.app.Application;

import com.ralvodex.sdk.purchase.Rec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayServicesHelperTest {
    private static String fetchAdId(Application app) throws InterruptedException {
        String[] id = {"none yet"};
        PlayServicesHelper.fetchAdId(app, adId -> id[0] = adId);
        for (int i = 0; i < 250 && "none yet".equals(id[0]); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return id[0];
    }

    @Test
    public void playServicesAndTheAdIdNeedThePlayServicesPackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(PlayServicesHelper.isPlayServicesAvailable(app));
        assertNull(fetchAdId(app));
        Rec.install("com.google.android.gms");
        assertTrue(PlayServicesHelper.isPlayServicesAvailable(app));
        String id = fetchAdId(app);
        assertEquals(36, id.length());
        assertEquals(id, fetchAdId(app));
    }
}
