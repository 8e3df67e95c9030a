/*
 * Loads the user's profile from the server on creation and fills the form from it. The user can
 * then change name, email, national code, gender, Persian-calendar birth date and avatar. A new
 * avatar comes from the gallery or camera and passes through a square crop. On submit it is
 * compressed and uploaded before the profile fields are sent; without a new image, only the
 * profile edit is sent. The loaded profile object is shared state: the dialogs write gender and
 * birth date into it, and the edit task reads them back together with hasImage. Each network step
 * runs in its own AsyncTask with a progress dialog and a ConnectionManager retry hook.
 */
package com.evberex.evberex.modules.settings;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.jksiezni.permissive.PermissionsGrantedListener;
import com.github.jksiezni.permissive.PermissionsRefusedListener;
import com.github.jksiezni.permissive.Permissive;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.lib.calendar.CivilDate;
import com.evberex.evberex.lib.calendar.DateConverter;
import com.evberex.evberex.lib.calendar.PersianDate;
import com.evberex.evberex.model.ProfileResponse;
import com.evberex.evberex.model.SimpleResponse;
import com.evberex.evberex.model.UploadImageResponse;
import com.evberex.evberex.utils.IOHelper;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.utils.RealPathUtil;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.DatePickerDialog;
import com.evberex.evberex.widgets.IranSansEditText;
import com.evberex.evberex.widgets.IranSansTextView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

	private ProfileResponse profile;
	private ProfileManager profileManager;

	private CircularImageView imgAvatar;

	private IranSansEditText edtFirstName, edtLastName, edtEmail, edtNatCode;
	private IranSansTextView txtGender, txtBirthDate;

	/**
	 * These request codes let onActivityResult tell apart the older picker, the document picker
	 * and the camera.
	 */
	private final int INTENT_GALLERY = 1, INTENT_GALLERY_KITKAT = 2, INTENT_CAMERA = 3;
	private RequestOptions avatarRequestOptions;

	/**
	 * Sent to the server as the avatar flag. It is 1 when the loaded profile has an image or an
	 * upload has just succeeded, and 0 when there is no image or the user removed it.
	 */
	private int hasImage;

	/**
	 * croppedImagePath is the crop output waiting for submit, lastTakenImagePath is the file the
	 * camera writes into, and compressedImagePath is the file actually uploaded.
	 */
	private String croppedImagePath, lastTakenImagePath, compressedImagePath;

	private void pickFromGallery() {
		new Permissive.Request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.whenPermissionsGranted(new PermissionsGrantedListener() {
					@Override
					public void onPermissionsGranted(String[] permissions) {
						// Below KitKat the ACTION_PICK chooser is used; from KitKat on,
						// ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE is used. Each has its own
						// request code.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_PICK);
							startActivityForResult(Intent.createChooser(intent, getString(R.string.pic_select)), INTENT_GALLERY);
						} else {
							Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, INTENT_GALLERY_KITKAT);
						}
					}
				})
				.whenPermissionsRefused(new PermissionsRefusedListener() {
					@Override
					public void onPermissionsRefused(String[] permissions) {
						Toast.makeText(getBaseContext(), getString(R.string.storage_permission_denied), Toast.LENGTH_SHORT).show();
					}
				})
				.execute(EditProfileActivity.this);
	}

	private void setupView() {
		imgAvatar = findViewById(R.id.edit_profile_img_avatar);
		edtFirstName = findViewById(R.id.edit_profile_edt_fname);
		edtLastName = findViewById(R.id.edit_profile_edt_lname);
		edtEmail = findViewById(R.id.edit_profile_edt_email);
		edtNatCode = findViewById(R.id.edit_profile_edt_nat_code);
		txtBirthDate = findViewById(R.id.edit_profile_txt_birth_date);
		txtGender = findViewById(R.id.edit_profile_txt_gender);

		imgAvatar.setOnClickListener(this);
		txtBirthDate.setOnClickListener(this);
		txtGender.setOnClickListener(this);
		findViewById(R.id.edit_profile_txt_back).setOnClickListener(this);
		findViewById(R.id.edit_profile_btn_submit).setOnClickListener(this);
	}

	private void takeNewImage() {
		new Permissive.Request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.whenPermissionsGranted(new PermissionsGrantedListener() {
					@Override
					public void onPermissionsGranted(String[] permissions) {
						Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

						// The camera writes into a timestamped file created beforehand in the temp
						// directory. Its path is remembered because the camera result is handled
						// through this stored path rather than through the returned intent.
						File file = new File(IOHelper.TEMP_EXTERNAL_DIRECTORY + System.currentTimeMillis() + ".jpg");
						file.getParentFile().mkdirs();
						try {
							// A failure to create the file is only logged, and the camera intent
							// is still sent with the file's Uri.
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}

						lastTakenImagePath = file.getAbsolutePath();
						cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(cameraIntent, INTENT_CAMERA);
					}
				})
				.whenPermissionsRefused(new PermissionsRefusedListener() {
					@Override
					public void onPermissionsRefused(String[] permissions) {
						Toast.makeText(getBaseContext(), getString(R.string.storage_permission_denied), Toast.LENGTH_SHORT).show();
					}
				})
				.execute(EditProfileActivity.this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// For the older picker code only a returned intent is required; for the KitKat code,
		// RESULT_OK is also required.
		if (requestCode == INTENT_GALLERY || (requestCode == INTENT_GALLERY_KITKAT && resultCode == RESULT_OK)) {
			if (intent != null) {
				// The picked content Uri is turned into a file path so the cropper can get a file
				// Uri. The 1:1 aspect ratio makes the avatar square.
				final String imagePath = RealPathUtil.getRealPath(this, intent.getData());

				CropImage.activity(Uri.fromFile(new File(imagePath)))
						.setCropShape(CropImageView.CropShape.RECTANGLE)
						.setAspectRatio(1, 1)
						.start(this);
			}
		} else if (requestCode == INTENT_CAMERA && resultCode == RESULT_OK) {
			// Crops the file named before the camera started; onCreate restores this path if the
			// activity was recreated in the meantime.
			CropImage.activity(Uri.fromFile((new File(lastTakenImagePath))))
					.setCropShape(CropImageView.CropShape.RECTANGLE)
					.setAspectRatio(1, 1)
					.start(this);
		} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// The crop result is only previewed here. Nothing is uploaded until submit.
				final Uri resultUri = CropImage.getActivityResult(intent).getUri();
				croppedImagePath = resultUri.getPath();

				Glide.with(getBaseContext())
						.load(croppedImagePath)
						.apply(avatarRequestOptions)
						.into(imgAvatar);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.edit_profile_txt_back:
				onBackPressed();
				break;

			case R.id.edit_profile_img_avatar:
				boolean canRemoveAvatar = false;

				// Remove is offered when the server profile has an image or when a newly cropped
				// image is waiting.
				if ((profile.getImage() != null && profile.getImage().length() > 0)
						|| (croppedImagePath != null && croppedImagePath.length() > 0)) {
					canRemoveAvatar = true;
				}

				new AvatarDialog(EditProfileActivity.this, canRemoveAvatar) {
					@Override
					public void onSelected(int selection) {
						switch (selection) {
							case R.id.avatar_btn_gallery:
								pickFromGallery();
								break;

							case R.id.avatar_btn_camera:
								takeNewImage();
								break;

							case R.id.avatar_btn_remove:
								// Removal happens only locally: the flag, the profile image and
								// any waiting crop are cleared, and the view is reloaded from an
								// empty source. The server learns of it only when the edit task
								// sends hasImage 0.
								hasImage = 0;
								profile.setImage(null);
								croppedImagePath = null;

								Glide.with(getBaseContext())
										.load("")
										.apply(avatarRequestOptions)
										.into(imgAvatar);
								break;
						}
					}
				}.show();
				break;

			case R.id.edit_profile_txt_gender:
				new GenderDialog(EditProfileActivity.this) {
					@Override
					public void onGenderSelected(String genderName, int sex) {
						// The sex code is stored in the profile for the edit task, and the
						// dialog's label is shown.
						profile.setSex(sex);
						txtGender.setText(genderName);
					}
				}.show();
				break;

			case R.id.edit_profile_txt_birth_date:
				// The picker opens on today's date converted to the Persian calendar, not on the
				// saved birth date.
				PersianDate date = DateConverter.civilToPersian(new CivilDate(Calendar.getInstance()));

				new DatePickerDialog(EditProfileActivity.this, getString(R.string.birthday), date.getYear(), date.getMonth(), date.getDayOfMonth()) {
					@Override
					public void onDateSet(int year, int month, int day) {
						CivilDate civilDate = DateConverter.persianToCivil(new PersianDate(year, month, day));

						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, civilDate.getYear());
						// Calendar months are zero-based, so civil month 3 becomes Calendar.MONTH
						// 2.
						calendar.set(Calendar.MONTH, civilDate.getMonth() - 1);
						calendar.set(Calendar.DAY_OF_MONTH, civilDate.getDayOfMonth());
						// Hour and minute are zeroed, but seconds and milliseconds keep the values
						// of the moment getInstance was called.
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);

						profile.setBirth_date(calendar.getTimeInMillis());

						// Shows the Persian date exactly as picked, without zero padding, for
						// example 1370/5/9.
						txtBirthDate.setText(year + "/" + month + "/" + day);
					}
				}.show();
				break;

			case R.id.edit_profile_btn_submit:
				final String email = edtEmail.getText().toString();

				// An empty email is allowed; any other value must match Android's email pattern.
				boolean emailIsValid = (edtEmail.length() == 0 || (edtEmail.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches()));

				if (emailIsValid) {
					// With a waiting crop, the profile edit is sent only after the upload. Without
					// one, it is sent at once.
					if (croppedImagePath != null && croppedImagePath.length() > 0) {
						final File imageFile = new File(croppedImagePath);

						// The crop is compressed to JPEG within 512x512 pixels and the size limit
						// of 300 before upload.
						Luban.compress(getBaseContext(), imageFile)
								.putGear(Luban.CUSTOM_GEAR)
								.setCompressFormat(Bitmap.CompressFormat.JPEG)
								.setMaxSize(300)
								.setMaxWidth(512)
								.setMaxHeight(512)
								.launch(new OnCompressListener() {
									@Override
									public void onStart() {

									}

									@Override
									public void onSuccess(File file) {
										// The chain continues in UploadImageTask, which starts
										// EditProfileTask once it succeeds.
										compressedImagePath = file.getAbsolutePath();

										new UploadImageTask().execute();
									}

									@Override
									public void onError(Throwable e) {
										// Without a compressed copy the cropped image itself is uploaded.
										compressedImagePath = croppedImagePath;
										new UploadImageTask().execute();
									}
								});
					} else {
						new EditProfileTask().execute();
					}
				} else {
					Toast.makeText(EditProfileActivity.this, getString(R.string.entered_email_is_wrong), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/** The camera app may outlive this activity; its output file is needed on return. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate.
		outState.putString("lastTakenImagePath", lastTakenImagePath);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		// Restores the camera output path if the activity was recreated while the camera was open.
		if (savedInstanceState != null) lastTakenImagePath = savedInstanceState.getString("lastTakenImagePath");

		profileManager = new ProfileManager(EditProfileActivity.this);

		// These Glide options are shared by every avatar load: a 256x256 resize, the user
		// placeholder and no animation.
		avatarRequestOptions = new RequestOptions()
				.override(256, 256)
				.placeholder(R.drawable.user_placeholder)
				.dontAnimate();

		setupView();

		// The profile is set only in this task's onPostExecute, so the avatar, gender, birth-date
		// and submit handlers depend on the task having finished.
		GetProfileTask getProfileTask = new GetProfileTask();
		getProfileTask.execute();
	}

	private class GetProfileTask extends AsyncTask<Object, Object, ProfileResponse> {

		private WebServices webServices;
		private CircularProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new CircularProgressDialog(EditProfileActivity.this);
			progressDialog.show();

			webServices = new WebServices();

			new ConnectionManager(webServices, EditProfileActivity.this, this) {
				@Override
				public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, final CustomDialog customDialog) {
					if (!isFinishing()) {
						progressDialog.dismiss();
						customDialog.show();
					}
				}

				@Override
				public void onRetrySelected() {
					GetProfileTask getProfileTask = new GetProfileTask();
					getProfileTask.execute();
				}

				@Override
				public void onExitSelected() {
					// Unlike the other tasks here, choosing exit after a failed load closes the
					// activity.
					EditProfileActivity.this.finish();
				}
			};
		}

		@Override
		protected ProfileResponse doInBackground(Object... objects) {
			return webServices.getProfile();
		}

		@Override
		protected void onPostExecute(ProfileResponse profileResponse) {
			super.onPostExecute(profileResponse);

			// This becomes the shared object that the dialogs update and the upload and edit tasks
			// read.
			profile = profileResponse;

			// hasImage is set to 1 only for a non-null, non-empty image link.
			hasImage = 0;
			if (profileResponse.getImage() != null) {
				if (profileResponse.getImage().length() > 0) {
					hasImage = 1;
				}
			}

			Glide.with(getBaseContext())
					.load(profileResponse.getImage())
					.apply(avatarRequestOptions)
					.into(imgAvatar);

			edtFirstName.setText(profileResponse.getFirst_name());
			// Places the cursor at the end of the prefilled first name.
			edtFirstName.setSelection(edtFirstName.length());
			edtLastName.setText(profileResponse.getLast_name());
			edtEmail.setText(profileResponse.getEmail());
			edtNatCode.setText(profileResponse.getNational_code());

			// A birth date of 0 or less counts as unset, and the text keeps its layout value.
			if (profileResponse.getBirth_date() > 0) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(profileResponse.getBirth_date());

				PersianDate persianDate = DateConverter.civilToPersian(new CivilDate(calendar));
				txtBirthDate.setText(persianDate.getYear() + "/" + persianDate.getMonth() + "/" + persianDate.getDayOfMonth());
			}

			// Code 1 shows man and code 2 shows woman; any other value leaves the gender text
			// unchanged.
			if (profileResponse.getSex() == 1) {
				txtGender.setText(getString(R.string.man));
			} else if (profileResponse.getSex() == 2) {
				txtGender.setText(getString(R.string.woman));
			}

			progressDialog.dismiss();
		}
	}

	private class UploadImageTask extends AsyncTask<Object, Object, UploadImageResponse> {

		private WebServices webServices;
		private CircularProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new CircularProgressDialog(EditProfileActivity.this);
			progressDialog.show();

			webServices = new WebServices();

			new ConnectionManager(webServices, EditProfileActivity.this, this) {
				@Override
				public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, final CustomDialog customDialog) {
					if (!isFinishing()) {
						progressDialog.dismiss();
						customDialog.show();
					}
				}

				@Override
				public void onRetrySelected() {
					UploadImageTask uploadImageTask = new UploadImageTask();
					uploadImageTask.execute();
				}

				@Override
				public void onExitSelected() {

				}
			};
		}

		@Override
		protected UploadImageResponse doInBackground(Object... objects) {
			// Uploads to the link held by the profile, sending the compressed file, or the cropped
			// one if compression failed.
			return webServices.uploadImage(profile.getLink(), compressedImagePath);
		}

		@Override
		protected void onPostExecute(UploadImageResponse uploadImageResponse) {
			super.onPostExecute(uploadImageResponse);

			// Marks the profile as having an image and caches the returned link locally before
			// starting the edit request.
			hasImage = 1;
			profileManager.saveAvatar(uploadImageResponse.getImage_link());

			progressDialog.dismiss();

			// Starting the edit from here keeps the order upload first, fields second.
			EditProfileTask editProfileTask = new EditProfileTask();
			editProfileTask.execute();
		}
	}

	private class EditProfileTask extends AsyncTask<Object, Object, SimpleResponse> {

		private WebServices webServices;
		private CircularProgressDialog progressDialog;

		private String firstName, lastName, email, natCode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new CircularProgressDialog(EditProfileActivity.this);
			progressDialog.show();

			// The form text is read on the UI thread here, so doInBackground only works with these
			// copies.
			firstName = edtFirstName.getText().toString();
			lastName = edtLastName.getText().toString();
			email = edtEmail.getText().toString();
			natCode = edtNatCode.getText().toString();

			webServices = new WebServices();

			new ConnectionManager(webServices, EditProfileActivity.this, this) {
				@Override
				public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, final CustomDialog customDialog) {
					if (!isFinishing()) {
						progressDialog.dismiss();
						customDialog.show();
					}
				}

				@Override
				public void onRetrySelected() {
					EditProfileTask editProfileTask = new EditProfileTask();
					editProfileTask.execute();
				}

				@Override
				public void onExitSelected() {

				}
			};
		}

		@Override
		protected SimpleResponse doInBackground(Object... objects) {
			// Birth date and sex come from the profile object that the dialogs update, not from
			// the text views.
			return webServices.editProfile(firstName, lastName, email, natCode, profile.getBirth_date(), profile.getSex(), hasImage);
		}

		@Override
		protected void onPostExecute(SimpleResponse simpleResponse) {
			super.onPostExecute(simpleResponse);

			// Only name and email are cached locally. The server's result message is shown, and
			// the caller receives RESULT_OK before the activity finishes.
			profileManager.saveFirstName(firstName);
			profileManager.saveLastName(lastName);
			profileManager.saveEmail(email);

			progressDialog.dismiss();
			Toast.makeText(EditProfileActivity.this, simpleResponse.getResult_msg(), Toast.LENGTH_SHORT).show();

			setResult(RESULT_OK);
			finish();
		}
	}

}
