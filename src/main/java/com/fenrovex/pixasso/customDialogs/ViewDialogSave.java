/*
 * Shows a title-less dialog with the caller's title and message and two buttons, in the bundled
 * pixel font, using the custom_dialog_clear layout. The Cancel button closes it.
 */
package com.fenrovex.pixasso.customDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenrovex.pixasso.R;

public class ViewDialogSave {
	public Dialog dialog;
	Button btnOK, btnCancel;

	public void showDialog(Activity activity, String title, String message) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_clear);

		Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/PressStart2P-Regular.ttf");
		btnOK = (Button) dialog.findViewById(R.id.buttonOK);
		// The Cancel button is the view with id buttonNegative in this layout.
		btnCancel = (Button) dialog.findViewById(R.id.buttonNegative);
		TextView mTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
		TextView mMessage = (TextView) dialog.findViewById(R.id.textViewMessage);

		btnOK.setTypeface(custom_font);
		btnCancel.setTypeface(custom_font);
		mTitle.setTypeface(custom_font);
		mMessage.setTypeface(custom_font);

		mTitle.setText(title);
		mMessage.setText(message);

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// Cancel only dismisses the dialog; it changes no other state.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The slide animation is set before show, so it applies when the dialog opens.
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlide;
		dialog.show();

	}

}
