/*
 * Shows a dialog with gallery, camera and optional remove buttons. onCreate inflates the layout
 * and wires the listeners. The gallery, camera and remove buttons each pass their view id to the
 * subclass through onSelected and then close the dialog, while the dismiss area only closes it.
 * The constructor flag decides whether the remove button and its divider are made visible.
 */
package com.evberex.evberex.modules.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.evberex.R;
import com.evberex.evberex.widgets.IranSansButton;

/**
 * Dialog which allows user to upload a new avatar or to delete
 * existing one.
 */
abstract class AvatarDialog extends Dialog implements View.OnClickListener {

	private boolean enableRemoveButton;

	AvatarDialog(Activity activity, boolean enableRemoveButton) {
		super(activity, R.style.TransparentDialogTheme);
		this.enableRemoveButton = enableRemoveButton;
	}

	private void setupView() {
		final IranSansButton btnRemove = findViewById(R.id.avatar_btn_remove);
		// When the flag is false, no listener is attached, so the remove button never reaches
		// onSelected.
		if (enableRemoveButton) {
			btnRemove.setVisibility(View.VISIBLE);
			findViewById(R.id.avatar_fl_divider).setVisibility(View.VISIBLE);
			btnRemove.setOnClickListener(this);
		}

		findViewById(R.id.avatar_btn_gallery).setOnClickListener(this);
		findViewById(R.id.avatar_btn_camera).setOnClickListener(this);
		findViewById(R.id.avatar_ll_dismiss).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.avatar_ll_dismiss:
				dismiss();
				break;

			case R.id.avatar_btn_gallery:
				onSelected(view.getId());
				dismiss();
				break;

			case R.id.avatar_btn_camera:
				onSelected(view.getId());
				dismiss();
				break;

			case R.id.avatar_btn_remove:
				onSelected(view.getId());
				dismiss();
				break;
		}
	}

	/**
	 * Receives the clicked button's view id. It runs before dismiss, so the subclass can open
	 * pickers or other screens from it.
	 */
	abstract public void onSelected(int selection);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_avatar);
		setCancelable(true);

		setupView();
	}

}
