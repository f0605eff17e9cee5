/*
 * Runs a one-shot image pick: onCreate launches the system content picker, and onActivityResult
 * decodes the chosen image, cuts the largest centred square from it, scales that to
 * PROFILE_PIC_SIZE on each side and returns it. Every result path ends in finish(), so the screen
 * closes as soon as the picker returns.
 */
package com.jalsatec.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.InputStream;

/**
 * Lets the user pick an image and hands it back, cropped to a centred square of profile-picture
 * size, as the Bitmap extra "photo" with RESULT_OK; RESULT_CANCELED when nothing was picked.
 */
public class ImageCropActivity extends Activity {

    /**
     * Request code for the picker; onActivityResult does not compare it, since this screen starts
     * only this one request.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    private static final int PROFILE_PIC_SIZE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launch only on a fresh start: after recreation the earlier request is still pending, so
        // launching again would open a second picker.
        if (savedInstanceState == null) {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picked = null;
        // Any failure to open or decode leaves picked null, and that is reported below as a
        // cancel.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream input = getContentResolver().openInputStream(data.getData());
                picked = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (picked == null) {
            setResult(RESULT_CANCELED);
        } else {
            // Example: a 300x200 image gives side 200 and a crop starting at x 50, y 0; that
            // 200x200 square is then scaled to PROFILE_PIC_SIZE on each side.
            int side = Math.min(picked.getWidth(), picked.getHeight());
            Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2,
                    (picked.getHeight() - side) / 2, side, side);
            Intent result = new Intent();
            result.putExtra("photo", Bitmap.createScaledBitmap(square, PROFILE_PIC_SIZE, PROFILE_PIC_SIZE, true));
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
