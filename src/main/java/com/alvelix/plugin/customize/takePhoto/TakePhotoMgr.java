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
    public static final int TAKE_PHOTO = 788;
    public static final int CHOICE_PIC = 789;

    private static TakePhotoMgr instance;

    public static TakePhotoMgr getInstance() {
        if (instance == null) {
            instance = new TakePhotoMgr();
        }
        return instance;
    }

    private Activity activity;
    private File target;

    // 788: camera; the photo is saved as path/imageName
    public void takePhoto(String path, String imageName) {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO, path, imageName);
    }

    // 789: a picture from the gallery, saved as path/imageName
    public void choicePicFromAlbum(String path, String imageName) {
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CHOICE_PIC, path, imageName);
    }

    private void start(Intent intent, int requestCode, String path, String imageName) {
        target = new File(path, imageName);
        activity = UnityPlayer.currentActivity;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            EventSystem.getInstance().onReceiveEvent(requestCode, "");
        }
    }

    // Answers the id with the saved file's path, "" when canceled or not saved
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TAKE_PHOTO && requestCode != CHOICE_PIC) return;
        String result = "";
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                save(requestCode, data);
                result = target.getAbsolutePath();
            } catch (Exception e) {
                target.delete();
            }
        }
        EventSystem.getInstance().onReceiveEvent(requestCode, result);
    }

    private void save(int requestCode, Intent data) throws IOException {
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            if (requestCode == TAKE_PHOTO) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                boolean png = target.getName().toLowerCase().endsWith(".png");
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        }
    }
}
