/*
 * Reads the drawing passed in the intent under "drawing_to_share" and shows it as a preview built
 * by GameActivity. On the share button it paints the drawing into a bitmap and opens the Facebook
 * share dialog with that photo. The dialog's outcome comes back through onActivityResult into the
 * callback manager, which calls the registered callback to show a toast for success, cancel or
 * error.
 */
package com.fenrovex.pixasso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.fenrovex.pixasso.pixelClass.CustomToast;
import com.fenrovex.pixasso.pixelClass.Pack;

/**
 * Shows a drawing and shares it on Facebook as a photo.
 */
public class ShareToFacebookActivity extends Activity {

    /** Each cell of the 20x20 drawing becomes a square of this many pixels in the photo. */
    private static final int CELL_PIXELS = 10;

    /**
     * Must arrive in the intent as a Serializable Pack.Drawing. It feeds both the preview and the
     * shared photo.
     */
    Pack.Drawing drawingToShare;
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_facebook);

        drawingToShare = (Pack.Drawing) getIntent().getSerializableExtra("drawing_to_share");
        LinearLayout laySharePreview = (LinearLayout) findViewById(R.id.laySharePreview);
        laySharePreview.addView(GameActivity.generateLayoutFromDrawing(this, drawingToShare, false));

        // The callback manager routes the share dialog's result to the callback below, so it must
        // exist before onActivityResult runs.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                new CustomToast(ShareToFacebookActivity.this, "Your drawing is shared!").show();
            }

            @Override
            public void onCancel() {
                new CustomToast(ShareToFacebookActivity.this, "Sharing canceled").show();
            }

            @Override
            public void onError(FacebookException e) {
                new CustomToast(ShareToFacebookActivity.this, "Sharing failed. Please try again later!").show();
            }
        });
    }

    //Called only from layout
    public void onShareClick(View v) {
        // When the dialog cannot show photo content, the tap does nothing and shows no message.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(drawingToBitmap(drawingToShare)).build();
            shareDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
        }
    }

    /**
     * Paints the drawing's cells on white, row by row as on the board.
     */
    private static Bitmap drawingToBitmap(Pack.Drawing drawing) {
        // The bitmap is square, so the row count is taken to equal the column count. For example,
        // 20 columns at 10 pixels give a 200 by 200 bitmap.
        int size = GameActivity.NUMBERS_OF_COLUMS * CELL_PIXELS;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Board places with no cell in the drawing stay white.
        bitmap.eraseColor(Color.WHITE);
        for (Pack.Cell cell : drawing.getCells()) {
            // Each cell fills a CELL_PIXELS square. A cell at column 3, row 5 fills x 30 to 39 and
            // y 50 to 59. A position outside the bitmap makes setPixel throw.
            for (int x = 0; x < CELL_PIXELS; x++)
                for (int y = 0; y < CELL_PIXELS; y++)
                    bitmap.setPixel(cell.getColumn() * CELL_PIXELS + x, cell.getRow() * CELL_PIXELS + y, cell.getColour());
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the callback manager, which is how the share callback gets
        // called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
