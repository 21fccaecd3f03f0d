/*
 * Keeps a LinearLayout square by measuring it with the width spec for both sides, so any height
 * its parent offers is ignored.
 */
package com.fenrovex.pixasso.pixelClass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A square LinearLayout: its height follows its width.
 */
public class PixelLinearLayout extends LinearLayout {

    public PixelLinearLayout(Context context) {
        super(context);
    }

    public PixelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height too. For example, an exact 300-pixel width yields
        // a 300 by 300 layout.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
