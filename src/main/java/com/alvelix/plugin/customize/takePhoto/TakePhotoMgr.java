/*
 * Takes a photo with the camera app or picks one from the gallery, then writes it to a file the
 * game names. start stores the target file and activity; the host must forward onActivityResult,
 * which copies the image there. The saved path, or "" on failure, goes to EventSystem with the
 * request code as the event id: 788 for camera, 789 for album. Only one request can be pending,
 * because a second call replaces the stored target.
 */
package com.alvelix.plugin.customize.takePhoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.alvelix.plugin.system.EventSystem;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoMgr {
    private static TakePhotoMgr instance;

    public static TakePhotoMgr getInstance() {
        if (instance == null) {
            instance = new TakePhotoMgr();
        }
        return instance;
    }

    /**
     * Kept from start so that save can reach the content resolver later.
     */
    private Activity activity;
    /**
     * Destination file shared between start and onActivityResult. The latest call overwrites it.
     */
    private File target;

    //拍照
    public void takePhoto(String path, String imageName) {
        // Request code 788 marks the camera. save reads a bitmap from the result extras for this
        // code.
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 788, path, imageName);
    }

    //从相册选图
    public void choicePicFromAlbum(String path, String imageName) {
        // Request code 789 marks the gallery. save copies the picked content Uri for this code.
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 789, path, imageName);
    }

    private void start(Intent intent, int requestCode, String path, String imageName) {
        target = new File(path, imageName);
        activity = UnityPlayer.currentActivity;
        try {
            // If no app can handle the intent, the game gets "" at once on the same event id.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            EventSystem.getInstance().onReceiveEvent(requestCode, "");
        }
    }

    //回传保存的路径
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left for other handlers.
        if (requestCode != 788 && requestCode != 789) return;
        String result = "";
        // Cancelling or getting no data leaves result as "", which still reports the request as
        // finished.
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                save(requestCode, data);
                result = target.getAbsolutePath();
            } catch (Exception e) {
                // Removes any half-written file so that a later success is not confused with old
                // bytes.
                target.delete();
            }
        }
        EventSystem.getInstance().onReceiveEvent(requestCode, result);
    }

    private void save(int requestCode, Intent data) throws IOException {
        // Creates missing folders so the output stream can open the file.
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            if (requestCode == 788) {
                // Without EXTRA_OUTPUT, the camera returns only a small thumbnail bitmap in the
                // "data" extra.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                boolean png = target.getName().toLowerCase().endsWith(".png");
                // The format follows the file name: "a.PNG" is saved as PNG, and any other name,
                // such as "a.jpg", as JPEG. Quality 100 applies to JPEG.
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        }
    }
}
