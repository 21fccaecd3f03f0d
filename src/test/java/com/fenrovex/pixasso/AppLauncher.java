/*
 * Starts the local DrawingsServer and launches the app's launcher activity through AppDriver. It
 * prints every visible text of the screen and of a dialog if one is showing, then draws the window
 * into a PNG. The server is stopped in finally, so its port is freed even when launching or
 * drawing throws. The qualifiers fix a 360×640dp xhdpi screen, and native graphics mode makes
 * draw() produce a real image.
 */
package com.fenrovex.pixasso;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrovex.pixasso.server.DrawingsServer;
import com.robinhood.ticker.TickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as Android would, with the host's part done here: the drawings server stand-in
 * runs on this machine, MainActivity starts through the manifest, the texts on screen are
 * printed and a screenshot goes to target/screen.png. Not part of the test run:
 * mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        DrawingsServer server = AppDriver.startServer();
        try {
            Activity main = AppDriver.launch();
            View screen = main.getWindow().getDecorView();
            // Prints the activity name and the service URL the app uses, so the output shows which
            // endpoint the screen talked to.
            System.out.println("== " + main.getClass().getSimpleName() + " (server " + Constants.USERS_DRAWING_SERVICE_URL + ")");
            printTexts(screen);
            // Only the most recent dialog is checked, and it is printed only while it still shows.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== Dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target directory must already exist for the file to open. PNG is lossless, so
            // the quality argument of 100 has no effect.
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Screenshot: target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE is skipped together with its whole
     * subtree, whether it is INVISIBLE or GONE. Empty TextView texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof TickerView)
            System.out.println(((TickerView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
