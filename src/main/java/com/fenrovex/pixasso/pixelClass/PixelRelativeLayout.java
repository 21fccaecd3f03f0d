/*
 * Keeps a RelativeLayout square: measuring uses the width spec for both dimensions and ignores the
 * height the parent asks for.
 */
package com.fenrovex.pixasso.pixelClass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A square RelativeLayout: its height follows its width.
 */
public class PixelRelativeLayout extends RelativeLayout {

    public PixelRelativeLayout(Context context) {
        super(context);
    }

    public PixelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is reused as the height, so an exact 400-pixel width gives a 400 by 400
        // layout.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
