/*
 * Shows a dialog that previews a pixel drawing and uploads it when the send button is pressed. The
 * drawing's cells are written to a temporary internal file, which a background thread posts to the
 * upload server as multipart form data. showDialog must run first, because it sets the activity,
 * drawing and dialog fields that the send handler and uploadFile read later. On a 200 reply
 * uploadFile shows the success dialog. On the missing-file path and after the request, it
 * dismisses the progress dialog and deletes the temporary file. Registered UploadCompleteListeners
 * hear nothing until uploadComplete is called.
 */
package com.fenrovex.pixasso.customDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.pixasso.Constants;
import com.fenrovex.pixasso.GameActivity;
import com.fenrovex.pixasso.R;
import com.fenrovex.pixasso.pixelClass.CustomToast;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.PixelTableLayout;
import com.fenrovex.pixasso.util.UploadCompleteListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DialogUploadDrawing {
	/**
	 * uploadFile opens a fresh connection to this endpoint on every call.
	 */
	private String SERVER_URL = Constants.UPLOAD_DRAWING_URL;
	public Dialog dialog;
	LinearLayout layPreviewItem;
	Button btnSent;
	Activity activity;
	Pack.Drawing drawing;
	ProgressDialog progressDialog;
	/**
	 * Listeners are notified in the order they were added; adding the same listener twice means it
	 * is notified twice.
	 */
	private List<UploadCompleteListener> uploadCompleteListeners = new ArrayList<UploadCompleteListener>();
	/**
	 * The send handler sets these and uploadFile reads them, so the temporary file can be found by
	 * path and deleted by name once the request ends.
	 */
	String itemFilePath, itemFileName;

	/**
	 * Each call builds a new dialog and overwrites the activity, drawing and dialog fields that
	 * later clicks use.
	 */
	public void showDialog(Activity activity, Pack.Drawing d) {
		this.activity = activity;

		drawing = d;

		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_upload_drawing);

		Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/PressStart2P-Regular.ttf");
		btnSent = (Button) dialog.findViewById(R.id.buttonOK);
		final TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
		TextView txtDescription = (TextView) dialog.findViewById(R.id.txtDescription);
		EditText edtName = (EditText) dialog.findViewById(R.id.edtName);

		btnSent.setTypeface(custom_font);
		edtName.setTypeface(custom_font);
		textViewTitle.setTypeface(custom_font);
		txtDescription.setTypeface(custom_font);

		// Tapping the title closes the dialog without uploading anything.
		textViewTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// setOkListener replaces this handler, so calling it after showDialog takes the upload off
		// the button.
		btnSent.setOnClickListener(new onSendClick());

		// With width WRAP_CONTENT and weight 1, the preview grows to fill the spare width of its
		// LinearLayout.
		LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		layPreviewItem = (LinearLayout) dialog.findViewById(R.id.layPreviewItem);
		PixelTableLayout pixelTableLayout = GameActivity.generateLayoutFromDrawing(activity, drawing, false);
		pixelTableLayout.setBackgroundResource(R.drawable.table_bg_round);
		pixelTableLayout.setLayoutParams(LLParams);
		layPreviewItem.addView(pixelTableLayout);

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlide;
		dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

	}

	class onSendClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A drawing with no cells is not sent: the game can't play it for whoever downloads it.
			if (drawing.getCells().isEmpty()) {
				new CustomToast(activity, "Your drawing is empty!").show();
				return;
			}
			// The helper returns only a file name. uploadFile looks for the file at this path,
			// which joins the app's internal files directory and that name.
			itemFileName = FilesHelper.writeTempDrawingInternal(activity, drawing.getCells());
			itemFilePath = activity.getFilesDir().getAbsolutePath() + "/" + itemFileName;
			if (itemFilePath != null) {
				// The progress dialog is shown on the UI thread before the thread starts, because
				// Android does not allow network I/O on the main thread.
				progressDialog = ProgressDialog.show(activity, "", "Uploading Drawable...", true);
				new Thread(new Runnable() {
					public void run() {
						try {
							uploadFile(itemFilePath);
						} catch (OutOfMemoryError e) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(activity, "Insufficient Memory!", Toast.LENGTH_SHORT).show();
								}
							});
							progressDialog.dismiss();
							FilesHelper.deleteTempDrawingInternal(activity, itemFileName);
						}
					}
				}).start();
			} else {
				Toast.makeText(activity, "Please choose a File First", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Call this only after showDialog, since btnSent is null until then. The new listener replaces
	 * onSendClick.
	 */
	public void setOkListener(View.OnClickListener listener) {
		btnSent.setOnClickListener(listener);
	}

	public void addUploadCompleteListener(UploadCompleteListener toAdd) {
		uploadCompleteListeners.add(toAdd);
	}

	/**
	 * The same flag is passed to every registered listener in turn.
	 */
	public void uploadComplete(boolean complete) {
		for (UploadCompleteListener uploadCompleteListener : uploadCompleteListeners) {
			uploadCompleteListener.onUploadComplete(complete);
		}
	}

	/**
	 * Returns the HTTP status code, or 0 when the file is missing or no response code was read. It
	 * runs on the worker thread, so all UI work goes through runOnUiThread.
	 */
	public int uploadFile(String selectedFilePath) {
		int serverResponseCode = 0;
		HttpURLConnection connection;
		DataOutputStream dataOutputStream;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// The same boundary string must appear in the Content-Type header, before the part and in
		// the closing delimiter.
		String boundary = "*****";
		int bytesRead, bytesAvailable, bufferSize;
		byte[] buffer;
		// Each read is capped at 1 MiB.
		int maxBufferSize = 1 * 1024 * 1024;
		File selectedFile = new File(selectedFilePath);

		// A missing file is reported with a toast, and the method returns 0 before any connection
		// is opened.
		if (!selectedFile.isFile()) {
			progressDialog.dismiss();
			FilesHelper.deleteTempDrawingInternal(activity, itemFileName);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					new CustomToast(activity, "Source drawable doesn't exist. Try later!").show();
				}
			});
			return 0;
		} else {
			try {
				FileInputStream fileInputStream = new FileInputStream(selectedFile);
				URL url = new URL(SERVER_URL);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("ENCTYPE", "multipart/form-data");
				connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				connection.setRequestProperty("uploaded_file", selectedFilePath);
				dataOutputStream = new DataOutputStream(connection.getOutputStream());
				// The part header is a delimiter line, then a Content-Disposition naming the field
				// "uploaded_file" with the local path as filename, then a blank line that ends the
				// headers.
				dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
				dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\""
						+ selectedFilePath + "\"" + lineEnd);
				dataOutputStream.writeBytes(lineEnd);
				// available() sets the chunk size. A 500-byte file gets a 500-byte buffer and one
				// pass. A 3 MiB file gets a 1 MiB buffer and three passes. When nothing remains,
				// the size is 0 and read returns 0, which ends the loop.
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					try {
						dataOutputStream.write(buffer, 0, bytesRead);
					} catch (OutOfMemoryError e) {
						Toast.makeText(activity, "Insufficient Memory!", Toast.LENGTH_SHORT).show();
					}
					bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				// A CRLF after the file bytes, then "--*****--", closes the multipart body.
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				try {
					// getResponseCode is the call that sends the request and blocks until the
					// server replies.
					serverResponseCode = connection.getResponseCode();
				} catch (OutOfMemoryError e) {
					Toast.makeText(activity, "Memory Insufficient!", Toast.LENGTH_SHORT).show();
				}
				String serverResponseMessage = connection.getResponseMessage();

				Log.i("Response", "Server Response is: " + serverResponseMessage + ": " + serverResponseCode);

				// Only 200 counts as success. Any other code is only logged.
				if (serverResponseCode == 200) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							DialogUploadSuccessful dialogUploadSuccessful = new DialogUploadSuccessful();
							dialogUploadSuccessful.showDialog(activity);
						}
					});

				}

				fileInputStream.close();
				dataOutputStream.flush();
				dataOutputStream.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "File Not Found", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (MalformedURLException e) {
				e.printStackTrace();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "URL Error!", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "Cannot Read/Write File", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached after a reply and after any caught I/O error. It removes both dialogs and
			// deletes the temporary file.
			progressDialog.dismiss();
			FilesHelper.deleteTempDrawingInternal(activity, itemFileName);
			dialog.dismiss();
			return serverResponseCode;
		}

	}
}
