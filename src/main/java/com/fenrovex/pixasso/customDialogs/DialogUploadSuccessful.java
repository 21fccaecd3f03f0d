/*
 * Shows a full-width, title-less dialog with a transparent background that tells the user the
 * upload succeeded. It also carries a standard-style like button for a fixed page, and tapping the
 * title closes it. DialogUploadDrawing shows it on the UI thread after a 200 reply.
 */
package com.fenrovex.pixasso.customDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.fenrovex.pixasso.R;

public class DialogUploadSuccessful {
	public Dialog dialog;

	public void showDialog(Activity activity) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_uplaod_successful);

		Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/PressStart2P-Regular.ttf");
		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
		TextView txtMessageUp = (TextView) dialog.findViewById(R.id.txtMessageUp);
		TextView txtMessageDown = (TextView) dialog.findViewById(R.id.txtMessageDown);

		LikeView likeView = (LikeView) dialog.findViewById(R.id.likeView);
		likeView.setLikeViewStyle(LikeView.Style.STANDARD);
		// OPEN_GRAPH makes the like view treat the given id as a page address rather than a
		// numeric object id.
		likeView.setObjectIdAndType("https://www.facebook.com/examplestudio", LikeView.ObjectType.OPEN_GRAPH);

		txtMessageUp.setTypeface(custom_font);
		txtMessageDown.setTypeface(custom_font);
		txtTitle.setTypeface(custom_font);

		// The title doubles as the close control, since no button is wired to dismiss here.
		txtTitle.setOnClickListener(new onCloseClick());

		// These window attributes are set after setContentView and before show, so they apply when
		// the dialog appears. The transparent background lets the layout's own shape show at its
		// corners.
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlide;
		dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

	}

	class onCloseClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}

	}
}
