package com.miratra.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files of the app. The avatar picked or downloaded is stored here, and sign-up and
 * settings upload that file.
 */
public class MediaManager {

    /**
     * Writes the bitmap as a JPEG under the app's files folder and returns the file's path, or
     * null when it could not be written. Each call writes a new file, so a new avatar never keeps
     * the path of an old one.
     */
    public static String storeImage(Context context, Bitmap bitmap) {
        File file = new File(context.getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
