/*
 * Keeps a TableLayout square by measuring it with the width spec for both width and height,
 * whatever height the parent offers.
 */
package com.fenrovex.pixasso.pixelClass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

/**
 * A square TableLayout: its height follows its width.
 */
public class PixelTableLayout extends TableLayout {

    public PixelTableLayout(Context context) {
        super(context);
    }

    public PixelTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced by the width spec, so an exact 500-pixel width makes the
        // table 500 pixels tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
