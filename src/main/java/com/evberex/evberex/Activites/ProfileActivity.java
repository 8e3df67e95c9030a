/*
 * Shows and edits the signed-in user's profile. onCreate fills the fields from PrefrenceManager
 * and wires up a change-password dialog, the update button, the profile-image picker and some
 * looping decorative animations. Pressing update checks the names and email, puts the button into
 * its progress state and runs UpdateProfile. UpdateProfile is an AsyncTask that builds a JSON
 * payload, including a Base64 JPEG of the stored image URI, and sends it through
 * GetResponseFromServer. Picking an image goes through the chooser, an optional storage permission
 * and an oval 1:1 crop; the cropped URI is saved to preferences so the next upload reads it.
 */
package com.evberex.evberex.Activites;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dd.CircularProgressButton;
import com.meg7.widget.CircleImageView;
import com.evberex.evberex.GetResponseFromServer;
import com.evberex.evberex.R;
import com.evberex.evberex.Utilities.PrefrenceManager;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends AppCompatActivity {
    String TAG = "PROFILE_ACTIVITY";
    PrefrenceManager prefrenceManager;
    CircularProgressButton btn_update;
    private Toolbar toolbar;
    UpdateProfile updateProfile;
    CircleImageView img_profile;
    /**
     * Set by the update click handler just before the task starts, then read by UpdateProfile in
     * doInBackground and onPostExecute. The password therefore reaches the task through this
     * field, not through its constructor.
     */
    String password;
    /**
     * Holds the picked image URI while the storage permission request is pending, and later the
     * URI of the cropped result.
     */
    Uri mCropImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up before logUser so the user identity it records is attached to the
        // initialised kit.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_profile);
        prefrenceManager = new PrefrenceManager(this);
        logUser();
        // On API 17 and above, where setLayoutDirection exists, a left-to-right decor view is
        // switched to right-to-left for the whole screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow();
        }

        Log.e("Invitation code",prefrenceManager.getInvitationCode().toString());
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        final EditText etv_firstname = findViewById(R.id.editText_firstname);
        final EditText etv_lastname = findViewById(R.id.editText_lastname);
        final EditText etv_email = findViewById(R.id.editText_email);
        final EditText etv_mobile = findViewById(R.id.editText_mobile);
        // The password is a TextView, not an EditText, so its text changes only through the dialog
        // opened by clicking it.
        final TextView etv_password = findViewById(R.id.editText_password);
        etv_firstname.setText(prefrenceManager.getFirstName());
        etv_lastname.setText(prefrenceManager.getLastName());
        etv_email.setText(prefrenceManager.getEmail());
        etv_mobile.setText(prefrenceManager.getMobile());
        // Whatever this view shows is what the update button later sends as "pass" and stores
        // after a successful reply.
        etv_password.setText(prefrenceManager.getPassword());

        etv_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //================ Dialog Change Password ===========================
                final Dialog dialog_edit_password = new Dialog(ProfileActivity.this);
                dialog_edit_password.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_edit_password.setContentView(R.layout.custom_change_password_dialog);
                ImageButton img_btn_close = dialog_edit_password.findViewById(R.id.close);
                img_btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_edit_password.dismiss();
                    }
                });
                final EditText tv_current_password = dialog_edit_password.findViewById(R.id.editText_current_Password);
                final EditText tv_new_password = dialog_edit_password.findViewById(R.id.editText_New_Password);
                final EditText tv_confirm_password = dialog_edit_password.findViewById(R.id.editText_New_Password_Confirm);
                final CircularProgressButton btn_edit_password = dialog_edit_password.findViewById(R.id.button_edit_password);
                btn_edit_password.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Old errors are cleared first so that only the first failing check below
                        // shows a message.
                        tv_current_password.setError(null);
                        tv_new_password.setError(null);
                        tv_confirm_password.setError(null);
                        Animation shake = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.shake_anim);
                        // Progress 0 means idle; in any other state a tap only resets the button.
                        if (btn_edit_password.getProgress() == 0) {
                            // Checks run in this order: empty current, empty new, empty confirm,
                            // current differs from the stored password, then new equals confirm.
                            // For example, a correct current password with new "abc" and confirm
                            // "abd" reaches the last branch and flags the confirm field.
                            if (tv_current_password.getText().toString().length() <= 0) {
                                tv_current_password.setError("رمز فعلی را وارد کنید.");
                                tv_current_password.startAnimation(shake);
                            } else if (tv_new_password.getText().toString().length() <= 0) {
                                tv_new_password.setError("رمز جدید را وارد کنید.");
                                tv_new_password.startAnimation(shake);
                            } else if (tv_confirm_password.getText().toString().length() <= 0) {
                                tv_confirm_password.setError(" تایید رمز را وارد کنید.");
                                tv_confirm_password.startAnimation(shake);
                            } else if (!prefrenceManager.getPassword().equals(tv_current_password.getText().toString())) {
                                tv_current_password.setError("رمز فعلی صحیح نمیباشد.");
                                tv_current_password.startAnimation(shake);
                            } else if (tv_new_password.getText().toString().equals(tv_confirm_password.getText().toString())) {
                                btn_edit_password.setProgress(0);
                                etv_password.setText(tv_new_password.getText().toString());
                                dialog_edit_password.dismiss();
                            } else if (!tv_new_password.getText().toString().equals(tv_confirm_password.getText().toString())) {
                                tv_confirm_password.setError(" تایید رمز صحیح نمیباشد.");
                                tv_confirm_password.startAnimation(shake);
                            }
                        } else {
                            btn_edit_password.setProgress(0);
                        }
                    }
                });
                // The dialog can't be cancelled by back or an outside touch; only the close button
                // or a successful check dismisses it.
                dialog_edit_password.setCancelable(false);
                dialog_edit_password.show();

            }
        });
        //=================================================================


        btn_update = findViewById(R.id.button_update);
        // Indeterminate mode makes setProgress(50) show a spinner instead of a half-filled bar.
        btn_update.setIndeterminateProgressMode(true);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etv_firstname.setError(null);
                etv_lastname.setError(null);
                etv_email.setError(null);

                Animation shake = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.shake_anim);
                // A tap while the button is not idle just resets it to 0 and sends nothing; this
                // does not cancel a running task.
                if (btn_update.getProgress() == 0) {
                    String first_name = etv_firstname.getText().toString();
                    String last_name = etv_lastname.getText().toString();
                    String email = etv_email.getText().toString();
                    String mobile = etv_mobile.getText().toString();
                    // Stored in the field, not a local, because UpdateProfile reads it later on
                    // the background thread.
                    password = etv_password.getText().toString();

                    // Only the first name, last name and email must be non-empty; mobile is sent
                    // as typed.
                    if (etv_firstname.getText().toString().length() <= 0) {
                        etv_firstname.setError("نام خود را وارد کنید.");
                        etv_firstname.startAnimation(shake);
                    } else if (etv_lastname.getText().toString().length() <= 0) {
                        etv_lastname.setError("نام خانوادگی خود را وارد کنید.");
                        etv_lastname.startAnimation(shake);
                    } else if (etv_email.getText().toString().length() <= 0) {
                        etv_email.setError("ایمیل خود را وارد کنید.");
                        etv_email.startAnimation(shake);
                    } else if (btn_update.getProgress() == 0) {
                        // Progress 50 marks the request as in flight. onPostExecute sets it back
                        // to 0 for result codes 1, -1, -2 and -3.
                        btn_update.setProgress(50);
                        updateProfile = new UpdateProfile(first_name, last_name, email, mobile);
                        updateProfile.execute();
                    } else {
                        btn_update.setProgress(0);
                    }
                } else {
                    btn_update.setProgress(0);
                }
            }
        });

        //---------------------------------------------------------------
        //--------- save data and sent to server for profile info
        //=================================================================


        ////============   Profile Image ====================
        img_profile = findViewById(R.id.imageView_Profile_img);
        img_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the library's image chooser; the choice comes back in onActivityResult
                // with PICK_IMAGE_CHOOSER_REQUEST_CODE.
                CropImage.startPickImageActivity(ProfileActivity.this);
            }
        });


        // Image source priority: a non-empty remote URL is loaded with Picasso, falling back to
        // the placeholder on error. Otherwise an empty local URI shows the placeholder, and any
        // other local URI is shown directly.
        if (!prefrenceManager.getProfileImageURL().equals("")) {
            Picasso.with(getApplicationContext()).load(prefrenceManager.getProfileImageURL())
                    .placeholder(R.mipmap.profile_image_placeholder_man)
                    .error(R.mipmap.profile_image_placeholder_man)
                    .into(img_profile);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            img_profile.setColorFilter(filter);


        } else if (prefrenceManager.getProfileImageURI().equals("")) {
            img_profile.setImageResource(R.mipmap.profile_image_placeholder_man);
        } else {
            img_profile.setImageURI(Uri.parse(prefrenceManager.getProfileImageURI()));
        }


        // Saturation 0 turns the image greyscale. Applying it after every branch makes the
        // placeholder and a local image grey as well.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        img_profile.setColorFilter(filter);
        //    ==========================================================================

        //-----------    Car on wheel Animation --------------------------
        ImageView img_car_on_circle = findViewById(R.id.imageView_taxi_on_circle);
        // Rotates about the view's own centre (0.5, 0.5 relative to itself), one full turn every
        // 20 seconds, forever. The linear interpolator keeps the speed even.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(20000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        img_car_on_circle.setAnimation(rotate);

        //----------------------------------------------------------------
        //---------------- The Clouds Animation ----------------------------------
        ImageView img_cloud = findViewById(R.id.imageView_cloud);
        // Each cloud slides horizontally without end. This one covers 1200 px in 60 s (20 px/s),
        // cloud 1 covers 1800 px in 80 s (22.5 px/s) and cloud 2 covers 2400 px in 100 s (24
        // px/s). Their differing speeds and start offsets keep them out of step.
        TranslateAnimation translateAnimation = new TranslateAnimation(-100f, 1100f, 0f, 0f);
        translateAnimation.setDuration(60000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new LinearInterpolator());
        img_cloud.setAnimation(translateAnimation);
        //------------------ cloud 1 ---------------------------------------
        ImageView img_cloud1 = findViewById(R.id.imageView_cloud1);
        TranslateAnimation translateAnimation1 = new TranslateAnimation(-500f, 1300f, 0f, 0f);
        translateAnimation1.setDuration(80000);
        translateAnimation1.setRepeatCount(Animation.INFINITE);
        translateAnimation1.setFillAfter(true);
        translateAnimation1.setInterpolator(new LinearInterpolator());
        img_cloud1.setAnimation(translateAnimation1);
        //------------------- cloud 2 --------------------------------------------
        ImageView img_cloud2 = findViewById(R.id.imageView_cloud2);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(-900f, 1500f, 0f, 0f);
        translateAnimation2.setDuration(100000);
        translateAnimation2.setRepeatCount(Animation.INFINITE);
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setInterpolator(new LinearInterpolator());
        img_cloud2.setAnimation(translateAnimation2);

        //========================================================
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view inflated in
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Used as the retry action after a failed reply. It cancels the previous task and starts a new
     * one with the same values; the password is read again from the field.
     */
    public void repeatUpdateProfile(String first_name, String last_name, String email, String mobile) {
        if (!updateProfile.equals(null)) {
            updateProfile.cancel(true);
            updateProfile = null;

        }
        updateProfile = new UpdateProfile(first_name, last_name, email, mobile);
        updateProfile.execute();
    }
    //----------------------------

    private void logUser() {
        // Tags crash reports with the profile id, email and full name from preferences.
        Crashlytics.setUserIdentifier(String.valueOf(prefrenceManager.getProfileID()));
        Crashlytics.setUserEmail(prefrenceManager.getEmail());
        Crashlytics.setUserName(prefrenceManager.getFirstName() + " " + prefrenceManager.getLastName());
    }


    //===================================
    private class UpdateProfile extends AsyncTask<Void, Void, String> {
        /**
         * The invitation code is read only so it can be written back unchanged by saveProfileInfo
         * after a successful update.
         */
        private String session_id, confirm_code, invitation_code, img_Base64;
        private String first_name, last_name, email, mobile;
        /**
         * Server method name passed to GetResponseFromServer.getResponse.
         */
        private String method_name = "updateProfileInfo";
        private String result;
        private String param_json;
        private int profile_id;

        public UpdateProfile(String first_name, String last_name, String email, String mobile) {
            this.first_name = first_name;
            this.last_name = last_name;
            this.email = email;
            this.mobile = mobile;
            confirm_code = prefrenceManager.getConfirmCode();
            profile_id = prefrenceManager.getProfileID();
            invitation_code = prefrenceManager.getInvitationCode();
            session_id = prefrenceManager.getSessionID();

            // The stored image URI is decoded at full size, compressed to JPEG at quality 100 and
            // Base64-encoded with DEFAULT flags, which insert line breaks. If opening, decoding or
            // compressing throws, the literal text "null" is sent as the image.
            try {
                Bitmap bm = getBitmapFromUri(ProfileActivity.this, Uri.parse(prefrenceManager.getProfileImageURI()));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
                byte[] byteArrayImage = baos.toByteArray();
                img_Base64 = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            } catch (Exception e) {
                img_Base64 = "null";
            }
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute");
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "doInBackground");

            try {
                JSONObject json_object = new JSONObject();
                // Names are trimmed and URL-encoded as UTF-8; email and mobile go in unchanged.
                // For example, " Mary Ann " becomes "Mary+Ann", since URLEncoder turns spaces into
                // "+".
                json_object.put("id", profile_id);
                json_object.put("session_id", session_id);
                json_object.put("code", confirm_code);
                json_object.put("first_name", URLEncoder.encode(first_name.trim(), "utf-8"));
                json_object.put("last_name", URLEncoder.encode(last_name.trim(), "utf-8"));
                json_object.put("email", email);
                json_object.put("mobile", mobile);
                // Read from the activity's field, which the click handler set before starting the
                // task.
                json_object.put("pass", password);
                json_object.put("image", img_Base64);
                param_json = json_object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The blocking server call runs off the UI thread; its string is handed to
            // onPostExecute.
            result = GetResponseFromServer.getResponse(method_name, param_json);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG + " : Result of update profile ", result);
            try {
                // The reply must be JSON with result_code and result_msg. Any exception while
                // reading it lands in the catch block, which offers a retry.
                final JSONObject result_object = new JSONObject(result);
                int result_code = result_object.getInt("result_code");
                // Only code 1 saves the new values and the password to preferences. Codes -1, -2
                // and -3 only show the server message in a dialog that can't be cancelled. Any
                // other code shows nothing and leaves the button as it is.
                if (result_code == 1) {
                    btn_update.setProgress(0);
                    // Uses the values captured when the task was built, not the current contents
                    // of the fields.
                    prefrenceManager.saveProfileInfo(profile_id, first_name, last_name, email, mobile, invitation_code);
                    prefrenceManager.setPassword(password);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    });
                    // The dialog has an empty title; the server's result_msg is the only text
                    // shown.
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.show();

                }

                if (result_code == -1) {
                    btn_update.setProgress(0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();
                }

                if (result_code == -2) {
                    btn_update.setProgress(0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();

                }
                if (result_code == -3) {
                    btn_update.setProgress(0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                        }
                    });
                    builder.setTitle("");
                    builder.setMessage(result_object.getString("result_msg"));
                    builder.setCancelable(false);
                    builder.show();

                }


            } catch (Exception e) {
                e.printStackTrace();

                Log.e(TAG + " : Exeption on UpdateProfile onPostExecute", e.toString());
                // The retry Runnable replays this task's first name, last name, email and mobile
                // through repeatUpdateProfile.
                GetResponseFromServer.showConnectionError(ProfileActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatUpdateProfile(first_name, last_name, email, mobile);
                    }
                });
            }

        }
    }

    //    ----------image pick and crop ----------
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pick and crop results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                Uri imageUri = CropImage.getPickImageResultUri(this, data);
                // The library reports whether reading this URI needs the storage permission. If it
                // does, the URI waits in mCropImageUri, and request code 201 links the user's
                // answer to onRequestPermissionsResult.
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    mCropImageUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                } else {
                    startCropImageActivity(imageUri);
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {

                    mCropImageUri = result.getUri();
                    Log.e("result URI : ", mCropImageUri.toString());
                    // Clearing the image first makes the ImageView reload even when the cropped
                    // file has the same URI as before, since ImageView skips a URI equal to the
                    // current one.
                    img_profile.setImageURI(null);
                    img_profile.setImageURI(mCropImageUri);
                    // Only saved locally here; the image reaches the server when the next
                    // UpdateProfile constructor reads this URI.
                    prefrenceManager.setProfileImageURI(mCropImageUri.toString());
                    // The new image gets the same greyscale filter as the images set in onCreate.
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    img_profile.setColorFilter(filter);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }

            }

        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // 201 is the request code passed to requestPermissions in onActivityResult.
        if (requestCode == 201) {
            // A single permission is requested, so only the first grant result is checked. The
            // crop starts only if a picked URI is still waiting.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // The crop frame is locked to a 1:1 square with an oval overlay and a border in the
        // primary colour. The result returns with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setFixAspectRatio(true)
                .setAspectRatio(1, 1)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setBorderLineColor(getResources().getColor(R.color.colorPrimary))
                .start(this);
    }


    /**
     * Opens a read-only descriptor through the ContentResolver, decodes the whole bitmap with no
     * downsampling and closes the descriptor. decodeFileDescriptor returns null for data it can't
     * decode, and an IOException from opening propagates to the caller.
     */
    private static Bitmap getBitmapFromUri(@NonNull Context context, @NonNull Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                context.getContentResolver().openFileDescriptor(uri, "r");
        assert parcelFileDescriptor != null;
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

}
