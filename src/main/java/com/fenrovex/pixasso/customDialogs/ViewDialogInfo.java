/*
 * Shows a title-less dialog with the caller's title and message in the bundled pixel font. Its OK
 * button dismisses it unless setOkListener replaces that handler.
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

public class ViewDialogInfo {
	public Dialog dialog;
	Button btnOK;

	public void showDialog(Activity activity, String title, String message) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_info);

		Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/PressStart2P-Regular.ttf");
		btnOK = (Button) dialog.findViewById(R.id.buttonOK);
		TextView mTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
		TextView mMessage = (TextView) dialog.findViewById(R.id.textViewMessage);

		btnOK.setTypeface(custom_font);
		mTitle.setTypeface(custom_font);
		mMessage.setTypeface(custom_font);

		mTitle.setText(title);
		mMessage.setText(message);

		btnOK.setOnClickListener(new onOkClick());

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlide;
		dialog.show();

	}

	class onOkClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}

	}

	/**
	 * Call this only after showDialog, since btnOK is assigned there. The new listener replaces
	 * the dismiss, so it must close the dialog itself if that is wanted.
	 */
	public void setOkListener(View.OnClickListener listener) {
		btnOK.setOnClickListener(listener);
	}
}
