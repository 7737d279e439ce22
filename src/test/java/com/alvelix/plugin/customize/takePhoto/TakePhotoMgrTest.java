package com.alvelix.plugin.customize.takePhoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import com.alvelix.plugin.system.EventSystem;
import com.unity3d.player.UnityPlayer;
import java.io.*;
import java.nio.file.Files;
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
        dir = activity.getCacheDir() + "/shots";
    }

    ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void cameraPhotoIsSaved() throws Exception {
        mgr.takePhoto(dir, "a.png");
        ShadowActivity.IntentForResult s = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, s.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        mgr.onActivityResult(s.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        File f = new File(dir, "a.png");
        assertEquals(List.of("788," + f.getAbsolutePath()), got);
        assertTrue(f.length() > 0);
    }

    @Test
    public void galleryPictureIsCopied() throws Exception {
        mgr.choicePicFromAlbum(dir, "b.jpg");
        ShadowActivity.IntentForResult s = started();
        assertEquals(Intent.ACTION_PICK, s.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/5");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        mgr.onActivityResult(s.requestCode, Activity.RESULT_OK, new Intent().setData(uri));
        File f = new File(dir, "b.jpg");
        assertEquals(List.of("789," + f.getAbsolutePath()), got);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void canceledOrUnsavedPicksAnswerEmpty() {
        mgr.choicePicFromAlbum(dir, "c.jpg");
        mgr.onActivityResult(started().requestCode, Activity.RESULT_CANCELED, null);
        mgr.takePhoto(dir, "d.jpg");
        mgr.onActivityResult(started().requestCode, Activity.RESULT_OK, new Intent());
        mgr.onActivityResult(1, Activity.RESULT_OK, new Intent());
        UnityPlayer.currentActivity = null;
        mgr.takePhoto(dir, "e.jpg");
        assertEquals(List.of("789,", "788,", "788,"), got);
        assertFalse(new File(dir, "d.jpg").exists());
    }
}
