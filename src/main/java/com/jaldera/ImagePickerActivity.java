/*
 * Opens the cropping screen as soon as the activity starts and hands the cropped image back to the
 * caller. A successful crop is decoded from the returned file, kept in the static mBitmap and
 * photoPath fields, and returned as the "destination" extra. Cancellation, a failed crop or an
 * undecodable file finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.jaldera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miratra.utils.BitmapUtils;
import com.miratra.utils.MediaManager;
import com.jaldera.app.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class ImagePickerActivity extends AppCompatActivity {

    /**
     * These fields are static, so other screens can read the last picked image and its stored path
     * after this activity finishes; each successful crop overwrites them.
     */
    public static Bitmap mBitmap;
    public static String photoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera);
        // Rectangular crop with guidelines, asking the library for a 400 by 400 output.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("My Crop")
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setRequestedSize(400, 400)
                .start(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onActivityResult", "onActivityResult = true");
        Log.e("onActivityResult", "resultCode = " + resultCode);

        // Only success and the crop-error code get through; any other result, such as a cancel,
        // finishes at once.
        if (resultCode != RESULT_OK && resultCode != CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            finish();
            return;
        }

        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {

                    Bitmap bitmap = BitmapFactory.decodeFile(result.getUri().getPath());
                    if (bitmap != null) {
                        // mBitmap holds the aspect-ratio-adjusted copy, while storeImage writes
                        // the decoded bitmap, and the path it returns is what gets sent back.
                        mBitmap = BitmapUtils.keepAspectRatio(bitmap, BitmapUtils.IDEABOOK_ASPECT_RATIO);
                        photoPath = MediaManager.storeImage(this, bitmap);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("destination", photoPath);
                        setResult(RESULT_OK, returnIntent);
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();

                }
                finish();
                break;
        }
    }


}
