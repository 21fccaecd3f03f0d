// Stand-in for the Facebook SDK: no Facebook here, sharing posts nowhere and reports success.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LikeView extends FrameLayout {
    public enum Style { STANDARD }
    public enum ObjectType { OPEN_GRAPH }

    public LikeView(Context context) { this(context, null); }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView label = new TextView(context);
        label.setText("Like");
        addView(label);
    }

    public void setLikeViewStyle(Style style) {}
    public void setObjectIdAndType(String objectId, ObjectType type) {}
}
