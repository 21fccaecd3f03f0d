package com.fenrovex.pixasso.pixelClass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenrovex.pixasso.R;

/**
 * The like counter of a gallery drawing; its heart shows whether the player likes it.
 */
public class LikeTextView extends TextView {

    public enum STATE {NORMAL, LIKED}

    private STATE state = STATE.NORMAL;

    public LikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(STATE.NORMAL);
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
        setCompoundDrawablesWithIntrinsicBounds(state == STATE.LIKED ? R.drawable.icon_liked : R.drawable.icon_like, 0, 0, 0);
    }
}
