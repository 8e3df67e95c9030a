/*
 * Stand-in for Android-Image-Cropper (not served here). It picks an image through the system's
 * chooser and crops it with CropImageActivity: the largest centred area of the asked aspect
 * ratio, in the asked shape, saved as a file whose Uri comes back in the result.
 */
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class CropImage {
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 2200;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 2201;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 2202;
    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_SHAPE = "crop_shape";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_RESULT = "crop_result";
    static final String EXTRA_ERROR = "crop_error";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static void startPickImageActivity(Activity activity) {
        // Only a content picker is offered here; the library's chooser also lists camera apps.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    public static Uri getPickImageResultUri(Context context, Intent data) {
        // With no data this gives null, where the library gives the Uri of a camera capture.
        return data == null ? null : data.getData();
    }

    /** From Android 6 on, reading a picked image needs READ_EXTERNAL_STORAGE, asked for at run time. */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        // The uri is ignored here; the library asks for the permission only when it cannot open
        // the uri without it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static class ActivityBuilder {
        private final Intent intent;

        ActivityBuilder(Uri source) {
            intent = new Intent().putExtra(EXTRA_SOURCE, source);
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            intent.putExtra(EXTRA_SHAPE, shape.name());
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            intent.putExtra(EXTRA_ASPECT_X, x).putExtra(EXTRA_ASPECT_Y, y);
            return this;
        }

        /**
         * Ignored, as is setBorderLineColor: with no crop window in this stub, an asked ratio is
         * always kept.
         */
        public ActivityBuilder setFixAspectRatio(boolean fix) {
            return this;
        }

        public ActivityBuilder setBorderLineColor(int color) {
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
