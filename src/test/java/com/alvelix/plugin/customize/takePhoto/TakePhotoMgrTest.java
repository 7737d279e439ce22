/*
 * Tests how the photo manager answers when a pick or shot brings no file. Each manager call starts
 * an activity for a result, and the test reads that request code from the shadow activity and
 * feeds back results by hand. Answers arrive through the event system as "id,text", and an empty
 * text means no file. UnityPlayer.currentActivity is set, and later cleared, to control which
 * activity the manager uses.
 */
package com.alvelix.plugin.customize.takePhoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.alvelix.plugin.system.EventSystem;
import com.unity3d.player.UnityPlayer;
import java.io.*;
import java.util.*;
import org.junit.*;
import android.app.Application;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TakePhotoMgrTest {
    final List<String> got = new ArrayList<>();
    final TakePhotoMgr mgr = TakePhotoMgr.getInstance();
    Activity activity;
    String dir;

    @Before
    public void setUp() {
        EventSystem.getInstance().addEventListener((id, text) -> got.add(id + "," + text));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Target folder under the cache directory; the manager is given a folder and a file name
        // for each call.
        dir = activity.getCacheDir() + "/shots";
    }

    /**
     * The request code of the manager's last started activity, so results go back under the code
     * it chose.
     */
    ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void canceledOrUnsavedPicksAnswerEmpty() {
        mgr.choicePicFromAlbum(dir, "c.jpg");
        mgr.onActivityResult(started().requestCode, Activity.RESULT_CANCELED, null);
        mgr.takePhoto(dir, "d.jpg");
        mgr.onActivityResult(started().requestCode, Activity.RESULT_OK, new Intent());
        // Request code 1 was not started by the manager in this test.
        mgr.onActivityResult(1, Activity.RESULT_OK, new Intent());
        UnityPlayer.currentActivity = null;
        mgr.takePhoto(dir, "e.jpg");
        // Four calls give three answers in all: 789 for the album pick, and 788 for photos, each
        // with empty text.
        assertEquals(List.of("789,", "788,", "788,"), got);
        assertFalse(new File(dir, "d.jpg").exists());
    }
}
