/*
 * Builds a table of PixelViews, one per grid cell, each coloured from the drawing, and shows it in
 * a dialog. Grid size comes from GameActivity's row and column constants, and each cell's colour
 * comes from GameActivity.getCellColourAtPos. Tapping a cell passes its colour to every registered
 * PreviewDialogListener.
 */
package com.fenrovex.pixasso.customDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.fenrovex.pixasso.GameActivity;
import com.fenrovex.pixasso.R;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.PixelTableLayout;
import com.fenrovex.pixasso.pixelClass.PixelView;
import com.fenrovex.pixasso.util.PreviewDialogListener;

import java.util.ArrayList;
import java.util.List;

public class PreviewItemDialog {
	public Dialog dialog;
	private List<PreviewDialogListener> previewDialogClickListeners = new ArrayList<PreviewDialogListener>();

	public void showDialog(Activity activity, Pack.Drawing drawing) {

		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_game);

		LinearLayout layLargePreview = (LinearLayout) dialog.findViewById(R.id.layLargePreview);
		// Passing true adds margins, so the white table background shows between cells as grid
		// lines.
		layLargePreview.addView(generateLayoutFromDrawing(activity, drawing, true));
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlide;

		dialog.show();

	}

	/**
	 * Rows form the outer loop (i) and columns the inner loop (j). The colour lookup takes column
	 * first, then row: the second row's third cell is looked up as (2, 1).
	 */
	public PixelTableLayout generateLayoutFromDrawing(final Context context, Pack.Drawing drawing, boolean useMargin) {
		TableRow.LayoutParams pixelTableLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

		PixelTableLayout pixelTableLayout = new PixelTableLayout(context);
		// Stretching all columns spreads the cells evenly across the table width.
		pixelTableLayout.setStretchAllColumns(true);
		pixelTableLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		pixelTableLayout.setLayoutParams(pixelTableLayoutParams);

		// One params object is shared by every cell, so the margin set below applies to all of
		// them.
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);

		if (useMargin) {
			// setMargins takes pixels, so each cell has a 1-pixel gap on every side.
			params.setMargins(1, 1, 1, 1);
		}

		// 20 x 20 grid of pixels
		TableRow row;
		for (int i = 0; i < GameActivity.NUMBERS_OF_ROWS; i++) {
			row = new TableRow(context);

			for (int j = 0; j < GameActivity.NUMBERS_OF_COLUMS; j++) {
				PixelView pixelView = new PixelView(context);
				pixelView.setLayoutParams(params);

				// The colour is captured when the table is built. Later changes to the drawing do
				// not alter what a tap reports.
				final int colour = GameActivity.getCellColourAtPos(drawing, j, i);
				pixelView.setBackgroundColor(colour);
				pixelView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cellClickedComplete(colour);
					}
				});
				row.addView(pixelView);
			}
			pixelTableLayout.addView(row);
		}
		return pixelTableLayout;
	}

	public void addCellClickedListener(PreviewDialogListener toAdd) {
		previewDialogClickListeners.add(toAdd);
	}

	/**
	 * Listeners run in registration order; with none registered, a tap does nothing.
	 */
	public void cellClickedComplete(int clickedColour) {
		for (PreviewDialogListener previewDialogClickListener : previewDialogClickListeners) {
			previewDialogClickListener.onCellClicked(clickedColour);
		}
	}

}
