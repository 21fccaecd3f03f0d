/*
 * Wraps an Android Toast that is made once with the given text and a long duration, and shown on
 * demand.
 */
package com.fenrovex.pixasso.pixelClass;

import android.content.Context;
import android.widget.Toast;

/**
 * A short message to the player.
 */
public class CustomToast {
    private final Toast toast;

    public CustomToast(Context context, String message) {
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    }

    public void show() {
        toast.show();
    }
}
