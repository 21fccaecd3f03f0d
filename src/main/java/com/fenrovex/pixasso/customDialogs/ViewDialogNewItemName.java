/*
 * Shows a title-less dialog with a name field and an OK button that dismisses it, all in the
 * bundled pixel font. showDialog returns the field's text as read during setup.
 */
package com.fenrovex.pixasso.customDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovex.pixasso.R;

public class ViewDialogNewItemName {
	public Dialog dialog;
	Button btnOK;

	public String showDialog(Activity activity) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_free_drawing_name);

		Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/PressStart2P-Regular.ttf");
		btnOK = (Button) dialog.findViewById(R.id.buttonOK);
		TextView mTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		TextView mName = (TextView) dialog.findViewById(R.id.tvName);
		EditText mNameofItem = (EditText) dialog.findViewById(R.id.etMessage);

		btnOK.setTypeface(custom_font);
		mTitle.setTypeface(custom_font);
		mName.setTypeface(custom_font);
		mNameofItem.setTypeface(custom_font);

		// The text is read before the dialog is shown, so the returned string is the field's
		// initial content, not anything typed later.
		String nameOfItem = mNameofItem.getText().toString();

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlide;
		dialog.show();

		return nameOfItem;
	}

	class onOkClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}

	}

	/**
	 * Call this only after showDialog, since btnOK is assigned there. It replaces the
	 * dismiss-on-click handler.
	 */
	public void setOkListener(View.OnClickListener listener) {
		btnOK.setOnClickListener(listener);
	}
}
