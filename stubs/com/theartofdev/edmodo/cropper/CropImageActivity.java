// Stand-in for the image cropper library's com.theartofdev.edmodo.cropper.CropImageActivity (not
// served): the crop screen started by CropImage.activity(uri).start(activity). A programmatic
// layout: the CropImageView (whole image selected until its window is dragged) and a "Crop"
// button; cropping saves a PNG into the cache folder and finishes with RESULT_OK and
// CropImage.getActivityResult(data).getUri() pointing at it (204 with the error on failure).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

public class CropImageActivity extends Activity
        implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    public CropImageView mCropImageView;
    private Uri mCropImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mCropImageView = new CropImageView(this);
        root.addView(mCropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> cropImage());
        root.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // A missing source leaves the screen empty; the library's activity would open its
        // pick-image chooser instead.
        mCropImageUri = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setOnCropImageCompleteListener(this);
        mCropImageView.setImageUriAsync(mCropImageUri);
    }

    /** Crops the selected rectangle and saves it; the activity then finishes with the result. */
    public void cropImage() {
        Uri outputUri;
        try {
            outputUri = Uri.fromFile(File.createTempFile("cropped", ".png", getCacheDir()));
        } catch (Exception e) {
            setResult(null, e, 1);
            return;
        }
        // The output is always PNG at quality 100; the library defaults to JPEG at quality 90
        // unless the builder sets other options.
        mCropImageView.saveCroppedImageAsync(outputUri, Bitmap.CompressFormat.PNG, 100, 0, 0,
                CropImageView.RequestSizeOptions.NONE);
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error != null) {
            setResult(null, error, 1);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        setResult(result.getUri(), result.getError(), result.getSampleSize());
    }

    protected void setResult(Uri uri, Exception error, int sampleSize) {
        int resultCode = error == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
        Intent intent = new Intent();
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(uri, error, sampleSize));
        setResult(resultCode, intent);
        finish();
    }
}
