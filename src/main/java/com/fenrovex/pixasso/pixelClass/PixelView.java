/*
 * Keeps a plain View square: its measurement uses the width spec for both sides and ignores the
 * height spec.
 */
package com.fenrovex.pixasso.pixelClass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A square View: its height follows its width.
 */
public class PixelView extends View {

    public PixelView(Context context) {
        super(context);
    }

    public PixelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used twice, so a view 80 pixels wide is measured 80 pixels tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
