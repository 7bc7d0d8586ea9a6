// Stand-in for the image cropper library's CropImageActivity (com.theartofdev.edmodo:android-image-cropper),
// which no registry serves here. It has no UI: onCreate crops, scales and saves the image as a JPEG
// in the cache folder, sets the result and finishes.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent options = getIntent();
        try {
            Uri source = options.getParcelableExtra(CropImage.EXTRA_SOURCE);
            Bitmap bitmap;
            BitmapFactory.Options decoded = new BitmapFactory.Options();
            InputStream in = getContentResolver().openInputStream(source);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, decoded);
            } finally {
                in.close();
            }
            // No MIME type means the data was not an image (Robolectric still returns a bitmap then).
            if (bitmap == null || decoded.outMimeType == null) throw new IOException("Cannot decode the image at " + source);

            if (options.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false)) {
                int x = options.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1);
                int y = options.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1);
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                // Largest centred rectangle with width:height = x:y.
                int cw = w, ch = (int) ((long) w * y / x);
                if (ch > h) {
                    ch = h;
                    cw = (int) ((long) h * x / y);
                }
                bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
            }

            int width = options.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0);
            int height = options.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0);
            if (width > 0 && height > 0) bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, options.getIntExtra(CropImage.EXTRA_QUALITY, 90), out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
