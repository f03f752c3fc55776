/*
 * Adjusts bitmaps for display in three ways: it turns an image upright from the EXIF orientation
 * of its source file, shrinks it to fit a square bound while keeping its aspect ratio, or squeezes
 * it to a fixed square and rotates it. The orientation lookup recognises only the 90, 180 and 270
 * degree rotation tags and falls back to 0 for every other value or when reading the file fails.
 * Apart from the case where no shrinking is needed, each transform builds a new Bitmap through
 * Bitmap.createBitmap or createScaledBitmap with filtering on.
 */
package com.miratra.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public static final int IDEABOOK_ASPECT_RATIO = 850;

    /**
     * Largest allowed side in pixels for keepProfileAspectRatio1, and the size of both output
     * sides in rotate.
     */
    public static final int PROFILE_ASPECT_RATIO = 200;

    /**
     * Rotates by the file's EXIF angle, and createBitmap places the result inside new bounds, so a
     * 90-degree turn of a 400x300 bitmap yields a 300x400 one.
     */
    public static Bitmap getRotatedBitmap(Bitmap bitmap, String mediaPath) {
        Matrix matrix = new Matrix();
        matrix.postRotate(getImageOrientation(mediaPath));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Flipped or transposed orientations are not matched and give 0, as does a file that
     * ExifInterface cannot read.
     */
    private static int getImageOrientation(String mediaPath){
        int rotate = 0;
        try {

            File imageFile = new File(mediaPath);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Uses the same tag-to-degrees mapping as getImageOrientation, but reads the EXIF data from an
     * open stream instead of a path.
     */
    private static int getImageOrientationNew(InputStream isbuff){
        int rotate = 0;
        try {

            ExifInterface exif = new ExifInterface(isbuff);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Scales the same way as keepAspectRatio, with the bound fixed at PROFILE_ASPECT_RATIO.
     */
    public static Bitmap keepProfileAspectRatio1(Bitmap bm) {
        if (bm.getWidth() <= PROFILE_ASPECT_RATIO && bm.getHeight() <= PROFILE_ASPECT_RATIO)
            return bm;
        int originalWidth = bm.getWidth();
        int originalHeight = bm.getHeight();
        float pixelValue;
        float widthValue = (float)originalWidth / PROFILE_ASPECT_RATIO;
        float heightValue = (float)originalHeight / PROFILE_ASPECT_RATIO;
        if (widthValue < heightValue) {
            pixelValue = heightValue;
        } else {
            pixelValue = widthValue;
        }
        return Bitmap.createScaledBitmap(bm, (int)((float)originalWidth/pixelValue), (int)((float)originalHeight/pixelValue), true);
    }

    /**
     * The parameter hides the class constant of the same name. An image already within the bound
     * is returned as the same instance, so nothing is ever upscaled. Otherwise both sides are
     * divided by the larger of width/bound and height/bound. With bound 200, a 1000x500 image
     * gives factors 5.0 and 2.5 and becomes 200x100, and a 300x100 image becomes 200x66 after
     * truncation.
     */
    public static Bitmap keepAspectRatio(Bitmap bm, int PROFILE_ASPECT_RATIO) {
        Log.e("keepAspectRatio", "width: " + bm.getWidth() + ", height: " + bm.getHeight());
        if (bm.getWidth() <= PROFILE_ASPECT_RATIO && bm.getHeight() <= PROFILE_ASPECT_RATIO)
            return bm;
        int originalWidth = bm.getWidth();
        int originalHeight = bm.getHeight();
        float pixelValue;
        float widthValue = (float)originalWidth / PROFILE_ASPECT_RATIO;
        float heightValue = (float)originalHeight / PROFILE_ASPECT_RATIO;
        if (widthValue < heightValue) {
            pixelValue = heightValue;
        } else {
            pixelValue = widthValue;
        }
        return Bitmap.createScaledBitmap(bm, (int)((float)originalWidth/pixelValue), (int)((float)originalHeight/pixelValue), true);
    }

    /**
     * Scales each axis separately to PROFILE_ASPECT_RATIO, so the aspect ratio is not kept: a
     * 400x200 image gets factors 0.5 and 1.0 and becomes 200x200 before the rotation is applied.
     */
    public static Bitmap rotate(Bitmap source, float angle) {
        int width = source.getWidth();
        int height = source.getHeight();

        int newWidth = PROFILE_ASPECT_RATIO;
        int newHeight = PROFILE_ASPECT_RATIO;

        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // rotate the Bitmap
        matrix.postRotate(angle);
        // recreate the new Bitmap
        return Bitmap.createBitmap(source, 0, 0, width, height,
                matrix, true);
    }

    private void rotateBitmap(InputStream imageStream) {
        try {
            new ExifInterface(imageStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
