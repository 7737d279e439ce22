package com.ralvodex.sdk.purchase.utils;

import static org.junit.Assert.*;

import android.app.Application;

import com.ralvodex.sdk.purchase.Rec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayServicesHelperTest {
    private final Rec rec = new Rec();

    private String fetchAdId(Application app) throws InterruptedException {
        PlayServicesHelper.fetchAdId(app, rec.as(PlayServicesHelper.AdIdListener.class));
        return rec.arg("onPlayAdIdRead", 1);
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
